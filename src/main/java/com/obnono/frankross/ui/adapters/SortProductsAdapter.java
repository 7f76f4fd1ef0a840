/*
 * Renders a list of sort options in a RecyclerView: a header row with a title, and option rows
 * that each show a label and a selection indicator. createViewTypes registers one ViewType per row
 * kind. Each row item reports the same view type number as the ViewType that draws it, 151 for
 * headers and 152 for options. A ViewType inflates its layout and builds the holder, and on bind
 * it casts the generic holder and item to its own classes, so an item whose number points at the
 * wrong type fails with ClassCastException. Selection state lives in SortProductItem.selected and
 * is only read here; a click passes the row position and the item to the listener.
 */
package com.obnono.frankross.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SortProductsAdapter extends BaseListAdapter{
    public SortProductsAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @Override
    @NonNull
    protected List<ViewType> createViewTypes() {
        // Capacity 2 matches the two row kinds registered below.
        final List<ViewType> viewHolderTypeList = new ArrayList<>(2);
        viewHolderTypeList.add(new DeliverySlotHeaderType());
        viewHolderTypeList.add(new SortProductsItemType());
        return viewHolderTypeList;
    }

    private static class SortProductsItemType implements ViewType
    {
        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindViewHolder((SortProductViewHolder) holder, (SortProductItem) item, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        /**
         * Must equal SortProductItem.getViewType so that option items are drawn by this type.
         */
        @Override
        public int getViewType() {
            return 152;
        }

        public SortProductViewHolder inflateViewHolder(ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_products_list_item, parent, false);
            // The parent's context is passed so the holder can read its padding and colour
            // resources once, at creation.
            return new SortProductViewHolder(view,parent.getContext());
        }

        public void bindViewHolder(SortProductViewHolder viewHolder, final SortProductItem data, final int position, final OnItemClickListener clickListener) {
            viewHolder.sortByText.setText(data.text);
            final Context context = viewHolder.sortByText.getContext();
            // The icon and the text colour are both set on every bind because holders are
            // recycled; a selected item gets the select icon and
            // delivery_slot_selected_text_color, and an unselected one gets the list divider
            // drawable and delivery_slot_text_color.
            viewHolder.indicatorImage.setImageResource(data.selected ? R.mipmap.select : R.drawable.abc_list_divider_mtrl_alpha);
            viewHolder.sortByText.setTextColor(data.selected ? context.getResources().getColor(R.color.delivery_slot_selected_text_color) : context.getResources().getColor(R.color.delivery_slot_text_color));

            // With no listener the row is still drawn but no click handler is attached; the
            // position handed to the listener is the one captured at this bind.
            if (clickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onItemClick(position, view, data);
                    }
                });
            }
        }
    }

    private static class SortProductViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView sortByText;
        private ImageView indicatorImage;
        private LinearLayout productsLayout;

        /**
         * Applies fixed styling once per holder: left padding from
         * check_out_delivery_slot_time_left_padding, the unselected text colour and a 16sp text
         * size; bind later overrides only the colour.
         */
        public SortProductViewHolder(View itemView, Context context) {
            super(itemView);
            this.indicatorImage = (ImageView) itemView.findViewById(R.id.sort_indicator_iv);
            this.sortByText = (RobotoTextView) itemView.findViewById(R.id.sort_by_text_tv);
            this.productsLayout = (LinearLayout) itemView.findViewById(R.id.sort_products_linLyt);
            sortByText.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.check_out_delivery_slot_time_left_padding), 0, 0, 0);
            sortByText.setTextColor(context.getResources().getColor(R.color.delivery_slot_text_color));
            sortByText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

    }

    public static class SortProductItem implements ListItem, Serializable {

        @Override
        public int getViewType() {
            return 152;
        }

        /**
         * Defaults to -1 until a caller assigns an id; callers also set text and code, and
         * selected starts false.
         */
        public long id = -1;
        public String text;
        public String code;
        public boolean selected = false;
    }

    private static class DeliverySlotHeaderType implements ViewType
    {
        /**
         * Must equal DeliverySlotHeaderItem.getViewType so that header items use this type.
         */
        @Override
        public int getViewType() {
            return 151;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindViewHolder((DeliverySlotHeaderViewHolder) holder, (DeliverySlotHeaderItem) item, position, clickListener);
        }

        public DeliverySlotHeaderViewHolder inflateViewHolder(ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_out_delivery_slot_hedaer, parent, false);
            return new DeliverySlotHeaderViewHolder(view);
        }

        /**
         * Only the title is bound; the position and click listener are ignored, so no click
         * handler is attached to header rows here.
         */
        public void bindViewHolder(DeliverySlotHeaderViewHolder viewHolder, final DeliverySlotHeaderItem data, final int position,
                                   final OnItemClickListener clickListener) {
            viewHolder.headerText.setText(data.headerTitle);

        }
    }

    private static class DeliverySlotHeaderViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView headerText;

        public DeliverySlotHeaderViewHolder(View itemView) {
            super(itemView);
            this.headerText = (RobotoTextView) itemView.findViewById(R.id.check_out_delivery_slot_header_tv);
        }

    }

    /**
     * Serializable like SortProductItem, and holds only the title text shown in the header row.
     */
    public static class DeliverySlotHeaderItem implements ListItem, Serializable {

        @Override
        public int getViewType() {
            return 151;
        }

        public String headerTitle;
    }

}
