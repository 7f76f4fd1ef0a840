/*
 * Carries the values for one order-history summary row; view type 62 routes it to
 * OrderHistorySummaryDelegate.
 */
package com.obnono.frankross.ui.viewmodels;

import com.obnono.frankross.ui.adapters.BaseListAdapter;

public class OrderHistorySummaryItem implements BaseListAdapter.ListItem {

    public double price = 0;
    public String title = "";
    /**
     * If discount and rewardPoints are left at 0, the delegate hides both of those lines.
     */
    public double discount = 0;
    public String discountTitle = "";
    public String subtitle = "";
    public boolean showRewardPoints = true;
    public String rewardPointsNote = "";
    public double rewardPoints = 0;
    public boolean selected;
    public String code = "";
    public String label = "";

    @Override
    public int getViewType() {
        return 62;
    }
}
