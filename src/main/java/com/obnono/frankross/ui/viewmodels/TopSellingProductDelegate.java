/*
 * Binds a top-selling product card. createViewHolder inflates the card into a
 * TopSellingProductViewHolder, and bind casts the generic holder and item and hands them to
 * bindProduct. bindProduct sets text, image, prices and the visibility of the cashback, discount
 * and add-to-cart views on every call, so a recycled holder reflects the new item. It then wires
 * taps back to the adapter's listener. View type 1 matches TopSellingProductItem's.
 */
package com.obnono.frankross.ui.viewmodels;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.customviews.ImageLoaderProvider;
import com.obnono.frankross.utils.AnalyticsUtils;

public class TopSellingProductDelegate implements BaseListAdapter.ViewType {
    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, BaseListAdapter.ListItem viewModel, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        bindProduct((TopSellingProductViewHolder) viewHolder, (TopSellingProductItem) viewModel, position, recyclerViewClickListener);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public TopSellingProductViewHolder createHolder(ViewGroup parent) {
        View  topSellingProductView = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_selling_product_list_item, parent, false);
        TopSellingProductViewHolder viewHolder = new TopSellingProductViewHolder(topSellingProductView);
        return viewHolder;
    }


    public void bindProduct(TopSellingProductViewHolder viewHolder, TopSellingProductItem data, int position, BaseListAdapter.OnItemClickListener recyclerViewClickListener) {
        Context context = viewHolder.title.getContext();
        viewHolder.title.setText(data.title);
        viewHolder.brand.setText(data.brand);
        // The fade-in is loaded and started on every bind, so the icon fades in again each time a
        // holder is reused.
        Animation anim = AnimationUtils.loadAnimation(viewHolder.icon.getContext(), R.anim.fade_in);
        viewHolder.icon.startAnimation(anim);
        // The shared image loader from ImageLoaderProvider fetches the URL, and the holder's
        // default and error images cover loading and failure.
        viewHolder.icon.setImageUrl(data.imageUrl, ImageLoaderProvider.getInstance(viewHolder.icon.getContext()).getImageLoader());
        viewHolder.offerPrice.setText(AnalyticsUtils.formatAmount(viewHolder.offerPrice.getContext(), "",AnalyticsUtils.formatAmount(data.offerPrice)));
        // showAddToCart decides only visibility. addToCartEnabled sets enabled, clickable and the
        // text colour together, using common_header_text_color instead of
        // frankross_common_text_color when it is false.
        viewHolder.addToCartText.setVisibility(data.showAddToCart ? View.VISIBLE : View.GONE);
        viewHolder.addToCartText.setEnabled(data.addToCartEnabled);
        viewHolder.addToCartText.setClickable(data.addToCartEnabled);
        viewHolder.addToCartText.setTextColor(data.addToCartEnabled ? context.getResources().getColor(R.color.frankross_common_text_color) : context.getResources().getColor(R.color.common_header_text_color));
        if(data.showCashback){
            // The cashback text is written only when the layout is shown.
            viewHolder.cashbackLayout.setVisibility(View.VISIBLE);
            viewHolder.cashbackText.setText(data.cashbackMessage);
        }
        else
            viewHolder.cashbackLayout.setVisibility(View.GONE);
        // Exact float compare: any nonzero value, negative included, shows the badge as
        // formatAmount's text plus "% off".
        if(data.discountPercent == 0) {
            // With no discount, both the struck-through MRP and the offer badge are hidden,
            // leaving only offerPrice.
            viewHolder.offerText.setVisibility(View.GONE);
            viewHolder.price.setVisibility(View.GONE);
        }
        else {
            viewHolder.offerText.setVisibility(View.VISIBLE);
            viewHolder.price.setVisibility(View.VISIBLE);
            viewHolder.offerText.setText(AnalyticsUtils.formatAmount(data.discountPercent)+"% off");
            // The price field holds the MRP, shown beside offerPrice only when a discount exists.
            viewHolder.price.setText(AnalyticsUtils.formatAmount(viewHolder.offerPrice.getContext(), "",AnalyticsUtils.formatAmount(data.price)));
        }
        // Taps are wired only when a listener is given. The row and the add-to-cart text report
        // the same position and item, so the listener tells them apart by the view argument.
        if (recyclerViewClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position and data are the values captured when this bind ran.
                    recyclerViewClickListener.onItemClick(position, view, data);
                }
            });
            viewHolder.addToCartText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerViewClickListener.onItemClick(position, view, data);
                }
            });
        }
    }





}
