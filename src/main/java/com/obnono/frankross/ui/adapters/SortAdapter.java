/*
 * Shows a list of sort choices in which each row is either a toggle option or a reset entry, both
 * inflated from the same sort_products_list_item layout with an indicator image and a title. On
 * every bind, a row's selected flag decides its indicator image and title color. Tapping a toggle
 * row flips the flag on its item, repaints that row at once and then reports the tap. Tapping a
 * reset row sets its flag to true and reports the tap without repainting.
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

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseListAdapter {
    public SortAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @Override
    @NonNull
    protected List<ViewType> createViewTypes() {
        // The capacity of 2 equals the two binders added: reset rows (type 21) and toggle rows
        // (type 23).
        List<ViewType> viewDataBinderList = new ArrayList<>(2);
        viewDataBinderList.add(new ResetSortBinder());
        viewDataBinderList.add(new ToggleSortBinder());
        return viewDataBinderList;
    }

    /**
     * Handles type 23, the same number ToggleSortItem returns. bind casts without checking, so
     * items reporting 23 must be ToggleSortItem instances.
     */
    private static class ToggleSortBinder implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener recyclerViewClickListener) {
            bindSortItem((SortOptionHolder) holder, (ToggleSortItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateHolder(parent);
        }

        @Override
        public int getViewType() {
            return 23;
        }

        public SortOptionHolder inflateHolder(ViewGroup parent) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_products_list_item, parent, false);
            return new SortOptionHolder(view, parent.getContext());
        }


        public void bindSortItem(final SortOptionHolder viewHolder, final ToggleSortItem data, final int position, final OnItemClickListener recyclerViewClickListener) {

            viewHolder.titleView.setText(data.title);
            // When selected, the select image is shown. Otherwise the appcompat list divider
            // drawable fills the indicator slot.
            viewHolder.indicatorView.setImageResource(data.selected ? R.mipmap.select : R.drawable.abc_list_divider_mtrl_alpha);

            Context context = viewHolder.titleView.getContext();
            viewHolder.titleView.setTextColor(data.selected ? context.getResources().getColor(R.color.pharmacy_sort_selected_text_color):
                    context.getResources().getColor(R.color.pharmacy_dash_board_text_color));
            // With a null listener, the row gets no click handler, and tapping it neither flips
            // the flag nor repaints the row.
            if(recyclerViewClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flip the selection and refresh the indicator and text color in place
                        data.selected = !data.selected;
                        viewHolder.indicatorView.setImageResource(data.selected ? R.mipmap.select : R.drawable.abc_list_divider_mtrl_alpha);
                        Context context = viewHolder.titleView.getContext();
                        viewHolder.titleView.setTextColor(data.selected ? context.getResources().getColor(R.color.pharmacy_sort_selected_text_color):
                                context.getResources().getColor(R.color.pharmacy_dash_board_text_color));

                        // The flag is already flipped when the listener runs, so it sees the new
                        // state. For example, a row that was unselected arrives with selected
                        // true.
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }
    }

    /**
     * Sets the unselected color and an 18sp title size when the holder is created. bind then
     * overrides the color from the item's flag.
     */
    private static class SortOptionHolder extends RecyclerView.ViewHolder {
        private ImageView indicatorView;
        private RobotoTextView titleView;
        private LinearLayout containerView;

        public SortOptionHolder(View itemView, Context context) {
            super(itemView);
            indicatorView = (ImageView) itemView.findViewById(R.id.sort_indicator_iv);
            titleView = (RobotoTextView) itemView.findViewById(R.id.sort_by_text_tv);
            containerView = (LinearLayout) itemView.findViewById(R.id.sort_products_linLyt);
            titleView.setTextColor(context.getResources().getColor(R.color.pharmacy_dash_board_text_color));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
    }

    /**
     * selected starts false, so a new option binds with the divider indicator and the unselected
     * text color until it is tapped.
     */
    public static class ToggleSortItem implements ListItem {

        public String title;
        public int count;
        public boolean selected = false;

        @Override
        public int getViewType() {
            return 23;
        }
    }

    /**
     * Handles type 21. It inflates the same layout as the toggle rows, so reset and toggle entries
     * look alike apart from their text and flag.
     */
    private static class ResetSortBinder implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener recyclerViewClickListener) {
            bindResetItem((ResetSortHolder) holder, (ResetSortItem) item, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateHolder(parent);
        }

        @Override
        public int getViewType() {
            return 21;
        }

        public ResetSortHolder inflateHolder(ViewGroup parent) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_products_list_item, parent, false);
            return new ResetSortHolder(view, parent.getContext());
        }

        /**
         * The reset item's text goes into the title view, and its flag picks the indicator and
         * color exactly as for toggle rows.
         */
        public void bindResetItem(final ResetSortHolder viewHolder, final ResetSortItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.titleView.setText(data.text);
            viewHolder.indicatorView.setImageResource(data.selected ? R.mipmap.select : R.drawable.abc_list_divider_mtrl_alpha);

            Context context = viewHolder.titleView.getContext();
            viewHolder.titleView.setTextColor(data.selected ? context.getResources().getColor(R.color.pharmacy_sort_selected_text_color):
                    context.getResources().getColor(R.color.pharmacy_dash_board_text_color));

            if(recyclerViewClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A reset entry is always marked selected on click
                        data.selected = true;
                        // Unlike toggle rows, the views are not repainted here. The indicator and
                        // color follow the flag the next time bindResetItem runs for this item.
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }
    }

    private static class ResetSortHolder extends RecyclerView.ViewHolder {
        private ImageView indicatorView;
        private RobotoTextView titleView;
        private LinearLayout containerView;

        /**
         * Looks up the same ids from the same layout as SortOptionHolder and applies the same
         * default color and 18sp size.
         */
        public ResetSortHolder(View itemView, Context context) {
            super(itemView);
            indicatorView = (ImageView) itemView.findViewById(R.id.sort_indicator_iv);
            titleView = (RobotoTextView) itemView.findViewById(R.id.sort_by_text_tv);
            containerView = (LinearLayout) itemView.findViewById(R.id.sort_products_linLyt);
            titleView.setTextColor(context.getResources().getColor(R.color.pharmacy_dash_board_text_color));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
    }

    /**
     * selected starts false and becomes true only through a click on the row.
     */
    public static class ResetSortItem implements ListItem {

        public String text;
        public boolean selected = false;

        @Override
        public int getViewType() {
            return 21;
        }
    }
}
