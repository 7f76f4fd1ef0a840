/*
 * Fetches up to twenty notifications once, in onCreate, into a list the adapter already shares, so
 * the fetch may finish before or after the view exists. onViewCreated binds that adapter and sets
 * this fragment as its click listener. onItemClick then routes each tap by the row's type and, for
 * back-in-stock rows, by the clicked view's id. A tap starts the product detail activity, replaces
 * this fragment with the offers list, requests one unit into the cart, or goes back.
 */
package com.obnono.frankross.ui.notifications;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obnono.frankross.R;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.NotificationsAdapter;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.offers.OffersFragment;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification centre: the signed-in user's notifications, newest first. Back-in-stock rows
 * add their product to the cart; a row with a product opens it, an offer row without one the
 * offers. With no notifications, "continue shopping" goes back.
 */
public class NotificationCenterFragment extends ErrorHandlingFragment implements BaseListAdapter.OnItemClickListener, ToolbarConfig {

    public static final String TAG = NotificationCenterFragment.class.getSimpleName();

    /** How many notifications one request asks for. */
    private static final int NOTIFICATIONS_COUNT = 20;

    /**
     * This list is shared by reference with the adapter: it is cleared and refilled in place and
     * never reassigned, so the adapter always sees the current rows.
     */
    private List<BaseListAdapter.ListItem> notifications = new ArrayList<>();
    private NotificationsAdapter notificationsAdapter;

    public static NotificationCenterFragment newInstance() {
        return new NotificationCenterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before the request starts, so the callback always has an adapter to
        // notify, even when the response comes before onViewCreated.
        notificationsAdapter = new NotificationsAdapter(notifications);
        fragmentListener.showProgress();
        eventManager.getNotificationCenter(NOTIFICATIONS_COUNT, new ApiRequestManager.NotificationCenterResultNotifier() {
            @Override
            public void onNotificationCenter(List<BaseListAdapter.ListItem> notificationList) {
                fragmentListener.hideProgress();
                // Clearing first makes the response replace the rows rather than append to them.
                notifications.clear();
                notifications.addAll(notificationList);
                notificationsAdapter.notifyDataSetChanged();
            }
        }, this, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_center, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView notificationsView = (RecyclerView) view.findViewById(R.id.notification_center_list);
        notificationsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        notificationsAdapter.setItemClickListener(this);
        notificationsView.setAdapter(notificationsAdapter);
        toolbarListener.setToolbarConfig(this);
    }

    @Override
    public void onItemClick(int position, View viewClicked, Object data) {
        // Only the data's type is checked here; inside a back-in-stock row, the id of the tapped
        // view decides between cart and detail.
        if (data instanceof NotificationsAdapter.BackInStockItem) {
            NotificationsAdapter.BackInStockItem item = (NotificationsAdapter.BackInStockItem) data;
            switch (viewClicked.getId()) {
                case R.id.notification_product_add_to_cart_tv:
                    // The sku is parsed as the variant id, so a sku that isn't a number throws
                    // NumberFormatException here.
                    addToCart(Long.parseLong(item.sku));
                    break;
                default:
                    openProduct(item.code, item.sku);
                    break;
            }
        } else if (data instanceof NotificationsAdapter.PdpItem) {
            openProduct(((NotificationsAdapter.PdpItem) data).code, ((NotificationsAdapter.PdpItem) data).sku);
        } else if (data instanceof NotificationsAdapter.OffersItem) {
            NotificationsAdapter.OffersItem item = (NotificationsAdapter.OffersItem) data;
            // An offer with a null or empty sku opens the offers list in this fragment's
            // container, kept on the back stack so Back returns here. Any other offer opens its
            // product.
            if (TextUtils.isEmpty(item.sku)) {
                fragmentListener.replaceFragment(getId(), OffersFragment.newInstance(), null, R.anim.push_left_in, R.anim.fade_out,
                        BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
            } else {
                openProduct(item.code, item.sku);
            }
        } else if (data instanceof NotificationsAdapter.DefaultItem && !TextUtils.isEmpty(((NotificationsAdapter.DefaultItem) data).sku)) {
            // A default row opens a product only when it has a sku; without one, the tap does
            // nothing.
            openProduct(((NotificationsAdapter.DefaultItem) data).code, ((NotificationsAdapter.DefaultItem) data).sku);
        } else if (data instanceof NotificationsAdapter.EmptyItem) {
            // The empty-state button leaves the screen the same way the toolbar back icon does.
            getActivity().onBackPressed();
        }
    }

    private void openProduct(String productScreenId, String variantId) {
        // code goes as the product screen id, and sku, parsed to a long, as the variant id.
        startActivity(ProductDetailActivity.newIntent(getActivity(), productScreenId, Long.parseLong(variantId)));
    }

    private void addToCart(long variantId) {
        fragmentListener.showProgress();
        // The quantity is always one. Both outcomes hide the progress shown above and differ only
        // in their message.
        eventManager.addItemToCart(variantId, 1, new ApiRequestManager.ActionResultNotifier() {
            @Override
            public void onSuccess() {
                fragmentListener.hideProgress();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.add_to_cart_success_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                fragmentListener.hideProgress();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.add_to_cart_failure_msg), Toast.LENGTH_SHORT).show();
            }
        }, this, this);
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
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.notification_center_title);
    }

    @Override
    public int getMenuResource() {
        // 0 means no menu resource, matching the null menu click listener below.
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
