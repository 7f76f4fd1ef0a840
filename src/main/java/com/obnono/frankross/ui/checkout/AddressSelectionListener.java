/*
 * Callbacks a host activity receives from the address picker: the freshly loaded address rows with
 * their matching addresses, and the row the user chose.
 */
package com.obnono.frankross.ui.checkout;

import com.obnono.frankross.api.model.Address;
import com.obnono.frankross.ui.adapters.AccountAdapter;

import java.util.List;

public interface AddressSelectionListener {
    void onAddressesLoaded(List<AccountAdapter.AddressItem> addressItemList, List<Address> addressList);
    void onAddressSelected(AccountAdapter.AddressItem addressItem);
}
