/*
 * Body shared by createPlaceOrderRequest and createReviseOrderRequest. Callers fill only the
 * fields that step needs, through the setters on getOrder(). Every field is an object type, so
 * anything left unset stays null.
 */
package com.obnono.frankross.api.model.order;

import com.google.gson.annotations.SerializedName;

/**
 * Place or revise body, {"order":{…}}; values never set stay out of the JSON.
 */
public class OrderRequest {
    /**
     * Created with the request, so getOrder() is never null.
     */
    @SerializedName("order")
    private OrderInfo order = new OrderInfo();

    public OrderInfo getOrder() {
        return order;
    }

    public static class OrderInfo {
        /**
         * Boxed so that an address that was never set stays null. setAddressId takes a primitive,
         * so once an address is set it cannot go back to null.
         */
        @SerializedName("address_id")
        private Long addressId;

        /**
         * Sent as a string, unlike the numeric address and prescription ids.
         */
        @SerializedName("delivery_slot_id")
        private String deliverySlotId;

        @SerializedName("payment_method")
        private String paymentMethod;

        @SerializedName("patient_name")
        private String patientName;

        @SerializedName("doctor_name")
        private String doctorName;

        /**
         * Unlike addressId, this setter takes a Long, so passing null removes an earlier
         * prescription id from the JSON.
         */
        @SerializedName("prescription_id")
        private Long prescriptionId;

        public void setAddressId(long addressId) {
            this.addressId = addressId;
        }

        public void setDeliverySlotId(String deliverySlotId) {
            this.deliverySlotId = deliverySlotId;
        }

        public void setPaymentMethod(String paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public void setPrescriptionId(Long prescriptionId) {
            this.prescriptionId = prescriptionId;
        }
    }
}
