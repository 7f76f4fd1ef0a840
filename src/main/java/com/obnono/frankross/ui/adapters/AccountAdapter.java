/*
 * Renders the account screen as one RecyclerView list that mixes a user-info card, saved address
 * cards and an "add address" row with shared spacer, separator, border and section-header rows.
 * createViewTypes hands the base adapter one delegate per row kind, and each delegate inflates its
 * own layout and binds the matching item class. An item class and its delegate return the same
 * number from getViewType; for example, AddressItem and AddressDelegate both return 53. Clicks on
 * the edit icon, an address card, its overflow icon or the add-address text are all passed to one
 * OnItemClickListener. The listener gets the row position, the clicked view and the bound item.
 */
package com.obnono.frankross.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.viewmodels.BorderDelegate;
import com.obnono.frankross.ui.viewmodels.SectionHeaderDelegate;
import com.obnono.frankross.ui.viewmodels.SeparatorDelegate;
import com.obnono.frankross.ui.viewmodels.SpaceDelegate;
import com.obnono.frankross.ui.viewmodels.UserInformation;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends BaseListAdapter {

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {

        // The delegates come from two places: the user-info, address and add-address ones are
        // defined in this class, and the spacer, separator, border and header ones come from the
        // viewmodels package.
        List<BaseListAdapter.ViewType> viewHolderTypes = new ArrayList<>(6);
        viewHolderTypes.add(new UserInfoDelegate());
        viewHolderTypes.add(new SpaceDelegate());
        viewHolderTypes.add(new AddressDelegate());
        viewHolderTypes.add(new SeparatorDelegate());
        viewHolderTypes.add(new AddAddressDelegate());
        viewHolderTypes.add(new BorderDelegate());
        viewHolderTypes.add(new SectionHeaderDelegate());

        return viewHolderTypes;
    }

    /**
     * The list may hold items of every kind registered in createViewTypes, in the order they
     * should appear on screen.
     */
    public AccountAdapter(@NonNull List<BaseListAdapter.ListItem> dataList) {
        super(dataList);
    }

    /**
     * Binds the user profile card; the base adapter must only hand it UserInformation items, or
     * the cast in bind throws ClassCastException.
     */
    private class UserInfoDelegate implements BaseListAdapter.ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, BaseListAdapter.ListItem data, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {

            UserInformation userInformation= (UserInformation)data;
            bindUserInfoViewHolder((UserInfoViewHolder)holder, userInformation, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

            return createUserInfoViewHolder(parent);
        }

        public UserInfoViewHolder createUserInfoViewHolder(final ViewGroup parent) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_user_info, parent, false);
            final UserInfoViewHolder viewHolder = new UserInfoViewHolder(view);
            return viewHolder;
        }

        public void bindUserInfoViewHolder(UserInfoViewHolder viewHolder, final UserInformation data, int position, final BaseListAdapter.OnItemClickListener recyclerViewClickListener) {


            viewHolder.userName.setText(AnalyticsUtils.formatName(data.name));
            // A null or empty email hides the whole mail row. The else branch sets VISIBLE
            // explicitly because a recycled holder may still be hidden from an earlier item that
            // had no email.
            if(TextUtils.isEmpty(data.email)) {
                viewHolder.mailIdLayout.setVisibility(View.GONE);
            }
            else {
                viewHolder.mailIdLayout.setVisibility(View.VISIBLE);
                viewHolder.userMail.setText(data.email);
            }
            viewHolder.userMobile.setText(AnalyticsUtils.formatMobileNumber(data.phoneNumber));


            // Handle click listener
            if(null != recyclerViewClickListener) {

                // Only the edit icon is clickable. The position and item are fixed when the row is
                // bound, and with a null listener no handler is attached at all.
                viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        recyclerViewClickListener.onItemClick(position, view, data);
                    }

                });
            }
        }

        @Override
        public int getViewType() {

            return 51;
        }

    }

    /**
     * Looks up each child view once when the holder is created, so every later bind only sets text
     * and visibility.
     */
    public static class UserInfoViewHolder extends RecyclerView.ViewHolder {

        private RobotoTextView userName, userMail, userMobile;
        private ImageView editIcon;
        private LinearLayout mailIdLayout;

        public UserInfoViewHolder(View view) {
            super(view);

            // itemView and view are the same object here, because super(view) stores it as
            // itemView.
            editIcon = (ImageView) itemView.findViewById(R.id.account_edit_icon_iv);

            userName = (RobotoTextView) view.findViewById(R.id.account_user_name_tv);
            userMail = (RobotoTextView) view.findViewById(R.id.account_user_mail_id_tv);
            userMobile = (RobotoTextView) view.findViewById(R.id.account_user_mobile_number_tv);

            mailIdLayout = (LinearLayout) view.findViewById(R.id.account_user_info_mailid_linlay);
        }

    }

    /**
     * One saved address. Its getViewType value of 53 matches AddressDelegate, which is what pairs
     * the two.
     */
    public static class AddressItem implements BaseListAdapter.ListItem {

        @Override
        public int getViewType() {

            return 53;
        }
        /**
         * Only name, mobileNumber, fullAddress, category and isDefault are drawn. addressType,
         * addressId and selected travel with the item to the click listener, which receives the
         * whole AddressItem.
         */
        public String name,mobileNumber,fullAddress,category;
        public int addressType;
        public long addressId;
        public boolean isDefault,selected;
    }

    /**
     * Binds address cards; bind casts both the holder and the item, so a mismatched pairing fails
     * with ClassCastException.
     */
    private class AddressDelegate implements BaseListAdapter.ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, BaseListAdapter.ListItem data, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {

            AddressItem addressItem = (AddressItem) data;

            bindAddressViewHolder((AddressViewHolder) holder, addressItem, position, recyclerViewClickListener);
        }


        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

            return createAddressViewHolder(parent);
        }

        public AddressViewHolder createAddressViewHolder(final ViewGroup parent) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item, parent, false);
            final AddressViewHolder viewHolder = new AddressViewHolder(view);
            return viewHolder;
        }

        public void bindAddressViewHolder(final AddressViewHolder viewHolder, final AddressItem data, final int position, final BaseListAdapter.OnItemClickListener recyclerViewClickListener) {

            // A missing category hides its label. When it is shown, VISIBLE is set again so that a
            // recycled holder does not keep a label hidden by an earlier item.
            if(TextUtils.isEmpty(data.category)) {
                viewHolder.addressCategory.setVisibility(View.GONE);
            }
            else {
                viewHolder.addressCategory.setVisibility(View.VISIBLE);
                viewHolder.addressCategory.setText(AnalyticsUtils.formatName(data.category));
            }
            
            // The "default" badge is set on every bind, never left from a previous item, so reused
            // holders stay correct.
            viewHolder.defaultAddress.setVisibility(data.isDefault ? View.VISIBLE : View.GONE);
            viewHolder.userName.setText(AnalyticsUtils.formatName(data.name));
            viewHolder.fullAddress.setText(data.fullAddress);
            viewHolder.mobileNumber.setText(data.mobileNumber);

            // Handle click listener
            if(null != recyclerViewClickListener) {

                // Two targets report the same item: the overflow icon and the whole card. The
                // listener tells them apart by the view argument, which is the view that was
                // clicked.
                viewHolder.overflowIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        recyclerViewClickListener.onItemClick(position, v, data);
                    }

                });

                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });

            }
        }

        @Override
        public int getViewType() {

            return 53;
        }

    }

    /**
     * The name and mobile-number view IDs are the same ones the user-info layout uses; each holder
     * looks them up inside its own inflated layout.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {

        private RobotoTextView userName, addressCategory, defaultAddress, fullAddress, mobileNumber;
        private ImageView overflowIcon;
        private CardView cardView;

        public AddressViewHolder(View view) {
            super(view);

            addressCategory = (RobotoTextView) view.findViewById(R.id.account_user_address_category_tv);
            defaultAddress = (RobotoTextView) view.findViewById(R.id.account_default_address_tv);
            userName = (RobotoTextView) view.findViewById(R.id.account_user_name_tv);
            fullAddress = (RobotoTextView) view.findViewById(R.id.account_user_full_address_tv);
            mobileNumber = (RobotoTextView) view.findViewById(R.id.account_user_mobile_number_tv);

            overflowIcon = (ImageView) view.findViewById(R.id.account_overflow_icon_iv);

            cardView = (CardView) view.findViewById(R.id.card_view);
        }

    }

    /**
     * The row that invites adding a new address. text is its only content, and 54 pairs it with
     * AddAddressDelegate.
     */
    public static class AddAddressItem implements BaseListAdapter.ListItem {

        @Override
        public int getViewType() {

            return 54;
        }

        public String text;
    }

    /**
     * Binds the add-address row from an AddAddressItem.
     */
    private class AddAddressDelegate implements BaseListAdapter.ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, BaseListAdapter.ListItem data, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {

            AddAddressItem addNewAddressItem = (AddAddressItem) data;

            bindAddAddressViewHolder((AddAddressViewHolder) holder, addNewAddressItem, position, recyclerViewClickListener);

        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

            return createAddAddressViewHolder(parent);
        }

        public AddAddressViewHolder createAddAddressViewHolder(final ViewGroup parent) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_new_delivery_address, parent, false);
            final AddAddressViewHolder viewHolder = new AddAddressViewHolder(view);
            return viewHolder;
        }

        public void bindAddAddressViewHolder(final AddAddressViewHolder viewHolder, final AddAddressItem data, final int position, final BaseListAdapter.OnItemClickListener recyclerViewClickListener) {

            // Only the text view is made clickable, not the whole row, so taps outside the text do
            // nothing.
            viewHolder.addressText.setText(data.text);

            // Handle click listener
            if(null != recyclerViewClickListener) {

                viewHolder.addressText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        recyclerViewClickListener.onItemClick(position, view, data);
                    }

                });
            }
        }

        @Override
        public int getViewType() {

            return 54;
        }

    }

    /**
     * Holds the single text view of the add-address row.
     */
    public static class AddAddressViewHolder extends RecyclerView.ViewHolder {

        private RobotoTextView addressText;

        public AddAddressViewHolder(View view) {
            super(view);

            addressText = (RobotoTextView) view.findViewById(R.id.add_new_delivery_address_tv);
        }

    }

}
