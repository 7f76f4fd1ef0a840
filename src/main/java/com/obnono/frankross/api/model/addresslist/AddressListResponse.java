/*
 * Parses the saved addresses and, once buildUiItems runs, turns each one into an account card with
 * id, name, phone, type, default flag and a single joined address line. The cards are kept in a
 * separate list in the same order as the parsed addresses.
 */
package com.obnono.frankross.api.model.addresslist;

import com.obnono.frankross.api.model.Address;
import com.obnono.frankross.api.model.UiListSource;
import com.obnono.frankross.ui.adapters.AccountAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved addresses, {"addresses":[…]}, with one address card per address in the same order.
 */
public class AddressListResponse implements UiListSource {
    @SerializedName("addresses")
    private List<Address> addresses = new ArrayList<>();

    /**
     * Filled only by buildUiItems, which appends and never clears it, so calling it twice lists
     * every address twice.
     */
    private List<AccountAdapter.AddressItem> addressItems = new ArrayList<>();

    public List<Address> getAddresses() {
        return addresses;
    }

    public List<AccountAdapter.AddressItem> getAddressItems() {
        return addressItems;
    }

    /**
     * The card's full address joins the address lines, landmark, city and pincode that are set.
     */
    @Override
    public void buildUiItems() {
        for (Address address : addresses) {
            AccountAdapter.AddressItem item = new AccountAdapter.AddressItem();
            item.addressId = address.getId();
            item.name = address.getFullName();
            item.mobileNumber = address.getPhoneNumber();
            item.category = address.getAddressType();
            item.isDefault = address.isDefault();
            StringBuilder fullAddress = new StringBuilder();
            // The city name is read only when the city object is present; otherwise that slot is
            // null and is skipped.
            for (String part : new String[]{address.getAddressLine1(), address.getAddressLine2(), address.getLandmark(),
                    address.getCity() != null ? address.getCity().getName() : null, address.getPincode()}) {
                if (part != null && !part.isEmpty()) {
                    // A separator goes in only before a part that follows text, so gaps never
                    // leave stray commas: parts "A", "", null, "B", "C" give "A, B, C".
                    fullAddress.append(fullAddress.length() > 0 ? ", " : "").append(part);
                }
            }
            item.fullAddress = fullAddress.toString();
            addressItems.add(item);
        }
    }
}
