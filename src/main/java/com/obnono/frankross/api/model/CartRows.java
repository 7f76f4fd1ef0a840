/*
 * Turns one parsed cart into adapter rows for two screens: build for the cart list and
 * buildCheckout for the payment step. build classifies each line through a fixed chain of checks,
 * copies the line's fields into its row with fill, then appends the offers, coupon and summary
 * rows. buildCheckout lists the payment methods, the wallet row and the amount rows, with labels
 * read from string resources through the application context. Each call returns a new list and
 * does not change the cart.
 */
package com.obnono.frankross.api.model;

import android.content.Context;

import com.obnono.frankross.FrankRossApplication;
import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.CartItemsAdapter;
import com.obnono.frankross.ui.adapters.CheckoutPaymentAdapter;
import com.obnono.frankross.ui.viewmodels.PaymentSummaryItem;
import com.obnono.frankross.ui.viewmodels.TitleItem;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the cart screen rows and the checkout payment rows from a parsed cart. An empty cart gives
 * an empty cart list, which the screen shows as its empty view.
 */
public class CartRows {

    /**
     * One row per line (inactive, sold out, short of stock or regular; plain rows for a revised
     * order), then the offers, the coupon row and the order summary.
     */
    public static List<ListItem> build(CartResponse cart, boolean revisedOrder) {
        // The cart itself must not be null; only its line list is checked.
        List<ListItem> rows = new ArrayList<>();
        // With no lines the list stays empty: no offers, coupon or summary row, even when the cart
        // has promotions or totals.
        if (cart.getLineItems() == null || cart.getLineItems().isEmpty()) {
            return rows;
        }
        for (CartResponse.CartItem item : cart.getLineItems()) {
            // The order of checks decides the row type. A revised order shows every line as a
            // plain row whatever its state, and an inactive line stays inactive even at a maximum
            // of 0. Example: quantity 5 with max 3 gives StockInfoData, quantity 3 with max 3
            // gives ProductData, and max 0 gives UnavailableItemData at any quantity.
            if (revisedOrder) {
                rows.add(fill(new CartItemsAdapter.SimpleProductData(), item));
            } else if (!item.isActive()) {
                // An inactive row carries only its id and name and is not passed through fill.
                CartItemsAdapter.InactiveItemData inactive = new CartItemsAdapter.InactiveItemData();
                inactive.id = item.getVariantId();
                inactive.inactiveName = item.getVariantName();
                rows.add(inactive);
            } else if (item.getMaxOrderableQuantity() == 0) {
                rows.add(fill(new CartItemsAdapter.UnavailableItemData(), item));
            } else if (item.getQuantity() > item.getMaxOrderableQuantity()) {
                rows.add(fill(new CartItemsAdapter.StockInfoData(), item));
            } else {
                rows.add(fill(new CartItemsAdapter.ProductData(), item));
            }
        }
        // The offers row needs a non-empty promotion list and is left out for revised orders.
        if (!revisedOrder && cart.getPromotions() != null && !cart.getPromotions().isEmpty()) {
            CartItemsAdapter.OffersData offers = new CartItemsAdapter.OffersData();
            offers.offers = cart.getPromotions();
            rows.add(offers);
        }
        if (!revisedOrder) {
            // Always added for a normal order, even when no promotion has a coupon; the row then
            // keeps CouponData's defaults.
            rows.add(buildCoupon(cart));
        }
        // The summary row is always last, for revised orders too.
        rows.add(buildSummary(cart));
        return rows;
    }

    /**
     * A line is in stock while its quantity fits the orderable maximum, and sold out at a maximum
     * of 0.
     */
    static <T extends CartItemsAdapter.ProductData> T fill(T row, CartResponse.CartItem item) {
        // Generic, so the caller gets back the subclass it passed in, with every shared
        // ProductData field set.
        row.variantId = item.getVariantId();
        row.productNameText = item.getVariantName();
        row.quantity = item.getQuantity();
        // The promotional price wins only when it is above 0: promo 80 with sales 100 gives 80,
        // while promo 0 gives 100.
        row.price = item.getPromotionalPrice() > 0 ? item.getPromotionalPrice() : item.getSalesPrice();
        row.totalPrice = item.getTotal();
        row.active = item.isActive();
        row.pharma = item.isPharma();
        // available and soldOut both come from the maximum: 0 gives available false and soldOut
        // true, and 2 gives available true and soldOut false. At a maximum of -1 both are false.
        row.available = item.getMaxOrderableQuantity() > 0;
        row.soldOut = item.getMaxOrderableQuantity() == 0;
        // Quantity 4 with max 2 gives inStock false; quantity 2 with max 2 gives true.
        row.inStock = item.getQuantity() <= item.getMaxOrderableQuantity();
        row.stockLeft = item.getMaxOrderableQuantity();
        row.maxOrderableQty = item.getMaxOrderableQuantity();
        row.stripPrefix = item.getInnerPackageQuantity();
        row.stripValue = item.getOuterPackageQuantity();
        row.stripSuffix = item.getUnitOfSale();
        // Built from the three strip fields just assigned, so it must come after them.
        row.stripInfo = AnalyticsUtils.buildStripInfo(row.stripPrefix, row.stripValue, row.stripSuffix);
        row.prescriptionRequired = item.isPrescriptionRequired();
        row.prescriptionText = item.getPrescriptionMessage();
        row.prescriptionApproved = item.isPrescriptionAvailable();
        row.hasCashback = item.isCashBack();
        row.cashbackMessage = item.getCashBackDesc();
        return row;
    }

    /**
     * Shows the coupon of the first promotion that carries one; status "applied" or "expired".
     */
    private static CartItemsAdapter.CouponData buildCoupon(CartResponse cart) {
        CartItemsAdapter.CouponData coupon = new CartItemsAdapter.CouponData();
        if (cart.getPromotions() != null) {
            for (CartResponse.PromotionInfo promotion : cart.getPromotions()) {
                // A coupon object must carry a non-null code, because isEmpty is called on it; a
                // coupon with an empty code is skipped and the search goes on.
                if (promotion.getCoupon() != null && !promotion.getCoupon().getCode().isEmpty()) {
                    coupon.code = promotion.getCoupon().getCode();
                    coupon.message = promotion.getCoupon().getMessage();
                    // Status is matched without regard to case. Any other status, or null, leaves
                    // both applied and expired false.
                    coupon.applied = "applied".equalsIgnoreCase(promotion.getCoupon().getStatus());
                    coupon.expired = "expired".equalsIgnoreCase(promotion.getCoupon().getStatus());
                    // Only the first promotion with a coupon code is shown; later ones are
                    // ignored.
                    break;
                }
            }
        }
        return coupon;
    }

    /**
     * The screen reads orderWithoutPrescription as "the order may go without a prescription" and
     * orderId as the cart's order id.
     */
    private static CartItemsAdapter.OrderSummaryData buildSummary(CartResponse cart) {
        CartItemsAdapter.OrderSummaryData summary = new CartItemsAdapter.OrderSummaryData();
        summary.itemsPrice = cart.getLineItemsTotal();
        summary.shippingCharges = cart.getShippingTotal();
        summary.orderTotal = cart.getNetPayableAmount();
        summary.discountAmount = cart.getPromotionDiscountTotal();
        // The savings value comes from getDiscountTotal, while discountAmount above comes from the
        // promotion discount total.
        summary.shippingTotalSavings = cart.getDiscountTotal();
        summary.shippingChargesDescription = cart.getShippingDescription();
        summary.hasCashback = cart.isCashBack();
        summary.cashbackMessage = cart.getCashBackDesc();
        summary.orderWithoutPrescription = cart.isOrderWithoutPrescription();
        summary.orderId = cart.getOrderId();
        return summary;
    }

    /**
     * The payment rows: the methods (the first one selected), the wallet points when a wallet
     * method is offered, then the order summary amounts.
     */
    public static List<ListItem> buildCheckout(CartResponse cart) {
        // The application context must be available, since every amount label below is read from
        // string resources.
        Context context = FrankRossApplication.getAppContext();
        List<ListItem> rows = new ArrayList<>();
        // The header goes in first, so the list size is exactly 1 when the first method is about
        // to be added.
        rows.add(new CheckoutPaymentAdapter.PayUsingHeaderItem());
        boolean walletOffered = false;
        if (cart.getPaymentMethods() != null) {
            for (PaymentMethod method : cart.getPaymentMethods()) {
                CheckoutPaymentAdapter.PaymentMethodItem item = new CheckoutPaymentAdapter.PaymentMethodItem();
                item.paymentMethod = method;
                // True only for the first method: with [cod, online] cod is selected and online is
                // not. With no methods, no row is selected.
                item.selected = rows.size() == 1;
                rows.add(item);
                // Accumulates across all methods and compares the type without regard to case, so
                // "WALLET" anywhere in the list adds the points row.
                walletOffered |= "wallet".equalsIgnoreCase(method.getType());
            }
        }
        // The points row follows all the method rows, and its selection comes from the cart's
        // wallet flag rather than from the method list.
        if (walletOffered) {
            CheckoutPaymentAdapter.RewardPointsItem points = new CheckoutPaymentAdapter.RewardPointsItem();
            points.amount = cart.getWalletBalance();
            points.selected = cart.isApplyWallet();
            rows.add(points);
        }
        rows.add(new TitleItem(context.getString(R.string.models_checkout_order_summary)));
        addAmount(rows, context.getString(R.string.models_checkout_items_total), cart.getLineItemsTotal());
        // Discount and wallet rows appear only for amounts above 0; items total, delivery charges
        // and amount payable always appear. With discount 0 and wallet 50 the rows after the title
        // are items, delivery, wallet and payable.
        if (cart.getPromotionDiscountTotal() > 0) {
            addAmount(rows, context.getString(R.string.models_checkout_coupon_discount), cart.getPromotionDiscountTotal());
        }
        addAmount(rows, context.getString(R.string.models_checkout_delivery_charges), cart.getShippingTotal());
        if (cart.getWalletAmount() > 0) {
            addAmount(rows, context.getString(R.string.models_checkout_wallet), cart.getWalletAmount());
        }
        addAmount(rows, context.getString(R.string.models_checkout_amount_payable), cart.getNetPayableAmount());
        return rows;
    }

    /**
     * Appends one label and amount row; the amount is passed through as a double without
     * formatting.
     */
    private static void addAmount(List<ListItem> rows, String title, double amount) {
        PaymentSummaryItem item = new PaymentSummaryItem();
        item.title = title;
        item.amount = amount;
        rows.add(item);
    }
}
