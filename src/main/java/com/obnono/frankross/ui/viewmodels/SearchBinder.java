/*
 * Builds a SearchViewHolder from the prescription-upload layout and hides the upload button, the
 * "or" part, the upload text and the separator, so only the search bar stays. bind shows the
 * item's text, or the default search prompt string when that text is empty. Taps are wired on the
 * search bar only.
 */
package com.obnono.frankross.ui.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.customviews.RobotoTextView;

/**
 * Draws a SearchItem with the home search bar layout, its upload part hidden. A tap on the bar
 * reports the item; the host opens the search screen.
 */
public class SearchBinder implements BaseListAdapter.ViewType {
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, BaseListAdapter.ListItem viewModel, final int position, final BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        SearchViewHolder holder = (SearchViewHolder) viewHolder;
        final SearchItem data = (SearchItem) viewModel;
        // TextUtils.isEmpty covers both null and "", so either one shows the prompt.
        holder.titleText.setText(!TextUtils.isEmpty(data.text) ? data.text :
                holder.titleText.getContext().getString(R.string.search_medicines_and_other_products));
        if (recyclerViewClickListener != null) {
            // The listener goes on searchBar, not itemView, so taps on the row outside the bar do
            // nothing.
            holder.searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerViewClickListener.onItemClick(position, view, data);
                }
            });
        }
    }

    @Override
    public int getViewType() {
        return 306;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_uplaod_prescription, parent, false);
        return new SearchViewHolder(view);
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        public View searchBar;
        public RobotoTextView titleText;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchBar = itemView.findViewById(R.id.home_search_linLay);
            titleText = itemView.findViewById(R.id.home_search_linLay_title_tv);
            // These parts are hidden once per holder, and nothing in bind shows them again, so
            // every row of this type keeps them hidden.
            itemView.findViewById(R.id.home_upload_button_linLay).setVisibility(View.GONE);
            itemView.findViewById(R.id.home_or_linLay).setVisibility(View.GONE);
            itemView.findViewById(R.id.home_upload_text).setVisibility(View.GONE);
            itemView.findViewById(R.id.home_upload_prescription_vertical_saperator).setVisibility(View.GONE);
        }
    }
}
