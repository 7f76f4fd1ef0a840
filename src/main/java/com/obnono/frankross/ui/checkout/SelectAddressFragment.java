/*
 * Shows a checkout screen that lists the user's saved addresses followed by one add-address row,
 * and reports the chosen address to the host activity, which must implement
 * AddressSelectionListener. Address rows in items sit at the same indices as their Address objects
 * in addressList. A position stored when a card's overflow menu opens therefore picks out the
 * Address that the edit, delete and set-default actions act on. Those actions, and successful
 * returns from the add and edit screens, all reload through loadAddresses, which rebuilds both
 * lists from the server answer and passes them to the host.
 */
package com.obnono.frankross.ui.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.model.Address;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.account.AccountActivity;
import com.obnono.frankross.ui.adapters.AccountAdapter;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.common.AlertDialogListeners;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressFragment extends ErrorHandlingFragment implements PopupMenu.OnMenuItemClickListener, BaseListAdapter.OnItemClickListener, ToolbarConfig {
    /**
     * Rows given to the adapter: the address items first, then a single add-address row; the
     * capacity of 1 is only a starting size.
     */
    private List<BaseListAdapter.ListItem> items = new ArrayList<>(1);
    private AccountAdapter adapter;
    /**
     * Kept in step with the address rows in items, so index i here is the Address behind row i.
     */
    private List<Address> addressList = new ArrayList<>();
    private AddressSelectionListener addressSelectionListener;
    /**
     * Row position of the card whose overflow menu was opened most recently; the popup actions
     * read it later, and it defaults to 0.
     */
    private int selectedPosition = 0;

    /**
     * The lists are filled before onCreate runs, so the add row lands after them; for example, two
     * addresses give rows 0 and 1, with the add row at 2.
     */
    public static SelectAddressFragment newInstance(List<AccountAdapter.AddressItem> addressItems, List<Address> addresses) {
        SelectAddressFragment fragment = new SelectAddressFragment();
        fragment.addAddresses(addressItems, addresses);

        return fragment;
    }

    /**
     * Appends without clearing; both lists must be given in the same order, or the index pairing
     * between rows and addresses breaks.
     */
    public void addAddresses(List<AccountAdapter.AddressItem> addressItems, List<Address> addresses) {
        items.addAll(addressItems);
        addressList.addAll(addresses);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The add row is appended after any addresses passed to newInstance, keeping address rows
        // at indices 0..n-1. A recreated fragment has lost those addresses and loads them again.
        adapter = new AccountAdapter(items);
        if (savedInstanceState != null) {
            fragmentListener.showProgress();
            loadAddresses();
        } else {
            addNewAddressItem();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host that lacks AddressSelectionListener fail at attach time,
            // not later on the first callback.
            addressSelectionListener = (AddressSelectionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICheckOutAddressNotifier");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkout_select_address, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView(view);

        // Registers this fragment as the toolbar's source for the title, back icon and menu
        // settings.
        toolbarListener.setToolbarConfig(this);
    }

    private void setupRecyclerView(View view) {
        RecyclerView selectAddressRecyclerView = (RecyclerView) view
                .findViewById(R.id.checkout_select_address_container);
        selectAddressRecyclerView.setHasFixedSize(false);
        selectAddressRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter.setItemClickListener(this);
        selectAddressRecyclerView.setAdapter(adapter);
        // Logged once for every view this fragment creates, not once per fragment.
        AnalyticsManager.getInstance().logEvent("Address_Selection_Screen_Visited");
    }

    private void addNewAddressItem() {
        AccountAdapter.AddAddressItem addNewAddress = new AccountAdapter.AddAddressItem();
        // Label for the trailing row; tapping it opens the add-address screen via onItemClick.
        addNewAddress.text = getString(R.string.account_add_new_delivery_address);

        items.add(addNewAddress);
    }

    /**
     * The answer replaces items and addressList, so a reload does not duplicate rows, not even
     * when a recreated fragment's load and a refresh overlap.
     */
    private void loadAddresses() {
        eventManager.getAddresses(new ApiRequestManager.AddressesResultNotifier() {
            @Override
            public void onAddresses(List<AccountAdapter.AddressItem> addressItems, List<Address> addresses) {
                // Hides the progress indicator shown by whichever caller started this load.
                fragmentListener.hideProgress();
                items.clear();
                addressList.clear();
                // A null answer leaves both lists empty, so only the add row is shown.
                if (addressItems != null) {
                    items.addAll(addressItems);
                    addressList.addAll(addresses);
                }
                addNewAddressItem();
                adapter.notifyDataSetChanged();
                // The host gets the raw addressItems, which may be null, together with the rebuilt
                // addressList.
                addressSelectionListener.onAddressesLoaded(addressItems, addressList);
            }
        }, this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so the analytics session follows the fragment's started lifetime.
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
    }

    @Override
    public void onItemClick(int position, View view, Object clickedItem) {
        // Clicks that carry no item are ignored.
        if (clickedItem == null) {
            return;
        }

        switch (((BaseListAdapter.ListItem) clickedItem).getViewType()) {
            // address card
            case 53:
                handleCardAction(view, position, clickedItem);
                break;

            // "add new address" row
            case 54:
                addAddress();
                break;

            default:
                break;
        }
    }

    private void handleCardAction(View view, int position, Object clickedItem) {
        // A tap on the card body picks the address, while a tap on the overflow icon inside the
        // card opens the actions menu instead.
        switch (view.getId()) {
            case R.id.card_view:
                // Leaves this screen first, then tells the host which address row was picked.
                navigateBack();
                addressSelectionListener.onAddressSelected((AccountAdapter.AddressItem) clickedItem);
                break;

            case R.id.account_overflow_icon_iv:
                showAddressPopup(view, position);
                break;

            default:
                break;
        }
    }

    private void showAddressPopup(View view, int position) {

        // Stored because onMenuItemClick receives only the menu item, not the row it belongs to.
        selectedPosition = position;
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(this);

        inflater.inflate(R.menu.menu_account_address_popup, popup.getMenu());

        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true only for the three handled actions; any other item id reports the click as
        // unhandled.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.address_menu_default:
                setDefaultAddress();
                result = true;
                break;

            case R.id.address_menu_edit:
                // request code 13: edit address
                startActivityForResult(AccountActivity.createEditAddressIntent(getActivity().getApplicationContext(), addressList.get(selectedPosition)), 13);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                result = true;
                break;

            case R.id.address_menu_delete:
                deleteAddress();
                result = true;
                break;
        }
        return result;
    }

    private void deleteAddress() {
        // On success, the reload's answer in loadAddresses hides this progress indicator.
        fragmentListener.showProgress();
        eventManager.deleteAddress(addressList.get(selectedPosition).getId(), new ApiRequestManager.DeleteAddressResultNotifier() {
            @Override
            public void onSuccess() {
                AnalyticsManager.getInstance().logEvent("Address_Delete");
                refreshAddresses();
            }
        }, this, this);
    }

    private void setDefaultAddress() {
        fragmentListener.showProgress();
        // The id is sent as a string along with true; the list reloads only after the user
        // dismisses the success alert.
        eventManager.setDefaultAddress(String.valueOf(addressList.get(selectedPosition).getId()), true, new ApiRequestManager.ActionListener() {
            @Override
            public void onAction() {
                showAlert(getString(R.string.set_default_address_success), new AlertDialogListeners.ClickListener() {
                    @Override
                    public void onClick() {
                        refreshAddresses();
                    }
                }, false);
            }
        }, this, this);
    }

    private void refreshAddresses() {
        // Empties both lists before the request; loadAddresses fills them again and notifies the
        // adapter when the answer arrives.
        items.clear();
        addressList.clear();
        loadAddresses();
    }

    private void addAddress() {
        // Logged when the add row is tapped, before the add screen opens.
        AnalyticsManager.getInstance().logEvent("Address_Add");
        // request code 111: add address
        startActivityForResult(AccountActivity.createAddIntent(getActivity().getApplicationContext()), 111);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the add screen (111) or the edit screen (13) triggers a reload;
        // any other result keeps the current list.
        if (resultCode == Activity.RESULT_OK && (requestCode == 111 || requestCode == 13)) {
            fragmentListener.showProgress();
            refreshAddresses();
        }
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow leaves the screen without reporting any address to the host.
                navigateBack();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_select_address);
    }

    @Override
    public int getMenuResource() {
        // No menu resource is supplied here, and the listener below is null.
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
