/*
 * Turns a list of search-screen items into RecyclerView rows by pairing each item's view type
 * number with a ViewType that inflates and binds the row. The base adapter is given five view
 * types. Two share the product row layout and binder; three share a text-row binder but each
 * inflates its own layout. An item class and the ViewType that draws it must return the same
 * number. Taps go to the listener with the bound position and the item itself.
 */
package com.obnono.frankross.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the search screen: recent searches or live suggestions (medicines 93, other products 94),
 * their section headers and the "clear history" row (96). Product and clear rows report taps.
 */
public class SearchSuggestionAdapter extends BaseListAdapter {

    public SearchSuggestionAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // Each number registered here must match a getViewType of an item class below. 95 and 97
        // use the same header layout and differ only in which item class produces them.
        List<ViewType> viewTypes = new ArrayList<>(5);
        viewTypes.add(new ProductViewType(93));
        viewTypes.add(new ProductViewType(94));
        viewTypes.add(new HeaderViewType(95, R.layout.search_suggestion_header));
        viewTypes.add(new HeaderViewType(97, R.layout.search_suggestion_header));
        viewTypes.add(new HeaderViewType(96, R.layout.search_suggestion_clear_history));
        return viewTypes;
    }

    /**
     * A medicine: name, maker and pack size, and price.
     */
    public static class PharmaItem implements ListItem {
        public long variantId;
        public boolean isPharma = true;
        /**
         * The strings default to "" rather than null, so the TextUtils.isEmpty checks in bind see
         * an unset field as empty.
         */
        public String name = "";
        public String description = "";
        public String packSize = "";
        public double price;
        public String manufacturer = "";

        @Override
        public int getViewType() {
            return 93;
        }
    }

    /**
     * Any other product: display name, pack size and price.
     */
    public static class NonPharmaItem implements ListItem {
        public long variantId;
        public boolean isPharma = false;
        public String name = "";
        public String description = "";
        public String displayName = "";
        public String packSize = "";
        public double price;

        @Override
        public int getViewType() {
            return 94;
        }
    }

    /**
     * A text row; the subclasses differ only in view type.
     */
    public abstract static class TextItem implements ListItem {
        /**
         * HeaderViewType.bind shows this text as it is, for all three subclasses.
         */
        public String text;

        TextItem(String text) {
            this.text = text;
        }
    }

    public static class RecentSearchHeader extends TextItem {
        public RecentSearchHeader(String text) {
            super(text);
        }

        @Override
        public int getViewType() {
            return 95;
        }
    }

    public static class NonPharmaHeader extends TextItem {
        public NonPharmaHeader(String text) {
            super(text);
        }

        @Override
        public int getViewType() {
            return 97;
        }
    }

    public static class ClearHistoryHeader extends TextItem {
        public ClearHistoryHeader(String text) {
            super(text);
        }

        @Override
        public int getViewType() {
            return 96;
        }
    }

    /**
     * One instance serves 93 (PharmaItem) and one serves 94 (NonPharmaItem). Both use the same row
     * layout and this bind, which tells the two apart by class.
     */
    private static class ProductViewType implements ViewType {
        private final int viewType;

        ProductViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getViewType() {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_suggestion_item, parent, false);
            return new ProductViewHolder(view);
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, final ListItem item, final int position, final OnItemClickListener listener) {
            // The holder is expected to come from this type's createViewHolder, so it is a
            // ProductViewHolder.
            ProductViewHolder viewHolder = (ProductViewHolder) holder;
            String title;
            String subtitle;
            String packSize;
            double price;
            // Any item that is not a PharmaItem is cast to NonPharmaItem. Only these two classes
            // may return 93 or 94; any other class would throw ClassCastException here.
            if (item instanceof PharmaItem) {
                PharmaItem pharmaItem = (PharmaItem) item;
                title = pharmaItem.name;
                subtitle = pharmaItem.manufacturer;
                packSize = pharmaItem.packSize;
                price = pharmaItem.price;
            } else {
                NonPharmaItem nonPharmaItem = (NonPharmaItem) item;
                // An empty display name falls back to the plain name.
                title = TextUtils.isEmpty(nonPharmaItem.displayName) ? nonPharmaItem.name : nonPharmaItem.displayName;
                subtitle = nonPharmaItem.description;
                packSize = nonPharmaItem.packSize;
                price = nonPharmaItem.price;
            }
            viewHolder.nameText.setText(title);
            // Joins subtitle and pack size. For example, "Cipla" and "10 tablets" give "Cipla | 10
            // tablets". An empty pack size gives "Cipla", an empty subtitle gives "10 tablets",
            // and both empty give "".
            viewHolder.detailText.setText(TextUtils.isEmpty(packSize) ? subtitle
                    : TextUtils.isEmpty(subtitle) ? packSize : subtitle + " | " + packSize);
            // A price of zero or below hides the price view; its text is still set below.
            viewHolder.priceText.setVisibility(price > 0 ? View.VISIBLE : View.GONE);
            viewHolder.priceText.setText(AnalyticsUtils.formatAmount(viewHolder.priceText.getContext(), "", AnalyticsUtils.formatAmount(price)));
            if (listener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured when the row was bound, along with the
                        // item object.
                        listener.onItemClick(position, v, item);
                    }
                });
            }
        }
    }

    private static class HeaderViewType implements ViewType {
        private final int viewType;
        private final int layoutId;

        HeaderViewType(int viewType, int layoutId) {
            this.viewType = viewType;
            this.layoutId = layoutId;
        }

        @Override
        public int getViewType() {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new HeaderViewHolder(view);
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, final ListItem item, final int position, final OnItemClickListener listener) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // Items of types 95, 96 and 97 must extend TextItem, or this cast throws.
            viewHolder.titleText.setText(((TextItem) item).text);
            // Only the clear-history row is tappable.
            if (listener != null && viewType == 96) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position, v, item);
                    }
                });
            }
        }
    }

    /**
     * Looks the three text views up once per inflated row, so bind only sets text.
     */
    private static class ProductViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView nameText;
        private RobotoTextView detailText;
        private RobotoTextView priceText;

        ProductViewHolder(View itemView) {
            super(itemView);
            nameText = (RobotoTextView) itemView.findViewById(R.id.search_suggestion_name_tv);
            detailText = (RobotoTextView) itemView.findViewById(R.id.search_suggestion_detail_tv);
            priceText = (RobotoTextView) itemView.findViewById(R.id.search_suggestion_price_tv);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView titleText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (RobotoTextView) itemView.findViewById(R.id.search_suggestion_header_tv);
        }
    }
}
