/*
 * Backs a RecyclerView filter screen with five row types: sort rows that show a selected count, a
 * row with apply and reset buttons, price and discount range sliders, and a men/women toggle row.
 * createViewTypes gives the base adapter one delegate per type. Each item class returns the same
 * view-type code as its delegate, whose bind casts the row to that class. The slider and toggle
 * rows write the user's choices back into their ListItem objects as they change, so the caller can
 * read the final filter from the same items it passed in. Sort rows and buttons only forward taps,
 * with the row's position and item, to the OnItemClickListener.
 */
package com.obnono.frankross.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RangeSeekBar;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductFilterAdapter extends BaseListAdapter {

    public ProductFilterAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // Capacity 5 matches the five delegates added below. Their codes, 0x1f, 0x20, 0x21, 0x23
        // and 0x22, are all distinct.
        List<ViewType> viewDataBinderList = new ArrayList<>(5);
        viewDataBinderList.add(new SortDelegate());
        viewDataBinderList.add(new FilterActionButtonDelegate());
        viewDataBinderList.add(new PriceSeekBarDelegate());
        viewDataBinderList.add(new DiscountSeekBarDelegate());
        viewDataBinderList.add(new IdealForDelegate());
        return viewDataBinderList;
    }

    public static class SortItem implements ListItem {

        public String title;
        /**
         * Zero or less hides the count label; see bindSortItem.
         */
        public int selectedCount;

        @Override
        public int getViewType() {
            return 0x1f;
        }
    }

    public static class FilterActionButtonItem implements ListItem {

        @Override
        public int getViewType() {
            return 0x20;
        }
    }

    public static class PriceSeekBarItem implements ListItem {

        /**
         * The absolute pair gives the bounds of the slider track. The selected pair is the range
         * the user picked, and it is overwritten as the thumbs move.
         */
        public int absoluteMin, absoluteMax;
        public int selectedMin, selectedMax;

        @Override
        public int getViewType() {
            return 0x21;
        }
    }

    public static class DiscountSeekBarItem implements ListItem {

        /**
         * Same shape as PriceSeekBarItem, but the values are shown as whole percentages.
         */
        public int absoluteMin, absoluteMax;
        public int selectedMin, selectedMax;

        @Override
        public int getViewType() {
            return 0x23;
        }
    }

    public static class IdealForItem implements ListItem {

        public String title;
        /**
         * Both flags are flipped in place by the row's click handlers.
         */
        public boolean menSelected;
        public boolean womenSelected;

        @Override
        public int getViewType() {
            return 0x22;
        }
    }

    private static class SortDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position, OnItemClickListener recyclerViewClickListener) {
            bindSortItem((SortHolder) viewHolder, (SortItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createSortHolder(parent);
        }

        public SortHolder createSortHolder(ViewGroup parent) {

            View convertView = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Shares its row layout with the sort rows of PrescriptionSortAdapter, but SortHolder
            // restyles it with a medium face and an arrow icon.
            convertView = inflater.inflate(R.layout.sort_products_list_item, parent, false);
            return new SortHolder(convertView, parent.getContext());
        }

        public void bindSortItem(SortHolder viewHolder, final SortItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.titleText.setText(data.title);
            // A positive count shows text such as "3 selected". A count of 0 hides the label with
            // GONE, so the label takes no space. Both branches are needed, because the holder may
            // be reused from a row with a different count.
            if (data.selectedCount > 0) {
                viewHolder.selectedText.setText(data.selectedCount + " selected");
                viewHolder.selectedText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedText.setVisibility(View.GONE);
            }

            // Taps are only forwarded; this row keeps no state of its own.
            if (recyclerViewClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }


        @Override
        public int getViewType() {
            return 0x1f;
        }
    }

    private static class SortHolder extends RecyclerView.ViewHolder {

        private ImageView indicatorImage;
        private RobotoTextView titleText;
        private RobotoTextView selectedText;

        public SortHolder(View itemView, Context context) {
            super(itemView);

            indicatorImage = (ImageView) itemView.findViewById(R.id.sort_indicator_iv);
            titleText = (RobotoTextView) itemView.findViewById(R.id.sort_by_text_tv);
            selectedText = (RobotoTextView) itemView.findViewById(R.id.sort_by_selected_text_tv);

            // Starts visible; bindSortItem then shows or hides the label for each item.
            selectedText.setVisibility(View.VISIBLE);
            titleText.setRobotoFaceType(RobotoTextView.FaceType.MEDIUM);
            titleText.setTextColor(context.getResources().getColor(R.color.pharmacy_dash_board_text_color));
            // A fixed arrow icon, set once. Bind never changes it, unlike the sort rows in
            // PrescriptionSortAdapter, where the icon shows selection.
            indicatorImage.setImageResource(R.mipmap.nextarrow);
        }
    }

    private static class FilterActionButtonDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position, OnItemClickListener recyclerViewClickListener) {
            bindActionButtons((FilterActionButtonHolder) viewHolder, (FilterActionButtonItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createActionButtonHolder(parent);
        }

        public FilterActionButtonHolder createActionButtonHolder(ViewGroup parent) {

            View convertView = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.filter_action_btn, parent, false);
            return new FilterActionButtonHolder(convertView);
        }

        public void bindActionButtons(FilterActionButtonHolder viewHolder, final FilterActionButtonItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            // Apply and reset both send the same position and item, so the receiver must tell them
            // apart by the clicked view v. A null listener leaves the buttons without handlers.
            if (recyclerViewClickListener != null) {
                viewHolder.applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

    private static class FilterActionButtonHolder extends RecyclerView.ViewHolder {

        private Button applyButton;
        private Button resetButton;

        public FilterActionButtonHolder(View itemView) {
            super(itemView);

            // Unlike the button holder in PrescriptionSortAdapter, this one leaves the button
            // labels as the layout defines them.
            applyButton = (Button) itemView.findViewById(R.id.filter_products_apply_btn);
            resetButton = (Button) itemView.findViewById(R.id.filter_products_reset_btn);
        }
    }

    private class PriceSeekBarDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position, OnItemClickListener recyclerViewClickListener) {
            bindPriceSeekBar((PriceSeekBarHolder) viewHolder, (PriceSeekBarItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createPriceHolder(parent);
        }

        public PriceSeekBarHolder createPriceHolder(ViewGroup parent) {

            ViewGroup convertView = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The price and discount rows inflate the same layout. Only the title set in their
            // holders differs.
            convertView = (ViewGroup) inflater.inflate(R.layout.filter_double_seek_bar, parent, false);
            return new PriceSeekBarHolder(convertView, parent.getContext());
        }

        public void bindPriceSeekBar(final PriceSeekBarHolder viewHolder, final PriceSeekBarItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            // The labels start from the stored selection, not from the bounds. formatAmount gets
            // the whole number as a string: selectedMin 250, for example, is passed as "250", with
            // an empty second argument.
            viewHolder.minValueText.setText(AnalyticsUtils.formatAmount(viewHolder.titleText.getContext(), "", String.valueOf(data.selectedMin)));
            viewHolder.maxValueText.setText(AnalyticsUtils.formatAmount(viewHolder.titleText.getContext(), "", String.valueOf(data.selectedMax)));
            // The bounds go in before the two selected values. All four are applied on every bind,
            // so a recycled slider shows this item's range.
            viewHolder.rangeSeekBar.setAbsoluteValue(data.absoluteMin, data.absoluteMax);
            viewHolder.rangeSeekBar.setSelectedMinValue(data.selectedMin);
            viewHolder.rangeSeekBar.setSelectedMaxValue(data.selectedMax);

            // Replaced on every bind, so that drag events update this item and these labels rather
            // than those of an item the holder showed before. Each change repaints both labels and
            // stores the thumb values, truncated by intValue, in the item. The chosen range
            // therefore survives scrolling and is what the caller reads later.
            viewHolder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.RangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Number minValue, Number maxValue) {
                    Context context = viewHolder.maxValueText.getContext();
                    viewHolder.maxValueText.setText(AnalyticsUtils.formatAmount(context, "", String.valueOf(maxValue.intValue())));
                    viewHolder.minValueText.setText(AnalyticsUtils.formatAmount(context, "", String.valueOf(minValue.intValue())));
                    data.selectedMin = minValue.intValue();
                    data.selectedMax = maxValue.intValue();
                }
            });

            // Row clicks are forwarded with the item, whose selected values already hold the
            // latest thumb positions.
            if (recyclerViewClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }


        @Override
        public int getViewType() {
            return 0x21;
        }
    }

    private class PriceSeekBarHolder extends RecyclerView.ViewHolder {

        private RobotoTextView titleText;
        private RobotoTextView minValueText;
        private RobotoTextView maxValueText;
        private RangeSeekBar rangeSeekBar;

        public PriceSeekBarHolder(View view, Context context) {
            super(view);

            titleText = (RobotoTextView) view.findViewById(R.id.filter_seek_bar_title_tv);
            minValueText = (RobotoTextView) view.findViewById(R.id.filter_min_value_tv);
            maxValueText = (RobotoTextView) view.findViewById(R.id.filter_max_value_tv);
            rangeSeekBar = (RangeSeekBar) view.findViewById(R.id.filter_range_seek_bar);
            // The title is fixed for each holder type, so it is set once here rather than in bind.
            titleText.setText(context.getString(R.string.filter_header_price));
            rangeSeekBar.setNotifyWhileDragging(true);
        }

    }

    private class DiscountSeekBarDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position, OnItemClickListener recyclerViewClickListener) {
            bindDiscountSeekBar((DiscountSeekBarHolder) viewHolder, (DiscountSeekBarItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createDiscountHolder(parent);
        }

        public DiscountSeekBarHolder createDiscountHolder(ViewGroup parent) {

            ViewGroup convertView = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = (ViewGroup) inflater.inflate(R.layout.filter_double_seek_bar, parent, false);
            return new DiscountSeekBarHolder(convertView, parent.getContext());
        }

        public void bindDiscountSeekBar(final DiscountSeekBarHolder viewHolder, final DiscountSeekBarItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            // Shown as plain integers with a percent sign: selectedMin 10 and selectedMax 50, for
            // example, read "10%" and "50%".
            viewHolder.minValueText.setText(String.valueOf(data.selectedMin) + "%");
            viewHolder.maxValueText.setText(String.valueOf(data.selectedMax) + "%");
            // All four slider values are reapplied on each bind, because the holder may have shown
            // another discount row before.
            viewHolder.rangeSeekBar.setAbsoluteValue(data.absoluteMin, data.absoluteMax);
            viewHolder.rangeSeekBar.setSelectedMinValue(data.selectedMin);
            viewHolder.rangeSeekBar.setSelectedMaxValue(data.selectedMax);

            // Writes each move back into the item, truncated with intValue, so the item holds the
            // last range shown. The labels are rebuilt in the same percent format used above.
            viewHolder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.RangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Number minValue, Number maxValue) {
                    viewHolder.maxValueText.setText(String.valueOf(maxValue.intValue()) + "%");
                    viewHolder.minValueText.setText(String.valueOf(minValue.intValue()) + "%");
                    data.selectedMin = minValue.intValue();
                    data.selectedMax = maxValue.intValue();
                }
            });

            if (recyclerViewClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }


        @Override
        public int getViewType() {
            return 0x23;
        }
    }

    private class DiscountSeekBarHolder extends RecyclerView.ViewHolder {

        private RobotoTextView titleText;
        private RobotoTextView minValueText;
        private RobotoTextView maxValueText;
        private RangeSeekBar rangeSeekBar;

        public DiscountSeekBarHolder(View view, Context context) {
            super(view);

            titleText = (RobotoTextView) view.findViewById(R.id.filter_seek_bar_title_tv);
            minValueText = (RobotoTextView) view.findViewById(R.id.filter_min_value_tv);
            maxValueText = (RobotoTextView) view.findViewById(R.id.filter_max_value_tv);
            rangeSeekBar = (RangeSeekBar) view.findViewById(R.id.filter_range_seek_bar);
            // This title string is the only setup that differs from PriceSeekBarHolder.
            titleText.setText(context.getString(R.string.filter_header_discount));
            rangeSeekBar.setNotifyWhileDragging(true);
        }

    }

    private static class IdealForDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position, OnItemClickListener recyclerViewClickListener) {
            bindIdealFor((IdealForHolder) viewHolder, (IdealForItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createIdealForHolder(parent);
        }

        public IdealForHolder createIdealForHolder(ViewGroup parent) {

            View convertView = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.filter_ideal_for, parent, false);
            return new IdealForHolder(convertView);
        }

        public void bindIdealFor(final IdealForHolder viewHolder, final IdealForItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.titleText.setText(data.title);
            // The icons show the item's flags, also on a reused holder.
            viewHolder.menIcon.setImageResource(data.menSelected ? R.mipmap.men_selected : R.mipmap.men);
            viewHolder.womenIcon.setImageResource(data.womenSelected ? R.mipmap.women_selected : R.mipmap.women);
            // With no listener, the flags can't be changed from this row, since toggling happens
            // only inside these handlers.
            if (recyclerViewClickListener != null) {
                viewHolder.womenContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before the flag flips, so it sees the old value. With
                        // womenSelected false, for example, the listener is called while the flag
                        // is still false; then the icon becomes women_selected and the flag
                        // becomes true.
                        recyclerViewClickListener.onItemClick(position, v, data);
                        viewHolder.womenIcon.setImageResource(data.womenSelected ? R.mipmap.women : R.mipmap.women_selected);
                        data.womenSelected = !data.womenSelected;
                    }
                });

                viewHolder.menContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                        // Same order as the women handler: notify the listener, set the icon
                        // opposite to the current flag, then flip the flag, which leaves icon and
                        // flag in agreement.
                        viewHolder.menIcon.setImageResource(data.menSelected ? R.mipmap.men : R.mipmap.men_selected);
                        data.menSelected = !data.menSelected;
                    }
                });
            }
        }


        @Override
        public int getViewType() {
            return 0x22;
        }
    }

    private static class IdealForHolder extends RecyclerView.ViewHolder {

        private RobotoTextView titleText;
        private ImageView menIcon, womenIcon;
        private LinearLayout menContainer, womenContainer;

        public IdealForHolder(View itemView) {
            super(itemView);

            // Each cast needs a view of the stated type with this id in filter_ideal_for. The two
            // containers are the tap targets, while the icons only show state.
            titleText = (RobotoTextView) itemView.findViewById(R.id.ideal_for_title_tv);
            menIcon = (ImageView) itemView.findViewById(R.id.ideal_for_men_iv);
            womenIcon = (ImageView) itemView.findViewById(R.id.ideal_for_women_iv);
            menContainer = (LinearLayout) itemView.findViewById(R.id.ideal_for_men_linLyt);
            womenContainer = (LinearLayout) itemView.findViewById(R.id.ideal_for_women_linLyt);
        }
    }
}
