/*
 * Turns a banner row into ViewPager pages. Each constructor copies the banners and their image
 * URLs into two index-aligned lists, and instantiateItem builds one network image per position
 * from them. Pages are added to and removed from the pager's container directly, and each page's
 * view is its own key.
 */
package com.obnono.frankross.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.obnono.frankross.R;
import com.obnono.frankross.api.model.banner.BannerData;
import com.obnono.frankross.api.model.ProductCategories;
import com.obnono.frankross.ui.customviews.ImageLoaderProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of banner images for the home and pharmacy banner rows. A tap on a page reports its
 * position and banner object (BannerData or ProductCategories.Banner) when clickable is set.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;
    private final boolean clickable;
    /**
     * Typed as Object so that both banner types fit in one list; entry i belongs with entry i of
     * imageUrls.
     */
    private final List<Object> banners = new ArrayList<>();
    private final List<String> imageUrls = new ArrayList<>();
    private BaseListAdapter.OnItemClickListener itemClickListener;

    public BannerPagerAdapter(Context context, boolean clickable, HomeAdapter.BannerItem bannerItem) {
        this.context = context;
        this.clickable = clickable;
        // A null banner list leaves both lists empty, which gives zero pages. The lists are filled
        // only in the constructors, so the count never changes afterwards.
        if (bannerItem.banners != null) {
            for (BannerData banner : bannerItem.banners) {
                banners.add(banner);
                imageUrls.add(banner.getImageUrl());
            }
        }
    }

    public BannerPagerAdapter(Context context, boolean clickable, PharmacyAdapter.BannerItem bannerItem) {
        this.context = context;
        this.clickable = clickable;
        if (bannerItem.banners != null) {
            for (ProductCategories.Banner banner : bannerItem.banners) {
                banners.add(banner);
                imageUrls.add(banner.getImageUrl());
            }
        }
    }

    /**
     * The listener is read when a page is tapped, not when it is built, so one set after the pages
     * exist still receives the taps.
     */
    public void setItemClickListener(BaseListAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        NetworkImageView imageView = new NetworkImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The placeholder shows while the image loads and stays if the load fails.
        imageView.setDefaultImageResId(R.drawable.pdp_placeholder);
        imageView.setErrorImageResId(R.drawable.pdp_placeholder);
        imageView.setImageUrl(imageUrls.get(position), ImageLoaderProvider.getInstance(context).getImageLoader());
        // Without clickable, the page gets no click handler at all; with clickable but no listener
        // set, taps do nothing.
        if (clickable) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The position captured when the page was built indexes banners, the same
                        // index that chose its image.
                        itemClickListener.onItemClick(position, view, banners.get(position));
                    }
                }
            });
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by their own view, which is what instantiateItem returns.
        return view == object;
    }
}
