/*
 * Makes one NetworkImageView per URL and loads it through the shared image loader from
 * ImageLoaderProvider, showing the same placeholder while loading and when loading fails. The
 * returned view is both the page and its key, so destroyItem removes it directly and
 * isViewFromObject compares by identity.
 */
package com.obnono.frankross.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.ImageLoaderProvider;

import java.util.List;

/**
 * Pager of images, one page per URL (product images, offers, prescription pages).
 */
public class OffersPagerAdapter extends PagerAdapter {

    private List<String> imageUrls;

    public OffersPagerAdapter(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager never asks instantiateItem for a position
        // from a null list.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NetworkImageView imageView = new NetworkImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setDefaultImageResId(R.drawable.pdp_placeholder);
        imageView.setErrorImageResId(R.drawable.pdp_placeholder);
        imageView.setImageUrl(imageUrls.get(position), ImageLoaderProvider.getInstance(container.getContext()).getImageLoader());
        // MATCH_PARENT in both directions makes each image fill the page, and FIT_CENTER scales
        // the picture inside it.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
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
