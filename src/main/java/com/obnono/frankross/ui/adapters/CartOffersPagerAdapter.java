/*
 * Shows the cart's promotions in a pager. Each page is built in code as a centred vertical layout
 * with the offer's name above its description.
 */
package com.obnono.frankross.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.CartResponse;

import java.util.List;

/**
 * Pager of the cart's offers, one page per promotion showing its name and description.
 */
public class CartOffersPagerAdapter extends PagerAdapter {

    /**
     * Kept as passed, not copied, so the pager sees later changes to the list only after the
     * adapter is notified.
     */
    private List<CartResponse.PromotionInfo> offers;

    public CartOffersPagerAdapter(List<CartResponse.PromotionInfo> offers) {
        this.offers = offers;
    }

    @Override
    public int getCount() {
        // A null list counts as no offers, so instantiateItem is never asked for a page.
        return offers == null ? 0 : offers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CartResponse.PromotionInfo offer = offers.get(position);
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        // 16dp in pixels: at density 2.0 this is 32 and at 1.5 it is 24; the cast drops any
        // fraction.
        int padding = (int) (16 * container.getResources().getDisplayMetrics().density);
        page.setPadding(padding, padding, padding, padding);

        TextView name = new TextView(container.getContext());
        name.setText(offer.getName());
        name.setTextColor(container.getResources().getColor(R.color.frankross_common_text_color));
        name.setGravity(Gravity.CENTER);
        page.addView(name);

        TextView description = new TextView(container.getContext());
        description.setText(offer.getDescription());
        description.setTextColor(container.getResources().getColor(R.color.black_text_color));
        description.setGravity(Gravity.CENTER);
        page.addView(description);

        // The page fills the pager and is returned, so isViewFromObject can match it and
        // destroyItem can remove it.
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
