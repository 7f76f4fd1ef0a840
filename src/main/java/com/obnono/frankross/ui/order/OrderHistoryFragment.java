/*
 * Shows the user's past orders in a paged list and lets each entry be opened or reordered. The
 * first page of 20 is fetched when the view is created, replacing the list contents. Later pages
 * are requested when the adapter reports reaching the end, and are appended to the same list the
 * adapter was built on, so notifyDataSetChanged is enough to redraw. pageNumber holds the next
 * page to ask for and totalPages the server's page count, and both fetch paths share them. Tapping
 * an order opens its details, while its reorder button either opens a revise-order cart or copies
 * its line items into the cart first.
 */
package com.obnono.frankross.ui.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.model.CartItemRequest;
import com.obnono.frankross.api.model.OrderHistoryModels;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.OrderHistoryAdapter;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryFragment extends ErrorHandlingFragment implements BaseListAdapter.OnPageEndListener,
        BaseListAdapter.OnItemClickListener, ToolbarConfig {

    private OrderHistoryAdapter adapter;
    /**
     * The adapter holds this same list object, so it must be changed in place and never
     * reassigned.
     */
    private List<BaseListAdapter.ListItem> orders = new ArrayList<>();
    /**
     * Next page to request; 1 means no page has loaded yet.
     */
    private int pageNumber = 1;
    /**
     * Stays 0 until a response carries page info, and while it is 0 no next-page load can run.
     */
    private int totalPages = 0;
    private RobotoTextView emptyView;

    public static OrderHistoryFragment newInstance() {
        return new OrderHistoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance around the orders list; initViews attaches it to each
        // new RecyclerView.
        adapter = new OrderHistoryAdapter(orders);
    }

    private void loadOrders() {
        // Resetting the counter makes this a full reload of page one, whatever page was loaded
        // before.
        pageNumber = 1;
        fragmentListener.showProgress();
        eventManager.fetchOrderList(pageNumber, 20, new ApiRequestManager.OrderListResultNotifier() {
            @Override
            public void onOrderList(List<BaseListAdapter.ListItem> orderList, OrderHistoryModels.PageInfo pageInfo) {
                fragmentListener.hideProgress();
                // An empty first page shows the empty view and leaves any earlier rows in place;
                // if the view is already gone it returns before the page counters are touched.
                if (orderList.size() == 0) {
                    if (getView() == null)
                        return;
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    orders.clear();
                    orders.addAll(orderList);
                    adapter.notifyDataSetChanged();
                }
                // Example: current page 1 of 3 gives pageNumber 2 after the increment below, so
                // the next page end fetches page 2. Without page info the counter still becomes 2
                // but totalPages stays 0, so no further pages load.
                if (pageInfo != null) {
                    pageNumber = pageInfo.getCurrentPageNo();
                    totalPages = pageInfo.getTotalPages();
                }
                ++pageNumber;
            }
        }, this, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before loadOrders runs, because its callback writes to emptyView and the
        // adapter.
        initViews(view);
        toolbarListener.setToolbarConfig(this);
        loadOrders();
    }

    private void initViews(View view) {
        emptyView = (RobotoTextView) view.findViewById(R.id.empty_view_tv);
        RecyclerView orderHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.home_container);
        orderHistoryRecyclerView.setHasFixedSize(false);
        orderHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setItemClickListener(this);
        adapter.setPageEndListener(this);
        orderHistoryRecyclerView.setAdapter(adapter);
        AnalyticsManager.getInstance().logEvent("Order_History_Screen_Visited");
    }

    @Override
    public void onItemClick(int position, View view, Object object) {
        // Clicks that carry no item are ignored.
        if (object == null) {
            return;
        }
        int viewType = ((BaseListAdapter.ListItem) object).getViewType();
        // Only view type 61 is acted on, and its item is cast to an order history entry; other
        // types fall through untouched.
        switch (viewType) {
            case 61:
                OrderHistoryAdapter.OrderHistoryItem orderObject = (OrderHistoryAdapter.OrderHistoryItem) object;
                // The clicked view decides the action: the reorder button reorders, and any other
                // part of the row opens the order's details on the back stack.
                switch (view.getId()) {
                    case R.id.order_history_re_order_btn:
                        reorder(orderObject);
                        break;
                    default:
                        AnalyticsManager.getInstance().logEvent("Order_Tapped");
                        fragmentListener.replaceFragment(getId(), OrderDetailsFragment.newInstance(orderObject.order.getOrderId(), null),
                                null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
                        break;
                }
                break;
        }
    }

    private void reorder(OrderHistoryAdapter.OrderHistoryItem orderObject) {
        // Revisable orders open the cart in revise mode by order id. Other orders have their line
        // items added to the cart first, with progress shown until the add request answers.
        if (orderObject.order.isRevisable()) {
            openCart(orderObject.order.getOrderId(), orderObject.order.getDoctorNames(), orderObject.order.getPatientName());
        } else {
            fragmentListener.showProgress();
            addItemsToCart(orderObject.order.getLineItems(), orderObject.order.getDoctorNames(), orderObject.order.getPatientName());
        }
    }

    private void openCart(long orderId, String doctorName, String patientName) {
        // Hides progress before leaving for the cart activity.
        fragmentListener.hideProgress();
        startActivity(CartActivity.createReviseOrderIntent(doctorName, patientName, getActivity(), orderId));
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
    }

    private void addItemsToCart(final List<OrderHistoryModels.OrderLineItem> orderItems,
                                final String doctorName, final String patientName) {

        // The copy into cart requests runs on a background thread, and onPostExecute returns to
        // the main thread to send the add request. Each line item becomes one request with its
        // quantity and variant id, and an empty item list gives an empty request list.
        new AsyncTask<Void, Void, List<CartItemRequest>>() {
            @Override
            protected List<CartItemRequest> doInBackground(Void... params) {
                List<CartItemRequest> requestCartItems = new ArrayList<>();
                CartItemRequest request;
                for (OrderHistoryModels.OrderLineItem order : orderItems) {
                    request = new CartItemRequest();
                    request.setQuantity(order.getQuantity());
                    request.setVariantId(order.getVariantId());
                    requestCartItems.add(request);
                }
                return requestCartItems;
            }

            @Override
            protected void onPostExecute(List<CartItemRequest> requestCartItems) {
                reorderFromList(requestCartItems, doctorName, patientName);
            }
        }.execute();

    }

    final void reorderFromList(List<CartItemRequest> requestCartItems, final String doctorName, final String patientName) {

        // Both callbacks hide the progress shown in reorder. Success opens the normal cart with
        // the doctor and patient names; failure shows a short toast and stays on this screen.
        eventManager.addItemsToCart(requestCartItems, new ApiRequestManager.ActionResultNotifier() {
            @Override
            public void onSuccess() {
                AnalyticsManager.getInstance().logEvent("Reorder_From_List");
                fragmentListener.hideProgress();
                startActivity(CartActivity.createIntent(doctorName, patientName, getActivity()));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
            }

            @Override
            public void onFailure() {
                fragmentListener.hideProgress();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.add_to_cart_failure_msg),
                        Toast.LENGTH_SHORT).show();
            }
        }, this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics session tracking follows this fragment's start and stop.
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
    }


    @Override
    public int getNavigationIcon() {
        return R.mipmap.back;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        // Back closes the whole activity rather than popping a fragment.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_order_history);
    }

    @Override
    public int getMenuResource() {
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }

    @Override
    public void onPageEnd(int position) {
        loadNextPage();
    }

    // Later pages are appended to the list; if nothing was loaded yet the first page is fetched again.
    private void loadNextPage() {
        // Runs only after the first page has moved pageNumber past 1 and while it has not passed
        // totalPages. For example, with 3 pages it fetches 2 and then 3, and pageNumber 4 stops
        // it.
        if (pageNumber != 1 && pageNumber <= totalPages) {
            fragmentListener.showProgress();
            eventManager.fetchOrderList(pageNumber, 20, new ApiRequestManager.OrderListResultNotifier() {
                @Override
                public void onOrderList(List<BaseListAdapter.ListItem> orderList, OrderHistoryModels.PageInfo pageInfo) {
                    // Unlike the first page, page info in this response is not read, so the
                    // counter only advances by one.
                    orders.addAll(orderList);
                    adapter.notifyDataSetChanged();
                    fragmentListener.hideProgress();
                    ++pageNumber;
                }
            }, this, this);
        } else if (pageNumber == 1) {
            loadOrders();
        }
    }
}
