/*
 * Drives checkout as a chain of asynchronous eventManager calls, each answering on a notifier that
 * updates shared fields and adapter items. onCreate builds the fixed card rows and starts the
 * summary and address loads. An address pick can start a slot load, and pendingLoads counts these
 * loads so the progress hides when the last one answers. The addressId, deliverySlotId and orderId
 * gathered along the way feed the order request. Placing the order checks those choices, then
 * either submits at once or opens the payment page and submits only on a paid result.
 */
package com.obnono.frankross.ui.checkout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.model.Address;
import com.obnono.frankross.api.model.PaymentRequestModels;
import com.obnono.frankross.api.model.cart.CartResponse;
import com.obnono.frankross.api.model.checkout.CartCheckoutRequest;
import com.obnono.frankross.api.model.fulfillment.FulfillmentCenterRequest;
import com.obnono.frankross.api.model.order.OrderRequest;
import com.obnono.frankross.api.model.payment.InitializePaymentRequest;
import com.obnono.frankross.api.model.payment.InitializePaymentResponse;
import com.obnono.frankross.api.model.wallet.UpdateWalletRequest;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.AccountAdapter;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.CheckoutAdapter;
import com.obnono.frankross.ui.adapters.CheckoutPaymentAdapter;
import com.obnono.frankross.ui.adapters.SortProductsAdapter;
import com.obnono.frankross.ui.cart.CartCheckoutFragment;
import com.obnono.frankross.ui.common.AlertDialogListeners;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The checkout screen: where to deliver, when, the doctor and patient names, the payment method,
 * the wallet and the amounts. Place order places the order (CART, REVISED_CART) or updates it
 * (REVISED_ORDER), and the success screen follows. The host activity hands the address and slot
 * picks on through onAddressSelected and onDeliverySlotSelected.
 */
public class CheckoutFragment extends ErrorHandlingFragment implements View.OnClickListener, BaseListAdapter.OnItemClickListener, ToolbarConfig {

    /**
     * CartActivity finds this fragment by this tag when passing on picks.
     */
    public static final String CheckoutFragmentTag = CheckoutFragment.class.getName();

    /**
     * CART checks out the cart first; REVISED_CART checks out again the cart of an order whose
     * payment failed, keeping its address, slot and prescription; REVISED_ORDER updates a placed
     * order.
     */
    public enum CheckoutFlow {
        CART, REVISED_ORDER, REVISED_CART
    }

    /**
     * These defaults hold only when no arguments were set. The cart flow is assumed and all ids
     * count as unknown.
     */
    private CheckoutFlow flow = CheckoutFlow.CART;
    private long orderId = -1;
    private long addressId = -1;
    private long deliverySlotId = -1;
    private long prescriptionId = -1;
    /**
     * 0 means no area is known yet. The first selected address whose area differs, for example
     * area 12 against 0, triggers a slot load.
     */
    private int areaId = 0;
    /**
     * Loads still running (summary and checkout, addresses, slots): the progress stays up until
     * all have answered, as the slot card opens a copy of the slot list and placing the order
     * needs the checkout's order id.
     */
    private int pendingLoads;

    private final List<BaseListAdapter.ListItem> checkoutItems = new ArrayList<>();
    private final List<BaseListAdapter.ListItem> paymentItems = new ArrayList<>();
    private final List<BaseListAdapter.ListItem> deliverySlots = new ArrayList<>();
    private final List<AccountAdapter.AddressItem> addressItems = new ArrayList<>();
    private final List<Address> addresses = new ArrayList<>();
    private CheckoutAdapter checkoutAdapter;
    private CheckoutPaymentAdapter paymentAdapter;
    private final CheckoutAdapter.HeaderItem headerItem = new CheckoutAdapter.HeaderItem();
    private final CheckoutAdapter.DeliverToItem deliverToItem = new CheckoutAdapter.DeliverToItem();
    private final CheckoutAdapter.DeliveryAddressItem slotItem = new CheckoutAdapter.DeliveryAddressItem();
    private final CheckoutAdapter.DoctorPatientInfo namesItem = new CheckoutAdapter.DoctorPatientInfo();

    /**
     * The names are passed on to the order; -1 for an id means none is known yet.
     */
    public static CheckoutFragment newInstance(String doctorName, String patientName, long orderId, long addressId, long deliverySlotId, long prescriptionId, CheckoutFlow flow) {
        CheckoutFragment fragment = new CheckoutFragment();
        Bundle args = new Bundle();
        args.putString("doctorName", doctorName);
        args.putString("patientName", patientName);
        args.putLong("orderId", orderId);
        args.putLong("addressId", addressId);
        args.putLong("deliveryId", deliverySlotId);
        args.putLong("prescriptionId", prescriptionId);
        args.putSerializable("flow", flow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getLong returns 0 for a missing key, not -1. The "> 0" checks below treat 0
            // and -1 alike as none.
            orderId = args.getLong("orderId");
            addressId = args.getLong("addressId");
            deliverySlotId = args.getLong("deliveryId");
            prescriptionId = args.getLong("prescriptionId");
            flow = (CheckoutFlow) args.getSerializable("flow");
            // Null names become "" so the later trim() calls never meet null.
            namesItem.doctorName = args.getString("doctorName") == null ? "" : args.getString("doctorName");
            namesItem.patientName = args.getString("patientName") == null ? "" : args.getString("patientName");
        }
        headerItem.title = getString(R.string.checkout_title);
        // Only the revise flow uses the revise subtitle.
        headerItem.subTitle = getString(flow == CheckoutFlow.REVISED_ORDER ? R.string.checkout_revise_sub_title : R.string.checkout_sub_title);
        deliverToItem.label = getString(R.string.checkout_change);
        slotItem.slotText = getString(R.string.checkout_choose_slot_prompt);
        // With a prescription uploaded for this order, its doctor and patient must be named.
        namesItem.optionalNames = prescriptionId <= 0;
        // The names card starts open when either name is already filled in.
        namesItem.expanded = !TextUtils.isEmpty(namesItem.doctorName) || !TextUtils.isEmpty(namesItem.patientName);
        // Fixes the card order in the checkout list: header, deliver-to, slot, names.
        checkoutItems.add(headerItem);
        checkoutItems.add(deliverToItem);
        checkoutItems.add(slotItem);
        checkoutItems.add(namesItem);
        checkoutAdapter = new CheckoutAdapter(checkoutItems);
        paymentAdapter = new CheckoutPaymentAdapter(paymentItems);
        AnalyticsManager.getInstance().logEvent("Checkout_Screen_Visited");

        fragmentListener.showProgress();
        // Two loads are counted: the summary chain and the addresses. Each slot load adds one
        // more. The count is set before the loads start, so an early answer cannot hide the
        // progress too soon.
        pendingLoads = 2;
        loadSummary();
        loadAddresses();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView checkoutRecyclerView = (RecyclerView) view.findViewById(R.id.checkout_recycler_view);
        checkoutRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        checkoutRecyclerView.setNestedScrollingEnabled(false);
        checkoutAdapter.setItemClickListener(this);
        checkoutRecyclerView.setAdapter(checkoutAdapter);
        RecyclerView paymentRecyclerView = (RecyclerView) view.findViewById(R.id.checkout_payment_recycler_view);
        paymentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        paymentRecyclerView.setNestedScrollingEnabled(false);
        paymentAdapter.setItemClickListener(this);
        paymentRecyclerView.setAdapter(paymentAdapter);
        view.findViewById(R.id.checkout_place_order_btn).setOnClickListener(this);
        toolbarListener.setToolbarConfig(this);
    }

    /**
     * The amounts and payment methods come from the cart kept by the last cart load, or from the
     * order being revised. The cart flows then turn the cart into the pending order whose id the
     * wallet, the payment and the order calls need.
     */
    private void loadSummary() {
        ApiRequestManager.CartSummaryResultNotifier summaryNotifier = new ApiRequestManager.CartSummaryResultNotifier() {
            @Override
            public void onCartSummary(List<BaseListAdapter.ListItem> cartSummary) {
                showPaymentItems(cartSummary);
                // In the cart flows, the summary counts as finished only when checkOutCart
                // succeeds. That success calls loadDone, so the summary and checkout together use
                // up one of the two counted loads.
                if (flow != CheckoutFlow.REVISED_ORDER) {
                    checkOutCart();
                } else {
                    loadDone();
                }
            }
        };
        if (flow == CheckoutFlow.REVISED_ORDER) {
            eventManager.loadRevisedOrderSummary(summaryNotifier);
        } else {
            eventManager.loadCartSummary(summaryNotifier);
        }
    }

    private void checkOutCart() {
        CartCheckoutRequest request = new CartCheckoutRequest();
        // With no address known yet, the checkout request is sent without one.
        if (addressId > 0) {
            request.setAddressId(addressId);
        }
        eventManager.checkOut(request, new ApiRequestManager.CartCheckoutNotifier() {
            @Override
            public void onCartCheckoutSuccess(long id) {
                // Replaces any orderId from the arguments. From here on, the wallet, payment and
                // order calls use the id that checkout returned.
                orderId = id;
                loadDone();
            }

            @Override
            public void onCartCheckout(boolean error, String message, int messageId) {
                // The cart can't be checked out (e.g. an item ran out): say why and go back to it.
                fragmentListener.hideProgress();
                showAlert(messageId != 0 ? getString(messageId) : message, new AlertDialogListeners.ClickListener() {
                    @Override
                    public void onClick() {
                        navigateBack();
                    }
                }, false);
            }
        }, this, this);
    }

    /**
     * Keeps the payment method chosen before, if the new rows still offer it.
     */
    private void showPaymentItems(List<BaseListAdapter.ListItem> items) {
        // Reads the old choice before clearing, because the new rows are new objects. When nothing
        // was chosen, the new rows keep whatever selected flags they arrived with.
        String selectedType = getSelectedPaymentType();
        paymentItems.clear();
        paymentItems.addAll(items);
        if (selectedType != null) {
            for (BaseListAdapter.ListItem item : paymentItems) {
                if (item instanceof CheckoutPaymentAdapter.PaymentMethodItem) {
                    CheckoutPaymentAdapter.PaymentMethodItem methodItem = (CheckoutPaymentAdapter.PaymentMethodItem) item;
                    // For example, if "cod" was chosen and the new rows offer "cod" and "online",
                    // "cod" stays selected and "online" is cleared. If "cod" is no longer offered,
                    // no row is selected.
                    methodItem.selected = selectedType.equals(methodItem.paymentMethod.getType());
                }
            }
        }
        paymentAdapter.notifyDataSetChanged();
    }

    private CheckoutPaymentAdapter.PaymentMethodItem getSelectedPaymentMethod() {
        // Returns the first selected method row, or null when none is selected.
        for (BaseListAdapter.ListItem item : paymentItems) {
            if (item instanceof CheckoutPaymentAdapter.PaymentMethodItem && ((CheckoutPaymentAdapter.PaymentMethodItem) item).selected) {
                return (CheckoutPaymentAdapter.PaymentMethodItem) item;
            }
        }
        return null;
    }

    private String getSelectedPaymentType() {
        CheckoutPaymentAdapter.PaymentMethodItem selected = getSelectedPaymentMethod();
        return selected == null ? null : selected.paymentMethod.getType();
    }

    private void loadAddresses() {
        eventManager.getAddresses(new ApiRequestManager.AddressesResultNotifier() {
            @Override
            public void onAddresses(List<AccountAdapter.AddressItem> addressItemList, List<Address> addressList) {
                // onAddressesLoaded may start a slot load, which increments pendingLoads before
                // this loadDone decrements it. The progress therefore stays up until the slots
                // arrive.
                onAddressesLoaded(addressItemList, addressList);
                loadDone();
            }
        }, this, this);
    }

    /**
     * Keeps the address asked for, else the default one, else the first; with none, the card
     * offers only "change", which leads to adding one.
     */
    public void onAddressesLoaded(List<AccountAdapter.AddressItem> addressItemList, List<Address> addressList) {
        // A null list leaves the addresses loaded earlier in place.
        if (addressItemList == null || addressList == null) {
            return;
        }
        addressItems.clear();
        addressItems.addAll(addressItemList);
        addresses.clear();
        addresses.addAll(addressList);
        AccountAdapter.AddressItem chosen = null;
        for (AccountAdapter.AddressItem item : addressItems) {
            // A row matching addressId always wins. The default row is taken only while nothing
            // has been chosen yet. For example, [A default, B matching] ends on B, and [B
            // matching, C default] stays on B.
            if (item.addressId == addressId || (chosen == null && item.isDefault)) {
                chosen = item;
            }
        }
        if (chosen == null && !addressItems.isEmpty()) {
            chosen = addressItems.get(0);
        }
        if (chosen != null) {
            onAddressSelected(chosen);
        } else {
            // With no address, addressId -1 blocks the slot picker and placing the order.
            addressId = -1;
            deliverToItem.userName = "";
            deliverToItem.address = "";
            checkoutAdapter.notifyDataSetChanged();
        }
    }

    public void onAddressSelected(AccountAdapter.AddressItem addressItem) {
        addressId = addressItem.addressId;
        deliverToItem.userName = addressItem.name;
        deliverToItem.address = addressItem.fullAddress;
        deliverToItem.mobile = addressItem.mobileNumber;
        checkoutAdapter.notifyDataSetChanged();
        // Slots reload only when the chosen address lies in a different area. Switching to another
        // address in the same area keeps the current slots and slot choice.
        for (Address address : addresses) {
            if (address.getId() == addressId && address.getAreaId() != areaId) {
                // Another area may be served by another centre with other slots.
                areaId = address.getAreaId();
                loadDeliverySlots();
            }
        }
    }

    private void loadDone() {
        // The progress is hidden only when the count reaches exactly zero.
        if (--pendingLoads == 0) {
            fragmentListener.hideProgress();
        }
    }

    private void loadDeliverySlots() {
        FulfillmentCenterRequest request = new FulfillmentCenterRequest();
        request.setAreaId(areaId);
        fragmentListener.showProgress();
        pendingLoads++;
        eventManager.getFulfillmentCenter(request, new ApiRequestManager.FulfillmentCenterResultNotifier() {
            @Override
            public void onFulfillmentCenter(int fulfillmentCenterId) {
                // The slot request needs the area, the prescription id and the centre id returned
                // by the first call, so the two calls run one after the other.
                eventManager.getDeliverySlots(areaId, prescriptionId, fulfillmentCenterId, new ApiRequestManager.DeliverySlotsResultNotifier() {
                    @Override
                    public void onDeliverySlots(List<BaseListAdapter.ListItem> listItems) {
                        // Counted as done as soon as the slots arrive; the list and the choice are
                        // updated next in the same call.
                        loadDone();
                        deliverySlots.clear();
                        deliverySlots.addAll(listItems);
                        SortProductsAdapter.SortProductItem chosen = null;
                        for (BaseListAdapter.ListItem item : deliverySlots) {
                            // Matches the slot id from the arguments or from the last pick. If
                            // several rows share the id, the last one wins.
                            if (item instanceof SortProductsAdapter.SortProductItem && ((SortProductsAdapter.SortProductItem) item).id == deliverySlotId) {
                                chosen = (SortProductsAdapter.SortProductItem) item;
                            }
                        }
                        if (chosen != null) {
                            onDeliverySlotSelected(chosen);
                        } else {
                            // The slot picked before is not offered here.
                            deliverySlotId = -1;
                            slotItem.slotText = getString(R.string.checkout_choose_slot_prompt);
                            checkoutAdapter.notifyDataSetChanged();
                        }
                    }
                }, CheckoutFragment.this, CheckoutFragment.this);
            }
        }, this, this);
    }

    /**
     * The slot card shows the day (the header row above the slot) and the time.
     */
    public void onDeliverySlotSelected(SortProductsAdapter.SortProductItem selectedSlot) {
        deliverySlotId = selectedSlot.id;
        String day = "";
        // Each header row comes before its slots, so day holds the latest header. For example,
        // [header "Tomorrow", slot 7 "10-12"] with slot 7 picked gives "Tomorrow, 10-12". Every
        // other slot's flag is cleared.
        for (BaseListAdapter.ListItem item : deliverySlots) {
            if (item instanceof SortProductsAdapter.DeliverySlotHeaderItem) {
                day = ((SortProductsAdapter.DeliverySlotHeaderItem) item).headerTitle;
            } else if (item instanceof SortProductsAdapter.SortProductItem) {
                SortProductsAdapter.SortProductItem slot = (SortProductsAdapter.SortProductItem) item;
                slot.selected = slot.id == deliverySlotId;
                if (slot.selected) {
                    slotItem.slotText = TextUtils.isEmpty(day) ? slot.text : day + ", " + slot.text;
                }
            }
        }
        checkoutAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, View view, Object data) {
        if (data == null) {
            return;
        }
        // The view type decides the action: 132 opens the address picker, 133 opens the slot
        // picker, 121 picks a payment method and 124 toggles the wallet. Any other type is
        // ignored.
        switch (((BaseListAdapter.ListItem) data).getViewType()) {
            case 132:
                // The picker gets the current address lists and reports back through the host
                // activity.
                fragmentListener.replaceFragment(getId(), SelectAddressFragment.newInstance(addressItems, addresses), null,
                        R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
                break;
            case 133:
                // Slots depend on the address's area, so the slot picker stays closed until an
                // address is chosen.
                if (addressId <= 0) {
                    showAlertMessage(getString(R.string.checkout_choose_address_msg));
                    break;
                }
                // The picker gets this same deliverySlots list. onDeliverySlotSelected then marks
                // the choice on these items.
                fragmentListener.replaceFragment(getId(), DeliverySlotFragment.newInstance(deliverySlots), null,
                        R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
                break;
            case 121:
                // One method at a time.
                for (BaseListAdapter.ListItem item : paymentItems) {
                    if (item instanceof CheckoutPaymentAdapter.PaymentMethodItem) {
                        ((CheckoutPaymentAdapter.PaymentMethodItem) item).selected = item == data;
                    }
                }
                paymentAdapter.notifyDataSetChanged();
                break;
            case 124:
                // The row has already flipped its own flag.
                updateWallet(((CheckoutPaymentAdapter.RewardPointsItem) data).selected);
                break;
            default:
                break;
        }
    }

    private void updateWallet(boolean applyWallet) {
        AnalyticsManager.getInstance().logEvent("Checkout_Wallet_Tapped");
        UpdateWalletRequest request = new UpdateWalletRequest();
        request.setApplyWallet(applyWallet);
        fragmentListener.showProgress();
        // Sends the flow and the current orderId. In the cart flows that id comes from checkout;
        // in the revise flow it comes from the arguments.
        eventManager.updateWallet(flow, orderId, request, new ApiRequestManager.UpdateWalletResultNotifier() {
            @Override
            public void onWalletUpdated(List<BaseListAdapter.ListItem> items) {
                fragmentListener.hideProgress();
                // The refreshed rows keep the payment method chosen before, through
                // showPaymentItems.
                showPaymentItems(items);
            }
        }, this, this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.checkout_place_order_btn) {
            AnalyticsManager.getInstance().logEvent("Checkout_Place_Order");
            placeOrder();
        }
    }

    /**
     * Address, slot, the names when they are required and a payment method must be chosen first.
     * An online payment goes through the payment page before the order is placed.
     */
    private void placeOrder() {
        // The checks run in order and only the first unmet one is reported.
        CheckoutPaymentAdapter.PaymentMethodItem method = getSelectedPaymentMethod();
        if (addressId <= 0) {
            showAlertMessage(getString(R.string.checkout_choose_address_msg));
        } else if (deliverySlotId <= 0) {
            showAlertMessage(getString(R.string.checkout_choose_slot_msg));
        } else if (!namesItem.optionalNames && (TextUtils.isEmpty(namesItem.doctorName.trim()) || TextUtils.isEmpty(namesItem.patientName.trim()))) {
            showAlertMessage(getString(R.string.checkout_enter_names_msg));
        } else if (method == null && flow != CheckoutFlow.REVISED_ORDER) {
            showAlertMessage(getString(R.string.checkout_choose_payment_msg));
        } else if (method != null && "online".equalsIgnoreCase(method.paymentMethod.getType()) && flow != CheckoutFlow.REVISED_ORDER) {
            startOnlinePayment();
        } else {
            submitOrder();
        }
    }

    private OrderRequest buildOrderRequest() {
        OrderRequest request = new OrderRequest();
        request.getOrder().setAddressId(addressId);
        // The slot id is sent as a string.
        request.getOrder().setDeliverySlotId(String.valueOf(deliverySlotId));
        // The payment method is set only when a method is selected.
        if (getSelectedPaymentType() != null) {
            request.getOrder().setPaymentMethod(getSelectedPaymentType());
        }
        request.getOrder().setDoctorName(namesItem.doctorName.trim());
        request.getOrder().setPatientName(namesItem.patientName.trim());
        // The prescription is attached only when its id is positive.
        if (prescriptionId > 0) {
            request.getOrder().setPrescriptionId(prescriptionId);
        }
        return request;
    }

    private void submitOrder() {
        fragmentListener.showProgress();
        // The revise flow updates the order; both cart flows place it with the orderId from
        // checkout.
        if (flow == CheckoutFlow.REVISED_ORDER) {
            eventManager.reviseOrder(orderId, buildOrderRequest(), new ApiRequestManager.ReviseOrderResultNotifier() {
                @Override
                public void onOrderRevised() {
                    showSuccess(true);
                }
            }, this, this);
        } else {
            eventManager.placeOrder(orderId, buildOrderRequest(), new ApiRequestManager.PlaceOrderResultNotifier() {
                @Override
                public void onAction() {
                    showSuccess(false);
                }
            }, this, this);
        }
    }

    private void showSuccess(boolean isOrderUpdate) {
        fragmentListener.hideProgress();
        // If the fragment is no longer attached, only the progress is hidden and no success screen
        // opens.
        if (getActivity() == null) {
            return;
        }
        CheckoutPaymentAdapter.PaymentMethodItem method = getSelectedPaymentMethod();
        // The success screen gets the selected method's name, or "" when none is selected.
        startActivity(CheckOutSuccessActivity.newIntent(getActivity(), orderId, isOrderUpdate, method == null ? "" : method.paymentMethod.getName()));
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
        // The cart or order is done with; back from the success screen goes home.
        getActivity().finish();
    }

    private void startOnlinePayment() {
        InitializePaymentRequest request = new InitializePaymentRequest();
        // The request always asks for an online card payment, whichever online row was selected.
        request.setPaymentMethod("online");
        request.setPaymentInstrument("card");
        fragmentListener.showProgress();
        eventManager.initializePayment(orderId, request, new ApiRequestManager.InitializePaymentResultNotifier() {
            @Override
            public void onPaymentInitialized(InitializePaymentResponse paymentResponse) {
                fragmentListener.hideProgress();
                // The page opens only after the payment call has answered.
                showPaymentPage(paymentResponse.getPayment().getUrl());
            }

            @Override
            public void onPaymentError(boolean isValidationError, String message, int messageId) {
                fragmentListener.hideProgress();
                showAlertMessage(messageId != 0 ? getString(messageId) : message);
            }
        }, this, this);
    }

    /**
     * The payment gateway's page opens over the checkout. It ends on its result page, whose
     * status tells whether the order can be placed.
     */
    private void showPaymentPage(String url) {
        // The dialog covers the whole screen with the payment page.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar);
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
                // The isShowing check handles the result page once, even if it loads again.
                // dismiss() does not call the cancel listener, so no second result is reported.
                if (pageUrl.contains("/result?status=") && dialog.isShowing()) {
                    dialog.dismiss();
                    // Paid only when "status=paid" appears anywhere in the result page's URL.
                    onPaymentResult(pageUrl.contains("status=paid"));
                }
            }
        });
        dialog.setContentView(webView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Closing the page with back cancels the dialog and counts as an unpaid result.
                onPaymentResult(false);
            }
        });
        dialog.show();
        webView.loadUrl(url);
    }

    private void onPaymentResult(boolean paid) {
        if (paid) {
            // After a paid result, the order is placed with the same orderId that the payment was
            // started for.
            submitOrder();
            return;
        }
        PaymentRequestModels.PaymentRequest request = new PaymentRequestModels.PaymentRequest();
        request.getOrder().setPaymentMethod("online");
        request.getOrder().setPaymentInstrument("card");
        fragmentListener.showProgress();
        eventManager.reportPaymentFailure(orderId, request, new ApiRequestManager.PaymentFailureResultNotifier() {
            @Override
            public void onPaymentFailure(CartResponse cartResponse) {
                fragmentListener.hideProgress();
                // The order stays open: its cart is shown again, then checked out with the same
                // address, slot and prescription.
                showAlert(getString(R.string.checkout_payment_failed_msg), new AlertDialogListeners.ClickListener() {
                    @Override
                    public void onClick() {
                        // Passes the current order id, names, address, slot and prescription on to
                        // the cart screen.
                        fragmentListener.replaceFragment(getId(), CartCheckoutFragment.newInstance(orderId, namesItem.doctorName, namesItem.patientName, addressId, deliverySlotId, prescriptionId), null,
                                R.anim.push_left_in, R.anim.fade_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
                    }
                }, false);
            }
        }, this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics start and stop calls follow the fragment's visible lifetime.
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
                navigateBack();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.checkout_title);
    }

    @Override
    public int getMenuResource() {
        // 0 means the toolbar gets no menu, so there is no menu click listener either.
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
