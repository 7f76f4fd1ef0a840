/*
 * Builds the rows of a navigation drawer list from a mixed list of ListItem objects: a header,
 * categories, sub-items, text-only items with a tag, and borders from BorderDelegate. Each row
 * kind pairs three classes: a data class whose getViewType returns an id, a ViewType delegate that
 * returns the same id and inflates and binds the row, and a ViewHolder that caches the row's child
 * views. The delegate's bind casts both the holder and the item to its own types, so a data object
 * and its delegate must report the same id or the cast throws ClassCastException. Clicks go to the
 * OnItemClickListener passed to bind, with the bound position and a null item.
 */
package com.obnono.frankross.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.viewmodels.BorderDelegate;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends BaseListAdapter {

    public DrawerAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // Registers one delegate per row kind; the header, category, item and tagged-item
        // delegates use the ids 111, 112, 113 and 114.
        List<ViewType> viewHolderTypes = new ArrayList<>(5);
        viewHolderTypes.add(new DrawerHeaderType());
        viewHolderTypes.add(new DrawerCategoryType());
        viewHolderTypes.add(new DrawerItemType());
        viewHolderTypes.add(new DrawerItemWithTagType());
        viewHolderTypes.add(new BorderDelegate());
        return viewHolderTypes;
    }

    /**
     * Holds the header's two text views and the two clickable areas, looked up once when the
     * holder is created so that binding skips findViewById.
     */
    public static class DrawerHeaderHolder extends RecyclerView.ViewHolder {
        public TextView headerText;
        public TextView userName;
        public LinearLayout userNameLayout;
        public LinearLayout locationLayout;

        public DrawerHeaderHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.drawer_header_text);
            userName = (TextView) itemView.findViewById(R.id.drawer_header_user_name_tv);
            userNameLayout = (LinearLayout) itemView.findViewById(R.id.drawer_header_user_name_linLyt);
            locationLayout = (LinearLayout) itemView.findViewById(R.id.drawer_location_linLay);
        }
    }

    /**
     * Header contents; both strings are passed straight to setText, so a null value shows an empty
     * text view.
     */
    public static class DrawerHeaderData implements ListItem {
        public String headerText;
        public String userName;

        @Override
        public int getViewType() {
            // Must stay equal to DrawerHeaderType.getViewType so that this item is bound by that
            // delegate.
            return 111;
        }
    }

    public static class DrawerHeaderType implements ViewType {

        @Override
        public int getViewType() {
            return 111;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener listener) {
            // Casts are safe only while the ids of DrawerHeaderData and DrawerHeaderType match.
            bindData((DrawerHeaderHolder) holder, (DrawerHeaderData) item, position, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateHolder(parent);
        }

        public DrawerHeaderHolder inflateHolder(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // attachToRoot is false so that the parent supplies layout params while the
            // RecyclerView itself adds the view.
            View view = layoutInflater.inflate(R.layout.drawer_header, parent, false);
            return new DrawerHeaderHolder(view);
        }

        public void bindData(DrawerHeaderHolder viewHolder, DrawerHeaderData drawerHeaderItem, final int position,
                             final OnItemClickListener recyclerViewClickListener) {
            viewHolder.headerText.setText(drawerHeaderItem.headerText);
            viewHolder.userName.setText(drawerHeaderItem.userName);

            // With no listener the header is display-only and neither area is made clickable.
            if (recyclerViewClickListener != null) {
                viewHolder.userNameLayout.setOnClickListener(new RecyclerView.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user-name area and the location area report the same position and a
                        // null item, so the listener can tell them apart only by the clicked view
                        // v.
                        recyclerViewClickListener.onItemClick(position, v, null);
                    }
                });
                viewHolder.locationLayout.setOnClickListener(new RecyclerView.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, null);
                    }
                });
            }
        }
    }

    /**
     * Caches the views of drawer_list_item; the item and tagged-item holders extend it and reuse
     * the same layout.
     */
    public static class DrawerCategoryHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public RobotoTextView title;
        private RobotoTextView newTagView;
        public LinearLayout padding;

        public DrawerCategoryHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.drawer_category_img);
            title = (RobotoTextView) itemView.findViewById(R.id.drawer_category_tv);
            newTagView = (RobotoTextView) itemView.findViewById(R.id.drawer_category_new_tag_tv);
            padding = (LinearLayout) itemView.findViewById(R.id.drawer_item_padding_linlay);
        }
    }

    /**
     * activeIcon and defaultIcon are drawable resource ids passed to ContextCompat.getDrawable,
     * and showTag decides whether tagText is shown.
     */
    public static class DrawerCategoryData implements ListItem {

        public int activeIcon;
        public int defaultIcon;
        public String title;
        public int backgroundColor = android.R.color.white;
        public String tagText;
        public boolean showTag = false;

        @Override
        public int getViewType() {
            return 112;
        }
    }

    public static class DrawerCategoryType implements ViewType {

        @Override
        public int getViewType() {
            return 112;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener listener) {
            bindData((DrawerCategoryHolder) holder, (DrawerCategoryData) item, position, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateHolder(parent);
        }

        public DrawerCategoryHolder inflateHolder(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.drawer_list_item, parent, false);
            return new DrawerCategoryHolder(view);
        }

        public void bindData(DrawerCategoryHolder viewHolder, DrawerCategoryData drawerCategoryItem, final int position,
                             final OnItemClickListener recyclerViewClickListener) {
            // A StateListDrawable uses the first entry whose states match the view, so pressed and
            // selected rows show activeIcon and every other row falls through to defaultIcon.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(viewHolder.icon.getContext(), drawerCategoryItem.activeIcon));
            states.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(viewHolder.icon.getContext(), drawerCategoryItem.activeIcon));
            // A negative attribute means that state must be absent, so this entry covers a view
            // that is neither pressed nor selected.
            states.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, ContextCompat.getDrawable(viewHolder.icon.getContext(), drawerCategoryItem.defaultIcon));
            viewHolder.icon.setImageDrawable(states);
            viewHolder.title.setText(drawerCategoryItem.title);
            viewHolder.newTagView.setText(drawerCategoryItem.tagText);
            // The tag text is always set, but it is shown only when showTag is true; for example,
            // showTag false with tagText set leaves the view GONE.
            viewHolder.newTagView.setVisibility(drawerCategoryItem.showTag == false ? View.GONE : View.VISIBLE);
            if (recyclerViewClickListener != null) {
                // The listener goes on the padding layout rather than on itemView, so only that
                // area answers taps.
                viewHolder.padding.setOnClickListener(new RecyclerView.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, null);
                    }
                });
            }
        }
    }

    /**
     * Inflates the category layout and restyles it in code, with 12 sp title text, a dark grey
     * background and padding values 24, 12, 16, 12 passed to AnalyticsUtils.setPadding.
     */
    public static class DrawerItemHolder extends DrawerCategoryHolder {
        public LinearLayout background;

        public DrawerItemHolder(View itemView) {
            super(itemView);
            background = (LinearLayout) itemView.findViewById(R.id.drawer_item_background_linlay);
            title.setTextSize(12.0f);
            background.setBackgroundColor(itemView.getResources().getColor(R.color.background_darker_grey));
            AnalyticsUtils.setPadding(padding, itemView.getContext(), 24.0f, 12.0f, 16.0f, 12.0f);
        }
    }

    /**
     * Has the same fields as a category and changes only the id to 113, so DrawerItemType binds it
     * into the restyled holder.
     */
    public static class DrawerItemData extends DrawerCategoryData {

        @Override
        public int getViewType() {
            return 113;
        }
    }

    public static class DrawerItemType implements ViewType {

        @Override
        public int getViewType() {
            return 113;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener listener) {
            bindData((DrawerItemHolder) holder, (DrawerItemData) item, position, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateHolder(parent);
        }

        public DrawerItemHolder inflateHolder(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.drawer_list_item, parent, false);
            return new DrawerItemHolder(view);
        }

        public void bindData(DrawerItemHolder viewHolder, DrawerItemData drawerItem, final int position,
                             final OnItemClickListener recyclerViewClickListener) {
            // Builds the same pressed and selected icon states as DrawerCategoryType, and unlike
            // that type it does not touch the tag view.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(viewHolder.icon.getContext(), drawerItem.activeIcon));
            states.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(viewHolder.icon.getContext(), drawerItem.activeIcon));
            states.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, ContextCompat.getDrawable(viewHolder.icon.getContext(), drawerItem.defaultIcon));
            viewHolder.icon.setImageDrawable(states);
            viewHolder.title.setText(drawerItem.title);
            if (recyclerViewClickListener != null) {
                viewHolder.padding.setOnClickListener(new RecyclerView.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, null);
                    }
                });
            }
        }
    }

    /**
     * The parent constructors run first, so the values set here replace theirs: the title goes
     * from 12 sp to 15 sp, padding becomes 24, 10, 16, 10, the background becomes white and the
     * icon is hidden.
     */
    public static class DrawerItemWithTagHolder extends DrawerItemHolder {
        private final RobotoTextView tagView;

        public DrawerItemWithTagHolder(View itemView) {
            super(itemView);
            icon.setVisibility(View.GONE);
            title.setTextSize(15.0f);
            AnalyticsUtils.setPadding(padding, itemView.getContext(), 24.0f, 10.0f, 16.0f, 10.0f);
            title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            background.setBackgroundColor(itemView.getResources().getColor(R.color.white_background));
            // Refers to the same view id as newTagView in DrawerCategoryHolder, and keeps its own
            // reference because that field is private to the parent class.
            tagView = (RobotoTextView) itemView.findViewById(R.id.drawer_category_new_tag_tv);

        }
    }

    /**
     * Stands apart from DrawerCategoryData and carries no icon ids, since this row hides its icon.
     */
    public static class DrawerItemWithTagData implements ListItem {

        public String title;
        public String newTagText;
        public boolean showNewTag = false;

        @Override
        public int getViewType() {
            return 114;
        }
    }

    public static class DrawerItemWithTagType implements ViewType {

        @Override
        public int getViewType() {
            return 114;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener listener) {
            bindData((DrawerItemWithTagHolder) holder, (DrawerItemWithTagData) item, position, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateHolder(parent);
        }

        public DrawerItemWithTagHolder inflateHolder(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.drawer_list_item, parent, false);
            return new DrawerItemWithTagHolder(view);
        }

        public void bindData(DrawerItemWithTagHolder viewHolder, DrawerItemWithTagData drawerItem, final int position,
                             final OnItemClickListener recyclerViewClickListener) {
            viewHolder.title.setText(drawerItem.title);
            viewHolder.tagView.setText(drawerItem.newTagText);
            // As with categories, the text is always set and the tag is shown only when showNewTag
            // is true.
            viewHolder.tagView.setVisibility(drawerItem.showNewTag == false ? View.GONE : View.VISIBLE);
            if (recyclerViewClickListener != null) {
                viewHolder.padding.setOnClickListener(new RecyclerView.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, null);
                    }
                });
            }
        }
    }
}
