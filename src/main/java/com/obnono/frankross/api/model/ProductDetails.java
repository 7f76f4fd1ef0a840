/*
 * Adds package quantities and two groups of medicine text to ProductBase. The two groups,
 * MedicineDetails and MedicineSafety, are created with the object and have no setter on this
 * class. Callers fill them in place through their own setters: getMedicineDetails returns the same
 * instance on every call, so changes made through it stay. Every string defaults to "", so
 * unfilled text reads as empty rather than null.
 */
package com.obnono.frankross.api.model;

/**
 * Class to hold all Product Detail models.
 */
public class ProductDetails extends ProductBase {
    /**
     * Inner and outer package quantities are kept as separate strings, each "" until set.
     */
    private String innerPackageQuantity = "";
    private String outerPackageQuantity = "";

    /**
     * Created once per product and never swapped; getters share this instance, so writes made
     * through a getter persist.
     */
    private MedicineDetails medicineDetails = new MedicineDetails();
    /**
     * Same pattern as medicineDetails: one instance per product, filled in place through its
     * setters.
     */
    private MedicineSafety medicineSafety = new MedicineSafety();

    public MedicineDetails getMedicineDetails() {
        return medicineDetails;
    }

    public MedicineSafety getMedicineSafety() {
        return medicineSafety;
    }

    public String getInnerPackageQuantity() {
        return innerPackageQuantity;
    }

    public void setInnerPackageQuantity(String innerPackageQuantity) {
        this.innerPackageQuantity = innerPackageQuantity;
    }

    public String getOuterPackageQuantity() {
        return outerPackageQuantity;
    }

    public void setOuterPackageQuantity(String outerPackageQuantity) {
        this.outerPackageQuantity = outerPackageQuantity;
    }

    public static class MedicineDetails {
        /**
         * The second ingredient is stored in additionalActiveIngredient; nothing here keeps
         * multipleActiveIngredient in step with it.
         */
        private String activeIngredient = "";

        private String additionalActiveIngredient = "";

        private String form = "";

        private String routeOfAdmin = "";

        private String whyPrescribe = "";

        private String howItShouldBeTaken = "";

        private String recommendedDosage = "";
        /**
         * Defaults to false, and only setMultipleActiveIngredient changes it.
         */
        private boolean multipleActiveIngredient = false;

        public String getActiveIngredient() {
            return activeIngredient;
        }

        /**
         * The setters store whatever they get, so passing null replaces the "" default and the
         * getter then returns null.
         */
        public void setActiveIngredient(String activeIngredient) {
            this.activeIngredient = activeIngredient;
        }

        public String getForm() {
            return form;
        }

        public void setForm(String form) {
            this.form = form;
        }

        public String getRouteOfAdmin() {
            return routeOfAdmin;
        }

        public void setRouteOfAdmin(String routeOfAdmin) {
            this.routeOfAdmin = routeOfAdmin;
        }

        public String getWhyPrescribe() {
            return whyPrescribe;
        }

        public void setWhyPrescribe(String whyPrescribe) {
            this.whyPrescribe = whyPrescribe;
        }

        public String getHowItShouldBeTaken() {
            return howItShouldBeTaken;
        }

        public void setHowItShouldBeTaken(String howItShouldBeTaken) {
            this.howItShouldBeTaken = howItShouldBeTaken;
        }

        public String getRecommendedDosage() {
            return recommendedDosage;
        }

        public void setRecommendedDosage(String recommendedDosage) {
            this.recommendedDosage = recommendedDosage;
        }

        public String getAdditionalActiveIngredient() {
            return additionalActiveIngredient;
        }

        public void setAdditionalActiveIngredient(String additionalActiveIngredient) {
            this.additionalActiveIngredient = additionalActiveIngredient;
        }

        public boolean isMultipleActiveIngredient() {
            return multipleActiveIngredient;
        }

        public void setMultipleActiveIngredient(boolean hasMultipleActiveIngredient) {
            this.multipleActiveIngredient = hasMultipleActiveIngredient;
        }
    }

    /**
     * All fields default to "".
     */
    public static class MedicineSafety {
        /**
         * These four texts are set and read independently; none depends on another.
         */
        private String whenNotToBeTaken = "";
        private String warningAndPrecautions = "";
        private String sideEffects = "";
        private String otherPrecautions = "";

        public void setWarningAndPrecautions(String warningAndPrecautions) {
            this.warningAndPrecautions = warningAndPrecautions;
        }

        public void setSideEffects(String sideEffects) {
            this.sideEffects = sideEffects;
        }

        public void setOtherPrecautions(String otherPrecautions) {
            this.otherPrecautions = otherPrecautions;
        }

        /**
         * The parameter name differs from the field, but it sets whenNotToBeTaken.
         */
        public void setWhenNotToBeTaken(String whenItIsNotToBeTaken) {
            this.whenNotToBeTaken = whenItIsNotToBeTaken;
        }

        public String getWhenNotToBeTaken() {
            return whenNotToBeTaken;
        }

        public String getWarningAndPrecautions() {
            return warningAndPrecautions;
        }

        public String getSideEffects() {
            return sideEffects;
        }

        public String getOtherPrecautions() {
            return otherPrecautions;
        }
    }
}
