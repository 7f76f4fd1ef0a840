/*
 * Gson model of a user's prescription images that can turn itself into list rows. After parsing,
 * the caller runs buildUiItems. It appends the screen rows to uiItems and adds each distinct
 * doctor and patient name to the two name lists, which the filter UI reads. Nothing is cleared
 * first, so a second call appends every row again; only the name lists skip repeats.
 */
package com.obnono.frankross.api.model;

import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.PrescriptionAdapter;
import com.obnono.frankross.ui.adapters.PrescriptionSortAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold all digitised prescription models.
 */

public class DigitisedPrescriptionModels {

    public static class PrescriptionImages implements UiListSource {
        @SerializedName("undigitisedImageURLs")
        private List<String> undigitisedImageUrls = new ArrayList<>(1);

        @SerializedName("digitisedPrescriptions")
        private List<PrescriptionInfo> digitisedPrescriptions = new ArrayList<>(1);

        /**
         * Not part of the JSON response; starts empty and is filled only by buildUiItems or
         * setUiItems.
         */
        private List<ListItem> uiItems = new ArrayList<>();

        /**
         * Distinct, non-empty names in the order the prescriptions first mention them.
         */
        private List<PrescriptionSortAdapter.SortItem> doctorNames = new ArrayList<>();
        private List<PrescriptionSortAdapter.SortItem> patientNames = new ArrayList<>();

        public List<String> getUndigitisedImageUrls() {
            return undigitisedImageUrls;
        }

        public List<PrescriptionInfo> getDigitisedPrescriptions() {
            return digitisedPrescriptions;
        }

        public List<ListItem> getUiItems() {
            return uiItems;
        }

        public void setUiItems(List<ListItem> uiDataList) {
            this.uiItems = uiDataList;
        }

        public List<PrescriptionSortAdapter.SortItem> getPatientNames() {
            return patientNames;
        }

        public void setPatientNames(List<PrescriptionSortAdapter.SortItem> patientNamesList) {
            this.patientNames = patientNamesList;
        }

        public List<PrescriptionSortAdapter.SortItem> getDoctorNames() {
            return doctorNames;
        }

        public void setDoctorNames(List<PrescriptionSortAdapter.SortItem> doctorNamesList) {
            this.doctorNames = doctorNamesList;
        }

        /**
         * Nothing at all gives an empty list. Otherwise: the undigitised images pager, the upload
         * row, the filters row when there are digitised prescriptions, then one row each. The
         * distinct doctor and patient names feed the filters.
         */
        @Override
        public void buildUiItems() {
            if (undigitisedImageUrls.isEmpty() && digitisedPrescriptions.isEmpty()) {
                return;
            }
            if (!undigitisedImageUrls.isEmpty()) {
                PrescriptionAdapter.PrescriptionPagerItem pager = new PrescriptionAdapter.PrescriptionPagerItem();
                pager.imageUrls = undigitisedImageUrls;
                uiItems.add(pager);
            }
            // Added whenever anything exists, even with only undigitised images. Example: 2 image
            // URLs and 3 prescriptions give pager, upload, filters and 3 info rows, 6 rows in all.
            uiItems.add(new PrescriptionAdapter.PrescriptionUploadItem());
            if (!digitisedPrescriptions.isEmpty()) {
                uiItems.add(new PrescriptionAdapter.PrescriptionFiltersItem());
            }
            // Each prescription gets a row even when its names are null or empty; only the name
            // lists skip those.
            for (PrescriptionInfo prescription : digitisedPrescriptions) {
                PrescriptionAdapter.PrescriptionInfoItem item = new PrescriptionAdapter.PrescriptionInfoItem();
                item.prescription = prescription;
                uiItems.add(item);
                addName(doctorNames, prescription.getDoctorName());
                addName(patientNames, prescription.getPatientName());
            }
        }

        /**
         * Builds a SortItem whose label and key are both the name. Duplicates are found through
         * SortItem's equals, so two items with the same name count as one only if that equals
         * compares these fields.
         */
        private static void addName(List<PrescriptionSortAdapter.SortItem> names, String name) {
            PrescriptionSortAdapter.SortItem item = new PrescriptionSortAdapter.SortItem();
            item.label = name;
            item.key = name;
            // The item is built before this check, so for a null or empty name it is simply
            // discarded.
            if (name != null && !name.isEmpty() && !names.contains(item)) {
                names.add(item);
            }
        }
    }
}
