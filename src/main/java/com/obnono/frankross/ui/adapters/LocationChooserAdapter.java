/*
 * Supplies a location picker list with three row kinds: a header (type 141), location rows (type
 * 142) and a footer (type 143). Each binder's type number matches the item class it draws. The
 * header and footer are fixed layouts whose bind does nothing. Location rows show a name and a
 * radio icon chosen by the selected flag, and report taps through the click listener.
 */
package com.obnono.frankross.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnono.frankross.R;

import java.util.ArrayList;
import java.util.List;

public class LocationChooserAdapter extends BaseListAdapter {

    public LocationChooserAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        ArrayList<ViewType> viewDataBinderTypes = new ArrayList<>(3);
        viewDataBinderTypes.add(new LocationHeaderBinder());
        viewDataBinderTypes.add(new LocationItemBinder());
        viewDataBinderTypes.add(new FooterBinder());
        return viewDataBinderTypes;
    }

    /**
     * Being typed on FooterItem lets bind take the item without a cast. An anonymous subclass is
     * used because RecyclerView.ViewHolder is abstract.
     */
    private static class FooterBinder implements ViewType<RecyclerView.ViewHolder, FooterItem> {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_chooser_footer, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * Nothing to fill in, since the footer layout is static.
         */
        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, FooterItem data, int position, OnItemClickListener li) {

        }

        @Override
        public int getViewType() {
            // Must match FooterItem.getViewType.
            return 143;
        }
    }

    public static class FooterItem implements ListItem {
        @Override
        public int getViewType() {
            return 143;
        }
    }

    /**
     * This is a raw ViewType, so bind casts both the holder and the item itself.
     */
    private static class LocationItemBinder implements ViewType {


        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int pos, OnItemClickListener listener) {
            bindLocationItem((LocationViewHolder) holder, (LocationItem) item, pos, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return createLocationViewHolder(parent);
        }

        public LocationViewHolder createLocationViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_chooser_list_item, parent, false);
            return new LocationViewHolder(view);
        }

        /**
         * The radio icon shows the selected image when selected is true and the unselected image
         * when it is false. The click handler is always attached and checks the listener only when
         * tapped, so a null listener makes taps do nothing. Position and item are captured at bind
         * time.
         */
        public void bindLocationItem(LocationViewHolder viewHolder, final LocationItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.nameText.setText(data.name);
            viewHolder.radioIcon.setImageResource(data.selected ? R.mipmap.radiobutton : R.mipmap.radiobutton_unselect);
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (recyclerViewClickListener != null) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                }
            });
        }

        @Override
        public int getViewType() {
            return 142;
        }
    }

    /**
     * The views are looked up once per inflated row, so binding only sets their content.
     */
    private static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView radioIcon;
        private LinearLayout itemLayout;

        public LocationViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.location_name_tv);
            radioIcon = (ImageView)itemView.findViewById(R.id.location_chooser_iv);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.location_list_item_linlay);
        }
    }

    /**
     * name and selected drive what the row shows.
     */
    public static class LocationItem implements ListItem {

        public String name;
        public boolean selected;
        public int index;

        @Override
        public int getViewType() {
            return 142;
        }
    }

    /**
     * Typed on LocationHeaderItem like the footer. It uses an anonymous holder because
     * RecyclerView.ViewHolder is abstract.
     */
    private static class LocationHeaderBinder implements ViewType<RecyclerView.ViewHolder,LocationHeaderItem> {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_chooser_header, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, LocationHeaderItem data, int position, OnItemClickListener li) {

        }

        @Override
        public int getViewType() {
            // Must match LocationHeaderItem.getViewType.
            return 141;
        }
    }

    public static class LocationHeaderItem implements ListItem {
        @Override
        public int getViewType() {
            return 141;
        }
    }
}
