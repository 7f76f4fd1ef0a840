/*
 * Feeds a home-screen ViewPager three fixed text pages, one per string resource. Each page is a
 * centred TextView added straight into the pager.
 */
package com.obnono.frankross.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnono.frankross.R;

/**
 * Pager of the home screen's fixed delivery notes, one page per string.
 */
public class DeliveryStatusAdapter extends PagerAdapter {

    /**
     * String resource ids. The page count and order come from this array, so adding a note means
     * adding its id here.
     */
    private static final int[] PAGES = {R.string.home_delivery_status_delivery,
            R.string.home_delivery_status_prescription, R.string.home_delivery_status_track};

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(container.getContext());
        // setText with an int loads the string resource. position stays below PAGES.length because
        // getCount returns that length.
        page.setText(PAGES[position]);
        page.setGravity(Gravity.CENTER);
        page.setTextColor(container.getResources().getColor(R.color.frankross_common_text_color));
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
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
