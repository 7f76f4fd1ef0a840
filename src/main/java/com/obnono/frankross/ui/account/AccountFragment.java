/*
 * Shows the signed-in user's profile row followed by their saved addresses in one RecyclerView.
 * From this screen the user can edit the profile, add, edit, delete or set a default address, and
 * log out. Two independent server requests started in onCreate write into the shared
 * accountInfoList that the adapter displays, and a parallel addresses list keeps the models in row
 * order so a tapped row maps back to its Address. Edits happen in AccountActivity, started for a
 * result, and onActivityResult refetches whatever changed. The host activity must implement
 * UserUpdateListener, which receives the user's name after each fetch and on logout.
 */
package com.obnono.frankross.ui.account;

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
import com.obnono.frankross.ui.adapters.AccountAdapter;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.common.AlertDialogListeners;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.home.HomeFragment;
import com.obnono.frankross.ui.viewmodels.BorderItem;
import com.obnono.frankross.ui.viewmodels.TitleItem;
import com.obnono.frankross.ui.viewmodels.UserInformation;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment for showing and managing user account information and addresses
 */
public class AccountFragment extends ErrorHandlingFragment implements PopupMenu.OnMenuItemClickListener, BaseListAdapter.OnItemClickListener, ToolbarConfig {

    private AccountAdapter accountAdapter;
    /**
     * Rows for accountAdapter, in order: user info at 0; when any address exists, a border at 1, a
     * title at 2 and the addresses from 3; and the add-address row last. The adapter holds this
     * same list object, so changes appear after notifyDataSetChanged.
     */
    private ArrayList<BaseListAdapter.ListItem> accountInfoList;
    private UserInformation userInfo;
    /**
     * Address models in the same reversed order as their rows, so addresses.get(i) belongs to row
     * i + 3.
     */
    private List<Address> addresses = new ArrayList<>();
    /**
     * Index into addresses for the row whose popup opened last; the popup actions read it when a
     * menu item is picked.
     */
    private int selectedAddressIndex = 0;
    private UserUpdateListener userUpdateListener;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach with a clearer message when the host does not implement
            // UserUpdateListener, instead of failing later inside a callback.
            userUpdateListener = (UserUpdateListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IUserUpdateNotifier");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupData();
    }

    /**
     * The two requests may answer in either order. User info is inserted at index 0 rather than
     * appended, so it ends up first either way.
     */
    private void setupData() {
        accountInfoList = new ArrayList<>();
        accountAdapter = new AccountAdapter(accountInfoList);
        fetchUserInfo(accountInfoList, false);
        fetchAddresses(accountInfoList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler(view);
        toolbarListener.setToolbarConfig(this);
    }

    private void setupRecycler(View view) {
        RecyclerView accountRecyclerView = view.findViewById(R.id.account_container);
        accountRecyclerView.setHasFixedSize(false);
        accountRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        accountAdapter.setItemClickListener(this);
        accountRecyclerView.setAdapter(accountAdapter);

        AnalyticsManager.getInstance().logEvent("Account_Screen_Visited");
    }

    private void addAddNewAddressItem(ArrayList<BaseListAdapter.ListItem> accountInfoList) {
        AccountAdapter.AddAddressItem addAddressItem = new AccountAdapter.AddAddressItem();
        addAddressItem.text = getString(R.string.account_add_new_delivery_address);
        accountInfoList.add(addAddressItem);
    }

    private void addAddressHeader(ArrayList<BaseListAdapter.ListItem> accountInfoList) {
        accountInfoList.add(new BorderItem(1));
        accountInfoList.add(new TitleItem(getString(R.string.account_address_list_header)));
    }

    /**
     * Shows progress and fetches the user. A non-null result is stored in userInfo, placed at
     * index 0, saved for analytics and passed to the host by name. A null result changes nothing.
     */
    private void fetchUserInfo(final ArrayList<BaseListAdapter.ListItem> accountInfoList, final boolean isRefresh) {
        fragmentListener.showProgress();
        eventManager.getUserInfo(new ApiRequestManager.UserInfoListener() {
            @Override
            public void onUserInfo(UserInformation userInformation) {
                fragmentListener.hideProgress();
                if (userInformation != null) {
                    userInfo = userInformation;

                    if (isRefresh) {
                        // On refresh, the old user row at index 0 is dropped first, so the list
                        // never holds two user rows.
                        accountInfoList.remove(0);
                    }
                    accountInfoList.add(0, userInfo);
                    AnalyticsUtils.saveUserName(getActivity(), userInfo.name);
                    AnalyticsUtils.saveUserId(getActivity(), userInfo.id);

                    accountAdapter.notifyDataSetChanged();
                    userUpdateListener.onUserUpdated(userInfo.name);
                }
            }
        }, this, this);
    }

    /**
     * A non-empty result adds the border and title, then the address rows. Both the row list and
     * the model list are reversed in place, so their indices keep matching. A null or empty result
     * adds only the add-address row. Because the add row is appended on every call, the list must
     * be fresh or cleared first, as in setupData and reloadAddresses.
     */
    private void fetchAddresses(final ArrayList<BaseListAdapter.ListItem> accountInfoList) {
        eventManager.getAddresses(new ApiRequestManager.AddressesResultNotifier() {
            @Override
            public void onAddresses(List<AccountAdapter.AddressItem> addresses, List<Address> addressModels) {
                fragmentListener.hideProgress();
                if (addresses != null && addresses.size() > 0) {
                    AccountFragment.this.addresses.clear();
                    addAddressHeader(accountInfoList);
                    Collections.reverse(addresses);
                    accountInfoList.addAll(addresses);
                    Collections.reverse(addressModels);
                    AccountFragment.this.addresses.addAll(addressModels);
                }
                addAddNewAddressItem(accountInfoList);
                accountAdapter.notifyDataSetChanged();
            }
        }, this, this);
    }

    /**
     * Once the server confirms logout, this clears the stored analytics user and session and sends
     * a blank name to the host. It then resets the cart and notification counts and replaces this
     * fragment with HomeFragment, clearing the back stack so Back cannot return here.
     */
    private void logout() {
        fragmentListener.showProgress();
        eventManager.logout(new ApiRequestManager.LogoutResultListener() {
            @Override
            public void onLogout() {
                AnalyticsUtils.clearUserData(getActivity().getApplicationContext());
                AnalyticsUtils.saveUserName(getActivity().getApplicationContext(), "");
                AnalyticsUtils.clearSession(getActivity().getApplicationContext());
                userUpdateListener.onUserUpdated("");

                eventManager.resetCart();
                eventManager.resetNotificationsCount();
                fragmentListener.replaceFragment(getId(), HomeFragment.newInstance(), null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.CLEAR_BACK_STACK_AND_REPLACE);


                fragmentListener.hideProgress();
            }
        }, this, this);
    }

    @Override
    public void onItemClick(int position, View v, Object data) {
        if (data != null) {
            // Dispatches on the row's view type: 51 opens profile editing, 53 goes to the overflow
            // check and 54 opens the add-address form. Other types and null data are ignored.
            switch (((BaseListAdapter.ListItem) data).getViewType()) {
                case 51:
                    openEditProfile();
                    break;
                case 53:
                    onOverflowClick(v, position);
                    break;
                case 54:
                    openAddAddress();
                    break;
            }
        }
    }

    private void onOverflowClick(View v, int position) {
        // Only a click on a row's overflow icon opens the popup; other views in that row do
        // nothing.
        switch (v.getId()) {
            case R.id.account_overflow_icon_iv:
                showAddressPopup(v, position);
                break;
        }
    }

    private void showAddressPopup(View anchorView, int position) {
        // subtract non-address items.
        int addressIndex = position - 3;
        selectedAddressIndex = addressIndex;

        PopupMenu popup = new PopupMenu(getActivity(), anchorView);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(this);
        inflater.inflate(R.menu.menu_account_address_popup, popup.getMenu());
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean isMenuItemHandled = true;
        switch (item.getItemId()) {
            case R.id.address_menu_default:
                setDefaultAddress();
                break;
            case R.id.address_menu_edit:
                // Request code 13 makes onActivityResult reload the addresses when the edit screen
                // returns RESULT_OK.
                startActivityForResult(AccountActivity.createEditAddressIntent(getActivity().getApplicationContext(), addresses.get(selectedAddressIndex)), 13);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                break;
            case R.id.address_menu_delete:
                confirmDeleteAddress();
                break;
            default:
                isMenuItemHandled = false;
                break;
        }
        return isMenuItemHandled;
    }

    private void confirmDeleteAddress() {
        // deleteAddress runs from the NegativeClickListener, which is passed alongside the "yes"
        // label; the "no" label gets a null listener.
        fragmentListener.showAlertDialog(getString(R.string.account_delete_address_dialog_title)
                , getString(R.string.account_delete_address_dialog_msg), getString(R.string.no)
                , getString(R.string.yes)
                , null, new AlertDialogListeners.NegativeClickListener() {
                    @Override
                    public void onClick() {
                        deleteAddress();
                    }
                }, true);
    }

    private void deleteAddress() {
        fragmentListener.showProgress();
        // Progress shown here is not hidden on success. reloadAddresses shows it again, and
        // fetchAddresses' callback hides it.
        eventManager.deleteAddress(addresses.get(selectedAddressIndex).getId(), new ApiRequestManager.DeleteAddressResultNotifier() {
            @Override
            public void onSuccess() {
                AnalyticsManager.getInstance().logEvent("Address_Delete");
                reloadAddresses();
            }
        }, this, this);
    }

    /**
     * Make the selected address as default address
     */
    private void setDefaultAddress() {
        fragmentListener.showProgress();
        // The id is sent as a string. The success alert is not cancelable, and the list reloads
        // from its button's listener.
        eventManager.setDefaultAddress(String.valueOf(addresses.get(selectedAddressIndex).getId()), true, new ApiRequestManager.ActionListener() {
            @Override
            public void onAction() {
                fragmentListener.hideProgress();
                showAlert(getString(R.string.set_default_address_success), new AlertDialogListeners.ClickListener() {
                    @Override
                    public void onClick() {
                        reloadAddresses();
                    }
                }, false);
            }
        }, this, this);
    }

    /**
     * Rebuilds the list from only the current user row and refetches addresses, so the header,
     * address rows and add row are recreated without a new user request.
     */
    private void reloadAddresses() {
        fragmentListener.showProgress();
        accountInfoList.clear();
        accountInfoList.add(userInfo);
        fetchAddresses(accountInfoList);
    }

    private void refreshAccountInfo() {
        // Keeps the address rows and swaps only the user row at index 0.
        fetchUserInfo(accountInfoList, true);
    }

    private void openEditProfile() {
        // Request code 11 triggers refreshAccountInfo when the profile screen returns RESULT_OK.
        startActivityForResult(AccountActivity.createIntentWithUserInfo(getActivity().getApplicationContext(), userInfo), 11);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
    }

    private void openAddAddress() {
        AnalyticsManager.getInstance().logEvent("Address_Add");
        // Request code 12 reloads the addresses on RESULT_OK.
        startActivityForResult(AccountActivity.createAddIntent(getActivity().getApplicationContext()), 12);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled screen, leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                AnalyticsManager.getInstance().logEvent("Address_Edit");
                refreshAccountInfo();
            } else if ((requestCode == 12) || (requestCode == 13)) {
                reloadAddresses();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.menu;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_my_account);
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_login;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        // Only the logout action is handled; any other item returns false.
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean isHandled = false;
                switch (item.getItemId()) {
                    case R.id.action_logout:
                        logout();
                        isHandled = true;
                        break;
                }
                return isHandled;
            }
        };
    }

    public interface UserUpdateListener {
        /**
         * Will be called when user info is updated
         *
         * @param userName updated username.
         */
        void onUserUpdated(String userName);
    }
}
