/*
 * Reads the order id from its arguments in onCreate and loads the order at once. Each response
 * rebuilds the list as a status header followed by the order's UI items, then sets whether Cancel
 * and Remind are visible. Cancelling is a chain: the reasons are fetched, a dialog collects a
 * reason and comment and calls onSubmit, and the server's reply is shown with an OK that reloads
 * the order. Setting or deleting a reminder makes one request and shows a fixed confirmation
 * without reloading. Every request shows progress before it starts and hides it in its success
 * callback.
 */
package com.obnono.frankross.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.model.DurationModels;
import com.obnono.frankross.api.model.Order;
import com.obnono.frankross.api.model.OrderCancelModels;
import com.obnono.frankross.api.model.OrderModels;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.CartItemsAdapter;
import com.obnono.frankross.ui.checkout.ReminderActionListener;
import com.obnono.frankross.ui.common.AlertDialogListeners;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.FlowType;
import com.obnono.frankross.ui.common.ToolbarConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One order: its status, lines and amounts, and the actions on it: cancel (with a reason), remind
 * to reorder and remove the reminder. Cancel shows only while the order can be cancelled, Remind
 * not on a cancelled order; the server refuses what the state doesn't allow, with a message.
 */
public class OrderDetailsFragment extends ErrorHandlingFragment implements View.OnClickListener, ReminderActionListener,
        OrderCancellationDialog.OrderCancelSubmitListener, ToolbarConfig {

    private static final String TAG = OrderDetailsFragment.class.getSimpleName();

    /**
     * Stays -1 when the fragment has no arguments, and every request then uses that id.
     */
    private long orderId = -1;
    private final List<BaseListAdapter.ListItem> orderItems = new ArrayList<>();
    private CartItemsAdapter adapter;

    public static OrderDetailsFragment newInstance(long orderId, FlowType flowType) {
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        Bundle args = new Bundle();
        // onCreate reads the id back under this same key.
        args.putLong("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderId = getArguments().getLong("orderId");
        }
        // The adapter wraps orderItems itself, so loadOrder can refill the list in place whether
        // or not the view exists yet.
        adapter = new CartItemsAdapter(orderItems);
        loadOrder();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.order_details_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.order_details_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.order_details_remind_btn).setOnClickListener(this);
        // loadOrder never changes this button's visibility, so it keeps whatever the layout gives
        // it.
        view.findViewById(R.id.order_details_delete_reminder_btn).setOnClickListener(this);
        toolbarListener.setToolbarConfig(this);
        AnalyticsManager.getInstance().logEvent("Order_Details_Screen_Visited");
    }

    private void loadOrder() {
        fragmentListener.showProgress();
        eventManager.fetchOrderDetailsSingle(orderId, new ApiRequestManager.OrderDetailsNotifier() {
            @Override
            public void onOrderDetails(OrderModels.OrderDetails orderDetails) {
                fragmentListener.hideProgress();
                // The status heads the lines; what the state no longer allows is hidden.
                Order order = orderDetails.getOrder();
                CartItemsAdapter.KeyFeaturesHeaderData status = new CartItemsAdapter.KeyFeaturesHeaderData();
                // The state's display name fills the placeholder in the order_details_status
                // string.
                status.title = getString(R.string.order_details_status, order.getStateDisplayName());
                // Clearing first matters because loadOrder runs again after a cancellation;
                // without it, the status row and the lines would be added a second time.
                orderItems.clear();
                orderItems.add(status);
                orderItems.addAll(orderDetails.getUiItems());
                adapter.notifyDataSetChanged();
                // The response can arrive before the view exists; then both buttons keep their
                // layout visibility until a later reload.
                if (getView() != null) {
                    getView().findViewById(R.id.order_details_cancel_btn).setVisibility(order.isCancellable() ? View.VISIBLE : View.GONE);
                    // This compares the raw state, not the display name: only the exact string
                    // "cancelled" hides Remind.
                    getView().findViewById(R.id.order_details_remind_btn).setVisibility("cancelled".equals(order.getState()) ? View.GONE : View.VISIBLE);
                }
            }
        }, this, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_details_cancel_btn:
                AnalyticsManager.getInstance().logEvent("Order_Cancel_Tapped");
                loadCancellationReasons();
                break;
            case R.id.order_details_remind_btn:
                AnalyticsManager.getInstance().logEvent("Order_Remind_Tapped");
                // The fragment is passed as the dialog's ReminderActionListener, so the dialog
                // answers through onReminderDone or onActionCancelled.
                RemindOrderDialogFragment.newInstance(this).show(getActivity().getSupportFragmentManager(), TAG);
                break;
            case R.id.order_details_delete_reminder_btn:
                deleteReminder();
                break;
            default:
                break;
        }
    }

    private void loadCancellationReasons() {
        fragmentListener.showProgress();
        eventManager.fetchOrderCancellationReasons(new ApiRequestManager.OrderCancellationReasonResultNotifier() {
            @Override
            public void onReasonsReceived(List<String> reasons) {
                fragmentListener.hideProgress();
                // If the reasons arrive after the fragment has left its activity, no dialog is
                // shown, though the progress is still hidden.
                if (getActivity() != null) {
                    // This fragment is the submit listener, so the chosen reason and comment come
                    // back through onSubmit. The reasons go in as received.
                    OrderCancellationDialog.newInstance(OrderDetailsFragment.this, reasons, false).show(getActivity().getSupportFragmentManager(), TAG);
                }
            }
        }, this, this);
    }

    /**
     * The comment, when given, goes with the reason.
     */
    @Override
    public void onSubmit(String reason, String comment) {
        OrderCancelModels.OrderCancelRequest request = new OrderCancelModels.OrderCancelRequest();
        request.setReason(reason);
        // A null or empty comment leaves the field unset instead of sending an empty string.
        if (!TextUtils.isEmpty(comment)) {
            request.setComment(comment);
        }
        fragmentListener.showProgress();
        // The server's message is shown as it comes. After OK, the order is read again, which
        // hides Cancel once the order is no longer cancellable.
        eventManager.cancelOrder(orderId, request, new ApiRequestManager.MessageListener() {
            @Override
            public void onMessage(String message) {
                fragmentListener.hideProgress();
                AnalyticsManager.getInstance().logEvent("Order_Cancelled");
                showAlert(message, new AlertDialogListeners.ClickListener() {
                    @Override
                    public void onClick() {
                        // The order is re-read only after the alert is dismissed; that updates the
                        // status row and the button visibility.
                        loadOrder();
                    }
                }, false);
            }
        }, this, this);
    }

    @Override
    public void onReminderDone(DurationModels.Duration duration) {
        fragmentListener.showProgress();
        // The duration picked in the reminder dialog goes to the server unchanged, along with this
        // order's id.
        eventManager.setReOrderReminder(orderId, duration, new ApiRequestManager.ReOrderReminderResultNotifier() {
            @Override
            public void onReminderSet() {
                fragmentListener.hideProgress();
                // The confirmation is a fixed string, and the order isn't reloaded afterwards.
                showAlertMessage(getString(R.string.order_details_reminder_set));
            }
        }, this, this);
    }

    @Override
    public void onActionCancelled() {
        // Closed without a reminder: nothing to save.
    }

    private void deleteReminder() {
        fragmentListener.showProgress();
        eventManager.deleteReminder(orderId, new ApiRequestManager.ReminderDeleteResultNotifier() {
            @Override
            public void onReminderDeleted() {
                fragmentListener.hideProgress();
                showAlertMessage(getString(R.string.order_details_reminder_deleted));
            }
        }, this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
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
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back through the base class's navigateBack, not through the activity's
                // onBackPressed.
                navigateBack();
            }
        };
    }

    @Override
    public String getTitle() {
        // The numeric order id fills the title's placeholder.
        return getString(R.string.order_details_title, orderId);
    }

    @Override
    public int getMenuResource() {
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
