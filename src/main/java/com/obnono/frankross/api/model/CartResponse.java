package com.obnono.frankross.api.model;

import com.obnono.frankross.utils.AnalyticsUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CartResponse {
    /**
     * The cart's own id, sent inside an order.
     */
    @SerializedName("id")
    private long id;

    /**
     * Distinct from the cart id above and read through getOrderId.
     */
    @SerializedName("order_id")
    private long orderId;

    @SerializedName("line_items")
    private List<CartItem> lineItems;

    /**
     * This total and the next five are kept as the server's strings and become doubles only in
     * their getters.
     */
    @SerializedName("line_items_total")
    private String lineItemsTotal;

    @SerializedName("cart_total")
    private String cartTotal;

    @SerializedName("net_payable_amount")
    private String netPayableAmount;

    @SerializedName("shipping_total")
    private String shippingTotal;

    @SerializedName("discount_total")
    private String discountTotal;

    @SerializedName("promotion_discount_total")
    private String promotionDiscountTotal;

    @SerializedName("shipping_description")
    private String shippingDescription;

    /**
     * Kept as a raw string, not a boolean, and returned unchanged.
     */
    @SerializedName("patient_details_required")
    private String patientDetailsRequired;

    /**
     * Prescription-free ordering, retryability and wallet flags are primitives, so each reads as
     * false when its key is missing.
     */
    @SerializedName("order_without_prescription")
    private boolean orderWithoutPrescription;

    @SerializedName("payment_retryable")
    private boolean paymentRetryable;

    @SerializedName("fully_paid_by_wallet")
    private boolean fullyPaidByWallet;

    @SerializedName("apply_wallet")
    private boolean applyWallet;

    /**
     * Unlike the string totals, both wallet fields are JSON numbers parsed directly into doubles.
     */
    @SerializedName("wallet_amount")
    private double walletAmount;

    /**
     * What the user has in the wallet; wallet_amount is the part of it applied to this cart.
     */
    @SerializedName("wallet_balance")
    private double walletBalance;


    /**
     * Cart-level cash-back text and flag; CartItem carries its own pair for each line.
     */
    @SerializedName("cash_back_desc")
    private String cashBackDesc;

    @SerializedName("cash_back")
    private boolean cashBack;

    @SerializedName("payment_methods")
    private List<PaymentMethod> paymentMethods;

    @SerializedName("promotions")
    private List<PromotionInfo> promotions;

    @SerializedName("payments")
    private List<PaymentInfo> payments;

    public List<CartItem> getLineItems() {
        return lineItems;
    }

    public void setLineItems(List<CartItem> lineItems) {
        this.lineItems = lineItems;
    }

    public double getLineItemsTotal() {
        return AnalyticsUtils.toDouble(lineItemsTotal);
    }

    public double getCartTotal() {
        return AnalyticsUtils.toDouble(cartTotal);
    }

    public double getShippingTotal() {
        return AnalyticsUtils.toDouble(shippingTotal);
    }

    public double getDiscountTotal() {
        return AnalyticsUtils.toDouble(discountTotal);
    }

    public String getShippingDescription() {
        return shippingDescription;
    }

    public String getPatientDetailsRequired() {
        return patientDetailsRequired;
    }

    public double getPromotionDiscountTotal() {
        return AnalyticsUtils.toDouble(promotionDiscountTotal);
    }

    public List<PromotionInfo> getPromotions() {
        return promotions;
    }

    public boolean isOrderWithoutPrescription() {
        return orderWithoutPrescription;
    }

    public long getOrderId() {
        return orderId;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public double getWalletAmount() {
        return walletAmount;
    }

    public double getWalletBalance() {
        return walletBalance;
    }

    public boolean isApplyWallet() {
        return applyWallet;
    }

    public double getNetPayableAmount() {
        return AnalyticsUtils.toDouble(netPayableAmount);
    }

    /**
     * Negates paymentRetryable, so false in the JSON, or no key at all, yields true.
     */
    public boolean isPaymentNotRetryable() {
        return !paymentRetryable;
    }

    public boolean isFullyPaidByWallet() {
        return fullyPaidByWallet;
    }

    public List<PaymentInfo> getPayments() {
        return payments;
    }

    public String getCashBackDesc() {
        return cashBackDesc;
    }

    public boolean isCashBack() {
        return cashBack;
    }

    public static class CartItem {
        @SerializedName("variant_id")
        private long variantId;

        @SerializedName("variant_name")
        private String variantName;

        @SerializedName("quantity")
        private int quantity;

        /**
         * prescriptionRequired and prescriptionAvailable are separate flags, and both read as
         * false when absent.
         */
        @SerializedName("prescription_required")
        private boolean prescriptionRequired;

        /**
         * Package sizes stay strings and are returned unchanged, unlike the price strings below.
         */
        @SerializedName("inner_package_quantity")
        private String innerPackageQuantity;

        @SerializedName("outer_package_quantity")
        private String outerPackageQuantity;

        @SerializedName("prescription_message")
        private String prescriptionMessage;

        @SerializedName("prescription_available")
        private boolean prescriptionAvailable;

        @SerializedName("unit_of_sale")
        private String unitOfSale;

        /**
         * Stays 0 when max_orderable_quantity is absent.
         */
        @SerializedName("max_orderable_quantity")
        private int maxOrderableQuantity = 0;

        @SerializedName("mrp")
        private String mrp = "";

        @SerializedName("sales_price")
        private String salesPrice = "";

        @SerializedName("promotional_price")
        private String promotionalPrice = "";

        @SerializedName("total")
        private String total = "";

        @SerializedName("discount_amount")
        private String discountAmount = "";

        @SerializedName("discount_percent")
        private String discountPercent = "";

        /**
         * Unlike the cart-level cash-back text, this one defaults to "" when the key is absent.
         */
        @SerializedName("cash_back_desc")
        private String cashBackDesc = "";

        /**
         * These flags default to false, so a line missing active, pharma or cash_back reads as
         * inactive, non-pharma and without cash back.
         */
        @SerializedName("active")
        private boolean active = false;

        @SerializedName("pharma")
        private boolean pharma = false;

        @SerializedName("cash_back")
        private boolean cashBack = false;


        public long getVariantId() {
            return variantId;
        }

        public double getDiscountAmount() {
            return AnalyticsUtils.toDouble(discountAmount);
        }

        public String getVariantName() {
            return variantName;
        }

        public double getSalesPrice() {
            return AnalyticsUtils.toDouble(salesPrice);
        }

        public boolean isPrescriptionRequired() {
            return prescriptionRequired;
        }

        public double getTotal() {
            return AnalyticsUtils.toDouble(total);
        }

        public boolean isPrescriptionAvailable() {
            return prescriptionAvailable;
        }

        public String getInnerPackageQuantity() {
            return innerPackageQuantity;
        }

        public int getMaxOrderableQuantity() {
            return maxOrderableQuantity;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getUnitOfSale() {
            return unitOfSale;
        }

        public double getPromotionalPrice() {
            return AnalyticsUtils.toDouble(promotionalPrice);
        }

        public double getDiscountPercent() {
            return AnalyticsUtils.toDouble(discountPercent);
        }

        public boolean isActive() {
            return active;
        }

        public String getOuterPackageQuantity() {
            return outerPackageQuantity;
        }

        public boolean isPharma() {
            return pharma;
        }

        public String getPrescriptionMessage() {
            return prescriptionMessage;
        }

        public String getCashBackDesc() {
            return cashBackDesc;
        }

        public boolean isCashBack() {
            return cashBack;
        }
    }

    /**
     * One payment recorded against the cart; each field defaults to "" when its key is absent.
     */
    public static class PaymentInfo {
        @SerializedName("payment_method")
        private String paymentMethod = "";

        @SerializedName("payment_instrument")
        private String paymentInstrument = "";

        @SerializedName("amount")
        private String amount = "";

        @SerializedName("status")
        private String status = "";

        public String getPaymentMethod() {
            return paymentMethod;
        }

        public String getPaymentInstrument() {
            return paymentInstrument;
        }
    }

    /**
     * Code, status and message of a coupon; all three default to "", so a missing key reads as an
     * empty string, not null.
     */
    public static class CartStatus {
        @SerializedName("code")
        private String code = "";

        @SerializedName("status")
        private String status = "";

        @SerializedName("message")
        private String message = "";

        public String getMessage() {
            return message;
        }

        public String getStatus() {
            return status;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * One promotion on the cart; name, description and image URL default to empty strings.
     */
    public static class PromotionInfo {
        @SerializedName("name")
        private String name = "";

        @SerializedName("description")
        private String description = "";

        @SerializedName("image_url")
        private String imageUrl = "";

        /**
         * Pre-filled with an empty CartStatus, so getCoupon returns a usable object when the
         * promotion has no coupon key.
         */
        @SerializedName("coupon")
        private CartStatus coupon = new CartStatus();

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public CartStatus getCoupon() {
            return coupon;
        }
    }
}
