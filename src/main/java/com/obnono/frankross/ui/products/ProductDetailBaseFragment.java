package com.obnono.frankross.ui.products;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.search.SearchActivity;
import com.facebook.FacebookSdk;

/**
 * Base product detail screen that wires the support, share and add-to-cart buttons to empty hooks
 * for subclasses to override.
 */
public class ProductDetailBaseFragment extends ErrorHandlingFragment
		implements View.OnClickListener, ToolbarConfig {

	protected RelativeLayout addToCartLayout;
	public Button addToCartButton;
	/**
	 * Shown instead of the button when the product can neither be bought nor asked for, and after a
	 * notify-me request.
	 */
	protected View outOfStockMsg;
	protected View notifyMeDoneTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		return inflater.inflate(R.layout.fragment_product_detail_base, container, false);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

	}

	private void initViews(View view) {

		addToCartLayout = (RelativeLayout) view.findViewById(R.id.product_detail_add_to_cart_linlay);
		// The add-to-cart bar starts hidden.
		addToCartLayout.setVisibility(View.GONE);
		addToCartButton = (Button) view.findViewById(R.id.product_detail_add_to_cart_btn);
		outOfStockMsg = view.findViewById(R.id.product_detail_out_of_stock_tv);
		notifyMeDoneTxt = view.findViewById(R.id.product_detail_notify_me_done_tv);
		ImageView supportButton = (ImageView) view.findViewById(R.id.product_detail_support_btn);
		ImageView shareButton = (ImageView) view.findViewById(R.id.product_detail_share_btn);

		supportButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		addToCartButton.setOnClickListener(this);
	}

	// Handle views onClick events here
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.product_detail_support_btn:
				onSupportClicked();
				break;

			case R.id.product_detail_add_to_cart_btn:
				// The button's label decides the action: the add-to-cart title means add, the
				// notify-me title asks to be told when it is back, and any other text means remove.
				if (addToCartButton.getText().toString().equals(getString(R.string.product_detail_add_to_cart_button_title))) {
					onAddToCartClicked();
				} else if (addToCartButton.getText().toString().equals(getString(R.string.product_detail_notify_me_button_title))) {
					onNotifyMeClicked();
				} else {
					onRemoveFromCartClicked();
				}
				break;

			case R.id.product_detail_share_btn:
				onShareClicked();
				break;
		}
	}


	@Override
	public void onStart() {
		super.onStart();

		AnalyticsManager.getInstance().onStart(getActivity());
		// The host must be a BaseActivity that implements CartCountChangeNotifier, or this cast
		// throws. It is registered here and unregistered in onStop, so the two calls stay paired.
		eventManager.addCartCountListener((ApiRequestManager.CartCountChangeNotifier) ((BaseActivity) getActivity()));
	}


	@Override
	public void onStop() {
		super.onStop();

		AnalyticsManager.getInstance().onStop(getActivity());
		eventManager.removeCartCountListener((ApiRequestManager.CartCountChangeNotifier) ((BaseActivity) getActivity()));
	}

	/**
	 * Click on support button
	 */
	protected void onSupportClicked() {

	}

	/**
	 * Click on add to cart button
	 */
	protected void onAddToCartClicked() {

	}

	/**
	 * Click on the notify me button (out of stock product)
	 */
	protected void onNotifyMeClicked() {

	}

	/**
	 * Click on remove from cart button
	 */
	protected void onRemoveFromCartClicked() {

	}

	/**
	 * Click on share product
	 */
	protected void onShareClicked() {

	}

	@Override
	public int getNavigationIcon() {
		return R.mipmap.back;
	}

	@Override
	public View.OnClickListener getNavigationClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back finishes the whole activity instead of popping a fragment.
				getActivity().finish();
			}
		};
	}

	@Override
	public String getTitle() {
		return getString(R.string.product_detail);
	}

	@Override
	public int getMenuResource() {
		return R.menu.menu_pharmacy;
	}

	@Override
	public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
		return new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_search:
						AnalyticsManager.getInstance().logEvent("Search_Icon_Tapped");
						startActivity(new Intent(getActivity(), SearchActivity.class));
						// overridePendingTransition has to follow startActivity to apply to that
						// transition.
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
						break;

					case R.id.action_cart:

						openCart();

						break;
				}

				// Always returns false, even for the search and cart items it handles.
				return false;
			}
		};
	}


	/**
	 * Opens cart
	 */
	protected void openCart() {
		startActivity(CartActivity.createIntent(getActivity(), "001"));
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
	}


}
