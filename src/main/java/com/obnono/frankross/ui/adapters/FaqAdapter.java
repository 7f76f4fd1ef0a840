/*
 * Binds the FAQ home list on top of BaseListAdapter. createViewTypes registers one binder per row
 * kind, and both binders inflate the same row layout into FaqRowHolder. They differ only in what
 * they show and in the state they give the answer text and arrow icon. Tap handling is shared
 * through setClickListener, which hands the bound position and item to the adapter's listener.
 */
package com.obnono.frankross.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The FAQ home list: help topic rows (71), which open their topic, and top question rows (72),
 * which show their answer while expanded. A tap on either row is reported with the item.
 */
public class FaqAdapter extends BaseListAdapter {

    public FaqAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @Override
    @NonNull
    protected List<ViewType> createViewTypes() {
        // Each binder's bind casts the item to its own item class, so a binder's number and its
        // item's number, 71 or 72, have to agree.
        List<ViewType> viewTypes = new ArrayList<>(2);
        viewTypes.add(new HelpTopicBinder());
        viewTypes.add(new TopQueryBinder());
        return viewTypes;
    }

    private static class HelpTopicBinder implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, final OnItemClickListener clickListener) {
            final FaqRowHolder viewHolder = (FaqRowHolder) holder;
            final HelpTopicItem data = (HelpTopicItem) item;
            viewHolder.titleText.setText(data.title);
            // Set on every bind because recycled holders keep the previous row's state. A topic
            // row never shows an answer, and its icon is turned to -90 degrees.
            viewHolder.answerText.setVisibility(View.GONE);
            viewHolder.expandIcon.setRotation(-90.0f);
            setClickListener(viewHolder, data, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return new FaqRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_home_list_item, parent, false));
        }

        @Override
        public int getViewType() {
            return 71;
        }
    }

    private static class TopQueryBinder implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, final OnItemClickListener clickListener) {
            final FaqRowHolder viewHolder = (FaqRowHolder) holder;
            final TopQueryItem data = (TopQueryItem) item;
            viewHolder.titleText.setText(data.question);
            viewHolder.answerText.setText(data.answer);
            // Only expanded decides this, and nothing in the adapter changes it. A tap handler has
            // to change expanded and have the row rebound for the answer to open or close.
            viewHolder.answerText.setVisibility(data.expanded ? View.VISIBLE : View.GONE);
            viewHolder.expandIcon.setRotation(data.expanded ? 180.0f : 0.0f);
            setClickListener(viewHolder, data, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return new FaqRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_home_list_item, parent, false));
        }

        @Override
        public int getViewType() {
            return 72;
        }
    }

    /**
     * Without a listener no click handler is set. The position and item in the handler are the
     * ones from this bind.
     */
    private static void setClickListener(FaqRowHolder viewHolder, final ListItem data, final int position, final OnItemClickListener clickListener) {
        if (clickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(position, v, data);
                }
            });
        }
    }

    private static class FaqRowHolder extends RecyclerView.ViewHolder {
        private RobotoTextView titleText;
        private RobotoTextView answerText;
        private ImageView expandIcon;

        FaqRowHolder(View itemView) {
            super(itemView);
            titleText = (RobotoTextView) itemView.findViewById(R.id.faq_home_item_title_tv);
            answerText = (RobotoTextView) itemView.findViewById(R.id.faq_home_item_answer_tv);
            expandIcon = (ImageView) itemView.findViewById(R.id.faq_home_item_expand_iv);
        }
    }

    /**
     * A help topic; a tap opens its questions.
     */
    public static class HelpTopicItem implements ListItem {
        /**
         * Not shown in the row; it reaches the click listener along with the item.
         */
        public long id;
        public String title;

        @Override
        public int getViewType() {
            return 71;
        }
    }

    /**
     * A frequently asked question; its answer shows while expanded.
     */
    public static class TopQueryItem implements ListItem {
        /**
         * Defaults to false, so a question starts collapsed.
         */
        public boolean expanded;
        public String question;
        public String answer;

        @Override
        public int getViewType() {
            return 72;
        }
    }
}
