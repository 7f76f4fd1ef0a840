/*
 * Shows a list of coupon codes, one row per CouponItem, through the base adapter's view-type
 * mechanism. The base adapter asks createViewTypes for the single CouponViewType and keys it by
 * its number. It later finds that view type again through each item's getViewType, so both must
 * return the same value. CouponViewType inflates the row and, on bind, writes the code into the
 * text view and, when a listener is set, reports taps on the row wrapper along with the bound
 * CouponItem.
 */
package com.obnono.frankross.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class CartCouponAdapter extends BaseListAdapter {
    public CartCouponAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // Runs from the base constructor before this subclass's own fields are set, so the list
        // must not depend on instance state; one entry covers every row because all items here are
        // CouponItems.
        List<ViewType> viewHolderTypeList = new ArrayList<>(1);
        viewHolderTypeList.add(new CouponViewType());
        return viewHolderTypeList;
    }

    private static class CouponViewType implements ViewType {



        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindItem((CouponViewHolder) holder, (CouponItem) item, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createView(parent);
        }

        @Override
        public int getViewType() {
            // Must equal CouponItem.getViewType, since the base adapter uses this number both as
            // the map key and as the view type it reports for each position.
            return 124;
        }

        public CouponViewHolder createView(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_applied_coupon_code_item, parent, false);
            return new CouponViewHolder(view);
        }


        public void bindItem(CouponViewHolder viewHolder, final CouponItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.couponCodeTv.setText(data.code);
            if (recyclerViewClickListener != null) {
                viewHolder.wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the value captured when this row was bound, and data is
                        // the same CouponItem object held in the adapter's list.
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }
    }

    public static class CouponItem implements ListItem{
        public String code="";
        @Override
        public int getViewType() {
            return 124;
        }
    }


    private static class CouponViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView couponCodeTv;
        private LinearLayout wrapper;

        public CouponViewHolder(View itemView) {
            super(itemView);
            couponCodeTv = (RobotoTextView) itemView.findViewById(R.id.cart_couponcode_tv);
            wrapper = (LinearLayout) itemView.findViewById(R.id.coupon_code_wrapper);
        }
    }
}
