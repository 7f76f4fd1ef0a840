package com.obnono.frankross.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.utils.AppLogger;

import java.util.HashMap;
import java.util.List;

/**
 * Configurations for list:
 * 1. List item class: it can be any normal java class which implements ListItem interface
 * 2. View holder class: a extension of RecyclerView.ViewHolder - here it can be inner static class
 * 3. View type of item: class implementing ViewType interface
 * 4. In RecyclerView Adapter class: Implementing abstract method {@link BaseListAdapter#createViewTypes()}
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener itemClickListener;
    private OnPageEndListener pageEndListener;

    private List<ListItem> items;
    private HashMap<Integer, ViewType> viewTypes;

    public BaseListAdapter(@NonNull List<ListItem> dataList) {
        // The list is kept by reference, not copied; after changing it the caller must notify the
        // adapter so rows stay in step.
        items = dataList;
        // Called from this constructor, before any subclass fields are assigned, so
        // createViewTypes must not depend on them.
        List<ViewType> recyclerViewHolderTypes = createViewTypes();
        viewTypes = new HashMap<>(recyclerViewHolderTypes.size());
        // Types are keyed by getViewType; if two share a key, the later one replaces the earlier.
        for (ViewType recyclerViewHolderType : recyclerViewHolderTypes) {
            viewTypes.put(recyclerViewHolderType.getViewType(), recyclerViewHolderType);
        }
    }

    @NonNull
    protected abstract List<ViewType> createViewTypes();

    public void setItemClickListener(OnItemClickListener recyclerItemClickListener) {
        itemClickListener = recyclerItemClickListener;
    }

    public void setPageEndListener(OnPageEndListener onPageEndListener) {
        this.pageEndListener = onPageEndListener;
    }

    /**
     * Refills the list given to the constructor (the caller keeps the same reference) and redraws.
     */
    public void setData(List<ListItem> dataList) {
        items.clear();
        items.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewType recyclerViewType = viewTypes.get(viewType);
        if (recyclerViewType == null) {
            AppLogger.debug("RECYCLER", "View type not added = " + viewType);
        }
        return recyclerViewType.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fires every time the last row is bound, not just once; with 20 items, binding position
        // 19 calls onPageEnd(20), the count loaded so far.
        if (position == getItemCount() - 1 && pageEndListener != null) {
            pageEndListener.onPageEnd(position + 1);
        }
        ViewType recyclerViewType = viewTypes.get(getItemViewType(position));
        recyclerViewType.bind(holder, items.get(position), position, itemClickListener);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public interface ListItem {
        int getViewType();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view, Object data);
    }

    public interface OnPageEndListener {
        void onPageEnd(int offset);
    }

    /**
     * A view type carries its own key through ListItem.getViewType, and that key must equal the
     * one returned by the items it binds.
     */
    public interface ViewType<G extends RecyclerView.ViewHolder, T extends ListItem> extends ListItem {
        void bind(G holder, T item, int position, OnItemClickListener clickListener);

        G createViewHolder(ViewGroup parent);
    }

}
