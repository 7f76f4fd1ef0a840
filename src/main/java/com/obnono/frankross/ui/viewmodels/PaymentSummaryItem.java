/*
 * Carries the row's label and the amount as a double. The title has no default and stays null
 * unless it is set.
 */
package com.obnono.frankross.ui.viewmodels;

import com.obnono.frankross.ui.adapters.BaseListAdapter;

/**
 * The amount still to pay at checkout, e.g. "Amount payable". Its view type, 305, must stay equal
 * to PaymentSummaryDelegate's.
 */
public class PaymentSummaryItem implements BaseListAdapter.ListItem {

    public String title;
    public double amount;

    @Override
    public int getViewType() {
        return 305;
    }
}
