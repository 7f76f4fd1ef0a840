/*
 * Lists store addresses, each row showing a title, opening timing and full address taken from a
 * StoreAddress item. It plugs one StoreAddressViewType into the base adapter, which pairs rows
 * with it through the shared number 161. When a click listener is set, the directions and call-us
 * text views both report to it with the same position and StoreAddress. The receiver therefore
 * tells the two actions apart only by the View argument, comparing it with the tapped text view.
 */
package com.obnono.frankross.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class StoreAddressAdapter extends BaseListAdapter {
    public StoreAddressAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // Called while the base constructor is still running, so the inner StoreAddressViewType
        // created here must not read fields of this subclass; a single entry serves every
        // StoreAddress row.
        List<ViewType> viewHolderTypes = new ArrayList<>(1);
        viewHolderTypes.add(new StoreAddressViewType());
        return viewHolderTypes;
    }

    private class StoreAddressViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindItem((StoreAddressViewHolder) holder, (StoreAddress) item, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createView(parent);
        }

        @Override
        public int getViewType() {
            // Must match StoreAddress.getViewType, because the base adapter stores this view type
            // under this number and looks it up with the item's value.
            return 161;
        }

        public StoreAddressViewHolder createView(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_address_list_item, parent, false);
            return new StoreAddressViewHolder(view);
        }

        public void bindItem(StoreAddressViewHolder viewHolder, final StoreAddress data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.titleTv.setText(data.title);
            viewHolder.timingTv.setText(data.timing);
            viewHolder.fullAddressTv.setText(data.fullAddress);

            if (recyclerViewClickListener != null) {
                // Each bind with a listener installs fresh listeners on both buttons, replacing
                // the ones left by whatever item this recycled holder showed before.
                viewHolder.directionsTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
                viewHolder.callUsTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }

    }

    public static class StoreAddress implements ListItem {
        /**
         * Empty-string defaults mean setText receives a string even when a field is never
         * assigned.
         */
        public String title = "", fullAddress = "", timing = "", phone = "";
        /**
         * Phone, coordinates and the phone numbers are not shown in the row; they only travel with
         * the item passed to the click listener.
         */
        public double latitude = 0, longitude = 0;
        public List<String> phoneNumbers = new ArrayList<>(1);

        @Override
        public int getViewType() {
            return 161;
        }
    }

    /**
     * Looks up the five text views once when the row is inflated, so each later bind only sets
     * text and listeners.
     */
    public static class StoreAddressViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView titleTv, fullAddressTv, timingTv, directionsTv, callUsTv;

        public StoreAddressViewHolder(View view) {
            super(view);
            titleTv = (RobotoTextView) view.findViewById(R.id.store_address_title_tv);
            fullAddressTv = (RobotoTextView) view.findViewById(R.id.store_full_address_tv);
            timingTv = (RobotoTextView) view.findViewById(R.id.store_timing_constraint_tv);
            directionsTv = (RobotoTextView) view.findViewById(R.id.store_get_directions_tv);
            callUsTv = (RobotoTextView) view.findViewById(R.id.store_call_us_tv);
        }
    }


}
