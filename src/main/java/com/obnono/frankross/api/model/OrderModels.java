/*
 * Wraps an order-details response. buildUiItems derives three things from the nested Order: cart
 * rows via CartRows.build, the ordered line items as the product list, and the doctor and patient
 * names. Until it runs, or when the order or its cart is missing, the lists stay empty and the
 * names stay "".
 */
package com.obnono.frankross.api.model;

import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold the order related models
 */

public class OrderModels {

    public static class OrderDetails implements UiListSource {
        @SerializedName("order")
        private Order order;

        /**
         * Empty until buildUiItems replaces it with the rows built from the cart.
         */
        private List<ListItem> uiItems = new ArrayList<>(1);

        private List<Order.OrderProductItem> productItems = new ArrayList<>(1);

        /**
         * "" until buildUiItems copies names from the order; a null from the order then replaces
         * the "".
         */
        private String doctorName = "";
        private String patientName = "";

        public Order getOrder() {
            return order;
        }

        public List<ListItem> getUiItems() {
            return uiItems;
        }

        /**
         * Sets the rows and the product list together, so both come from the same order.
         */
        public void setUiDataAndProductList(List<ListItem> uiDataList,
                                            List<Order.OrderProductItem> orderItems) {
            uiItems = uiDataList;
            setProductItems(orderItems);
        }

        public List<Order.OrderProductItem> getProductItems() {
            return productItems;
        }

        public void setProductItems(List<Order.OrderProductItem> productList) {
            this.productItems = productList;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getPatientName() {
            return patientName;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        /**
         * The order's cart shows as plain cart rows; the ordered lines become the product list.
         */
        @Override
        public void buildUiItems() {
            // With no order or no cart, nothing is changed and the defaults remain.
            if (order != null && order.getCart() != null) {
                setUiDataAndProductList(CartRows.build(order.getCart(), true), order.getLineItems());
                setDoctorName(order.getDoctorNames());
                setPatientName(order.getPatientName());
            }
        }
    }
}
