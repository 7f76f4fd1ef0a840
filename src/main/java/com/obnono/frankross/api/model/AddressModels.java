/*
 * Gson-mapped address shapes: AddressWrapper holds a parsed Address under the "address" key, and
 * AddressRequest sends an AddressInfo whose boolean default flag is written as a number. Both
 * AddressWrapper and AddressRequest turn themselves into JSON with a new Gson instance on each
 * call. The empty classes have no fields, so Gson writes them as an empty JSON object.
 */
package com.obnono.frankross.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AddressModels {

    public static class EmptyAddress {

    }

    public static class EmptyAddressRequest {

    }

    public static class AddressWrapper {
        @SerializedName("address")
        private Address address;

        public String toJson() {
            return new Gson().toJson(this);
        }

        public Address getAddress() {
            return address;
        }

        /**
         * @param address new address instance
         */
        public void setAddress(Address address) {
            this.address = address;
        }
    }

    public static class AddressRequest {
        @SerializedName("address")
        private AddressInfo address;


        /**
         * @return serialize the object into JSON using {@link Gson}
         */
        public String toJson() {
            return new Gson().toJson(this).toString();
        }

        public void setAddress(AddressInfo address) {
            this.address = address;
        }

        public static class AddressInfo {
            @SerializedName("default")
            private int isDefault = 0;

            public AddressInfo(boolean isDefault) {
                // true becomes 1 and false becomes 0, so the JSON key "default" carries a number
                // rather than a boolean.
                this.isDefault = isDefault ? 1 : 0;
            }
        }
    }
}
