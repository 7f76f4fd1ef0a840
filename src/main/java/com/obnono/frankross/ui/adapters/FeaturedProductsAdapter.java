/*
 * Turns a RecyclerView adapter into ViewPager pages. For each position it asks the wrapped
 * HomeFeaturedAdapter for a holder of that position's view type, binds it, adds the holder's root
 * view to the container and returns that view as the page key. isViewFromObject and destroyItem
 * both rely on the key being the very view that was added.
 */
package com.obnono.frankross.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager of featured products, one page per item. Pages are drawn by HomeFeaturedAdapter's view
 * types (HomeFeaturedProductData cards and HomeSectionItem tiles); taps go to the listener set
 * here.
 */
public class FeaturedProductsAdapter extends PagerAdapter {

    private final HomeFeaturedAdapter pageAdapter;

    public FeaturedProductsAdapter(List<BaseListAdapter.ListItem> items) {
        pageAdapter = new HomeFeaturedAdapter(items);
    }

    public void setItemClickListener(BaseListAdapter.OnItemClickListener itemClickListener) {
        pageAdapter.setItemClickListener(itemClickListener);
    }

    @Override
    public int getCount() {
        return pageAdapter.getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new holder is built for every page and none is kept or reused, so a destroyed page is
        // inflated and bound again when it comes back.
        RecyclerView.ViewHolder holder = pageAdapter.onCreateViewHolder(container, pageAdapter.getItemViewType(position));
        pageAdapter.onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
