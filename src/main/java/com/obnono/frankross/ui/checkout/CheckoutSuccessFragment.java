/*
 * Shows the confirmation screen after checkout. newInstance packs the order id, update flag and
 * payment method into the fragment arguments, and onViewCreated reads them back under the same
 * keys. It fills the title, order id and payment lines, registers the fragment as the toolbar
 * config and logs one analytics event. The toolbar config asks for no navigation icon and no menu.
 */
package com.obnono.frankross.ui.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;

/**
 * Confirms a placed (or updated) order with its id and payment method. Continue shopping and back
 * both leave through the host's back handling, which opens the home screen.
 */
public class CheckoutSuccessFragment extends BaseFragment implements View.OnClickListener, ToolbarConfig {

    /**
     * The argument keys written here must match the ones read in onViewCreated; a changed key
     * silently falls back to the defaults there.
     */
    public static CheckoutSuccessFragment newInstance(long orderId, boolean isOrderUpdate, String paymentMethod) {
        CheckoutSuccessFragment fragment = new CheckoutSuccessFragment();
        Bundle args = new Bundle();
        args.putLong("orderId", orderId);
        args.putBoolean("isOrderUpdate", isOrderUpdate);
        args.putString("payment_method", paymentMethod);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkout_success, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments give defaults: no update flag, order id -1 and a null payment method,
        // so the order id line then reads -1.
        boolean isOrderUpdate = args != null && args.getBoolean("isOrderUpdate");
        long orderId = args == null ? -1 : args.getLong("orderId");
        String paymentMethod = args == null ? null : args.getString("payment_method");

        ((TextView) view.findViewById(R.id.checkout_success_title_tv)).setText(isOrderUpdate ? R.string.checkout_success_updated : R.string.checkout_success_placed);
        ((TextView) view.findViewById(R.id.checkout_success_order_id_tv)).setText(getString(R.string.checkout_success_order_id, orderId));
        TextView paymentText = (TextView) view.findViewById(R.id.checkout_success_payment_tv);
        // The payment line is hidden when the method is null or empty.
        paymentText.setVisibility(TextUtils.isEmpty(paymentMethod) ? View.GONE : View.VISIBLE);
        paymentText.setText(getString(R.string.checkout_success_payment, paymentMethod));
        view.findViewById(R.id.checkout_success_continue_btn).setOnClickListener(this);
        // Applying the config here makes the host call getTitle, getNavigationIcon and the other
        // ToolbarConfig methods below.
        toolbarListener.setToolbarConfig(this);
        // The update flag picks the event name, the same way it picks the title text above.
        AnalyticsManager.getInstance().logEvent(isOrderUpdate ? "Order_Updated" : "Order_Placed");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.checkout_success_continue_btn) {
            // The button reuses the host's back handling instead of running a transition of its
            // own.
            getActivity().onBackPressed();
        }
    }

    @Override
    public int getNavigationIcon() {
        // 0 makes BaseActivity.setToolbarConfig clear the navigation icon.
        return 0;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        // With null, BaseActivity sets a listener that opens the drawer, though no icon is shown
        // to tap.
        return null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.checkout_success_screen_title);
    }

    @Override
    public int getMenuResource() {
        // 0 means no menu is inflated, so there is no cart item and no cart badge on this screen.
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
