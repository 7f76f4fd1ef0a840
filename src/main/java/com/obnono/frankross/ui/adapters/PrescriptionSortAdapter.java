/*
 * Builds a RecyclerView list for choosing prescription sort options with three row types: a header
 * row with a title and an icon, sort rows that can be toggled, and a row with apply and clear
 * buttons. createViewTypes gives the base adapter one delegate per row type. Each item class
 * returns the same view-type code as the delegate that casts to it, so a mismatch would fail with
 * a ClassCastException in that delegate's bind. Tapping a sort row flips the selected flag of its
 * SortItem in place, so the list items themselves carry the user's choices. The button row reports
 * its taps to the OnItemClickListener.
 */
package com.obnono.frankross.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionSortAdapter extends BaseListAdapter {

    public PrescriptionSortAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // Capacity 3 matches the three delegates added below. Their codes, 0xab, 0xac and 0x20,
        // are all distinct.
        List<ViewType> viewHolderTypeList = new ArrayList<>(3);
        viewHolderTypeList.add(new PrescriptionFilterDelegate());
        viewHolderTypeList.add(new SortItemDelegate());
        viewHolderTypeList.add(new ActionButtonDelegate());

        return viewHolderTypeList;
    }

    public static class PrescriptionFilterItem implements ListItem {

        public String title;
        /**
         * Must be a drawable resource id, because bindPrescriptionFilter passes it straight to
         * setImageResource.
         */
        public int iconResId;

        @Override
        public int getViewType() {
            // Must equal the code returned by PrescriptionFilterDelegate, whose bind casts the
            // item to this class.
            return 0xab;
        }
    }

    public static class SortItem implements ListItem {

        /**
         * Flipped in place by the row's click handler, so the item holds the current choice even
         * after its row is recycled.
         */
        public boolean selected = false;
        public String label = "";
        public String key = "";

        public SortItem() {
        }

        /**
         * Copies all three fields, so toggling selected on the copy leaves the source item as it
         * was. The argument must not be null.
         */
        public SortItem(PrescriptionSortAdapter.SortItem copyFilterItem) {
            selected = copyFilterItem.selected;
            label = copyFilterItem.label;
            key = copyFilterItem.key;
        }

        @Override
        public int getViewType() {
            return 0xac;
        }

        // Sort items are equal when their labels match, ignoring case; no other item equals one.
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SortItem)) {
                return false;
            }
            SortItem other = (SortItem) o;
            return label.equalsIgnoreCase(other.label);
        }

        @Override
        public int hashCode() {
            // Lowercasing the label before hashing lets labels that equals treats as equal, such
            // as "Price" and "PRICE", produce the same hash.
            return label.toLowerCase().hashCode();
        }
    }

    public static class ActionButtonItem implements ListItem {

        @Override
        public int getViewType() {
            // Same code as the one returned by ActionButtonDelegate. ProductFilterAdapter's button
            // item also uses 0x20 with the same filter_action_btn layout.
            return 0x20;
        }
    }

    private static class PrescriptionFilterDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position, OnItemClickListener recyclerViewClickListener) {
            bindPrescriptionFilter((PrescriptionFilterHolder) viewHolder, (PrescriptionFilterItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createPrescriptionHolder(parent);
        }

        public PrescriptionFilterHolder createPrescriptionHolder(ViewGroup parent) {

            View convertView = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.prescription_filter_item, parent, false);
            return new PrescriptionFilterHolder(convertView);
        }

        public void bindPrescriptionFilter(PrescriptionFilterHolder viewHolder, PrescriptionFilterItem data, int position, OnItemClickListener recyclerViewClickListener) {
            // Both views are rewritten on every bind, so a recycled holder shows only the current
            // item.
            viewHolder.titleText.setText(data.title);
            viewHolder.headerImage.setImageResource(data.iconResId);
        }


        @Override
        public int getViewType() {
            return 0xab;
        }
    }

    private static class PrescriptionFilterHolder extends RecyclerView.ViewHolder {

        private RobotoTextView titleText;
        public ImageView headerImage;

        public PrescriptionFilterHolder(View itemView) {
            super(itemView);

            // The casts require prescription_filter_item to hold a RobotoTextView and an ImageView
            // with these ids.
            titleText = (RobotoTextView) itemView.findViewById(R.id.prescription_filter_title_tv);
            headerImage = (ImageView) itemView.findViewById(R.id.prescription_filter_header_iv);

        }
    }

    private static class SortItemDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position, OnItemClickListener recyclerViewClickListener) {
            bindSortItem((SortItemHolder) viewHolder, (SortItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createSortHolder(parent);
        }

        public SortItemHolder createSortHolder(ViewGroup parent) {

            View convertView = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.sort_products_list_item, parent, false);
            // The parent's context is passed so the holder can resolve its padding and color
            // resources once, when it is created.
            return new SortItemHolder(convertView, parent.getContext());
        }

        public void bindSortItem(final SortItemHolder viewHolder, final SortItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.titleText.setText(data.label);
            // Taken from the row's own view so that the color lookups below, and those in the
            // click handler, use that view's resources.
            final Context context = viewHolder.titleText.getContext();

            //resetting params

            viewHolder.indicatorImage.setImageResource(data.selected ? R.mipmap.select : R.drawable.abc_list_divider_mtrl_alpha);
            // The text color follows the same flag as the icon above. Both must be set on every
            // bind, because a recycled holder keeps the look of the last item it showed.
            viewHolder.titleText.setTextColor(data.selected ? context.getResources().getColor(R.color.delivery_slot_selected_text_color) : context.getResources().getColor(R.color.delivery_slot_text_color));

            // The listener is never called from a sort row. It only decides whether taps are wired
            // up at all.
            if (recyclerViewClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the item in place, then repaints just this row's views instead of
                        // rebinding. For example, an unselected item becomes selected and gets the
                        // select icon and the selected text color.
                        data.selected = !data.selected;
                        viewHolder.indicatorImage.setImageResource(data.selected ? R.mipmap.select : R.drawable.abc_list_divider_mtrl_alpha);
                        viewHolder.titleText.setTextColor(data.selected ? context.getResources().getColor(R.color.delivery_slot_selected_text_color) : context.getResources().getColor(R.color.delivery_slot_text_color));

                    }
                });
            }
        }


        @Override
        public int getViewType() {
            return 0xac;
        }
    }

    private static class SortItemHolder extends RecyclerView.ViewHolder {

        private ImageView indicatorImage;
        private RobotoTextView titleText;
        private LinearLayout container;

        public SortItemHolder(View itemView, Context context) {
            super(itemView);

            indicatorImage = (ImageView) itemView.findViewById(R.id.sort_indicator_iv);
            titleText = (RobotoTextView) itemView.findViewById(R.id.sort_by_text_tv);
            container = (LinearLayout) itemView.findViewById(R.id.sort_products_linLyt);

            // Padding, base color and a 16sp text size are applied once per holder. bindSortItem
            // then overwrites the color on each bind.
            titleText.setPadding(context.getResources()
                    .getDimensionPixelOffset(R.dimen.check_out_delivery_slot_time_left_padding), 0, 0, 0);
            titleText.setTextColor(context.getResources().getColor(R.color.delivery_slot_text_color));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    private static class ActionButtonDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position, OnItemClickListener recyclerViewClickListener) {
            bindActionButtons((ActionButtonHolder) viewHolder, (ActionButtonItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createActionButtonHolder(parent);
        }

        public ActionButtonHolder createActionButtonHolder(ViewGroup parent) {

            View convertView = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.filter_action_btn, parent, false);
            return new ActionButtonHolder(convertView);
        }

        public void bindActionButtons(ActionButtonHolder viewHolder, final ActionButtonItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            // With a null listener the buttons get no click handlers.
            if (recyclerViewClickListener != null) {
                viewHolder.applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Apply and clear both report the same position and item, so the receiver
                        // can tell them apart only by the clicked view v.
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });

                viewHolder.resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }


        @Override
        public int getViewType() {
            return 0x20;
        }
    }

    private static class ActionButtonHolder extends RecyclerView.ViewHolder {

        private Button applyButton;
        private Button resetButton;

        public ActionButtonHolder(View itemView) {
            super(itemView);

            applyButton = (Button) itemView.findViewById(R.id.filter_products_apply_btn);
            resetButton = (Button) itemView.findViewById(R.id.filter_products_reset_btn);
            // The labels are set in code, replacing whatever text the layout gives the buttons.
            applyButton.setText(itemView.getContext().getString(R.string.apply));
            resetButton.setText(itemView.getContext().getString(R.string.clear));
        }
    }
}
