/*
 * Renders product variants as radio-style rows, one per VariantItem, through a single view type
 * keyed by 50. Binding sets the name and then, from the item's VariantState, picks the radio icon,
 * whether the row is enabled and clickable, and the text color. Selected and unselected rows
 * differ only in the icon, while not-available rows hide it, are disabled and use a different
 * color. Taps on the row go to the click listener with the position and the VariantItem.
 */
package com.obnono.frankross.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class VariantSelectionAdapter extends BaseListAdapter {

    public VariantSelectionAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        List<ViewType> viewHolderTypes = new ArrayList<>(1);
        viewHolderTypes.add(new VariantViewType());
        return viewHolderTypes;
    }

    private class VariantViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindItem((VariantViewHolder) holder, (VariantItem) item, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createView(parent);
        }

        @Override
        public int getViewType() {
            // Must match VariantItem.getViewType so the base adapter's lookup for each position
            // finds this view type.
            return 50;
        }

        public VariantViewHolder createView(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.variant_selection_view, parent, false);
            return new VariantViewHolder(view);
        }

        public void bindItem(VariantViewHolder viewHolder, final VariantItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.nameTv.setText(data.name);
            // The context comes from the holder's own view and is used only to load the color
            // state lists below.
            Context context = viewHolder.nameTv.getContext();
            // Every case sets visibility, enabled, clickable and text color because the holder may
            // be reused from a row in another state; otherwise a holder last bound as
            // NOT_AVAILABLE would leave a later selected row disabled and hidden.
            switch (data.state) {
                case SELECTED:
                    viewHolder.chooserIv.setImageResource(R.mipmap.radiobutton);
                    viewHolder.chooserIv.setVisibility(View.VISIBLE);
                    viewHolder.layout.setEnabled(true);
                    viewHolder.layout.setClickable(true);
                    viewHolder.nameTv.setTextColor(context.getResources().getColorStateList(R.color.frankross_common_text_color));
                    break;
                case UNSELECTED:
                    viewHolder.chooserIv.setImageResource(R.mipmap.radiobutton_unselect);
                    viewHolder.chooserIv.setVisibility(View.VISIBLE);
                    viewHolder.layout.setEnabled(true);
                    viewHolder.layout.setClickable(true);
                    viewHolder.nameTv.setTextColor(context.getResources().getColorStateList(R.color.frankross_common_text_color));
                    break;
                case NOT_AVAILABLE:
                    // INVISIBLE rather than GONE keeps the icon's space in the layout.
                    viewHolder.chooserIv.setVisibility(View.INVISIBLE);
                    // Disabling is what stops taps here: the setOnClickListener call below makes
                    // the layout clickable again, but a disabled view does not perform clicks.
                    viewHolder.layout.setEnabled(false);
                    viewHolder.layout.setClickable(false);
                    viewHolder.nameTv.setTextColor(context.getResources().getColorStateList(R.color.common_header_text_color));
                    break;
            }

            if (recyclerViewClickListener != null) {
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });
            }
        }

    }

    public enum VariantState {
        SELECTED, UNSELECTED, NOT_AVAILABLE
    }

    public static class VariantItem implements ListItem {
        public String name = "";
        /**
         * A newly created item therefore binds with the unselected icon and an enabled row unless
         * the caller changes it.
         */
        public VariantState state = VariantState.UNSELECTED;

        @Override
        public int getViewType() {
            return 50;
        }
    }

    /**
     * Finds the layout, name and icon views once at inflation, so bindItem only updates them.
     */
    public static class VariantViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private RobotoTextView nameTv;
        private ImageView chooserIv;

        public VariantViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.variant_selection_linLay);
            nameTv = (RobotoTextView) view.findViewById(R.id.variant_name_tv);
            chooserIv = (ImageView) view.findViewById(R.id.variant_chooser_iv);
        }
    }

}
