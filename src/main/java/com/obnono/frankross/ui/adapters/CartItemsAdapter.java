/*
 * Drives the cart screen's RecyclerView by giving BaseListAdapter twelve row delegates, eleven of
 * them defined here, each pairing a type number between 111 and 123 with a layout, a ViewHolder
 * that looks up its views once, and a bind step that copies one ListItem onto those views. Each
 * data class returns the same number as the delegate whose bind casts it to that class. Product
 * rows send taps on the quantity, delete icon or whole row to the shared OnItemClickListener,
 * along with the tapped view. The coupon row also writes typed text back into its CouponData and
 * resets an expired coupon locally.
 */
package com.obnono.frankross.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.CartResponse;
import com.obnono.frankross.ui.customviews.CirclePageIndicator;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.viewmodels.BorderDelegate;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class CartItemsAdapter extends BaseListAdapter {
  public CartItemsAdapter(@NonNull List<ListItem> dataList) {
    super(dataList);
  }

  /**
   * Returns one delegate per row kind; the initial capacity of 12 equals the number of delegates
   * added, so the list does not need to grow.
   */
  @NonNull
  @Override
  protected List<ViewType> createViewTypes() {
    final List<ViewType> viewHolderTypeList = new ArrayList<>(12);

    viewHolderTypeList.add(new InactiveItemDelegate());
    viewHolderTypeList.add(new ProductListDelegate());
    viewHolderTypeList.add(new UnavailableItemDelegate());
    viewHolderTypeList.add(new StockInfoDelegate());
    viewHolderTypeList.add(new EnterCouponDelegate());
    viewHolderTypeList.add(new OrderSummaryDelegate());
    viewHolderTypeList.add(new KeyFeatureDelegate());
    viewHolderTypeList.add(new BorderDelegate());
    viewHolderTypeList.add(new KeyFeaturesHeaderDelegate());
    viewHolderTypeList.add(new OffersDelegate());
    viewHolderTypeList.add(new CouponCodesDelegate());
    viewHolderTypeList.add(new SimpleProductDelegate());

    return viewHolderTypeList;
  }

  /**
   * Full cart line (type 112). It uses the same layout and holder as SimpleProductDelegate, but
   * also shows the cashback strip and wires quantity, delete and row taps.
   */
  private static class ProductListDelegate implements ViewType {
    @Override
    public int getViewType() {
      return 112;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
      return createProductViewHolder(parent);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position,
        OnItemClickListener recyclerViewClickListener) {
      // The downcasts rely on the item being a ProductData or subclass; an item of another class
      // reaching this bind would fail with ClassCastException.
      bind((ProductViewHolder) viewHolder, (ProductData) data, position, recyclerViewClickListener);
    }

    public ProductViewHolder createProductViewHolder(ViewGroup parent) {
      final View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item, parent, false);
      final ProductViewHolder productViewHolder = new ProductViewHolder(view);

      return productViewHolder;
    }

    /**
     * Fills every text view from the item. Price and totalPrice go through the two nested
     * formatAmount calls with an empty prefix, and quantity is printed as a plain integer, so 3
     * becomes "3".
     */
    public void bind(ProductViewHolder viewHolder, ProductData data, int position,
        OnItemClickListener recyclerViewClickListener) {
      viewHolder.productNameTv.setText(data.productNameText);
      viewHolder.priceTv.setText(
          AnalyticsUtils.formatAmount(viewHolder.priceTv.getContext(), "", AnalyticsUtils.formatAmount(data.price)));
      viewHolder.amountTv.setText(String.valueOf(data.quantity));
      viewHolder.stripInfoTv.setText(data.stripInfo);
      viewHolder.totalPriceTv.setText(AnalyticsUtils.formatAmount(viewHolder.totalPriceTv.getContext(), "",
          AnalyticsUtils.formatAmount(data.totalPrice)));

      // Both branches set visibility because holders are reused; without the GONE branch, a line
      // without cashback could keep the strip shown for an earlier item.
      if (data.hasCashback) {
        viewHolder.cashbackLayout.setVisibility(View.VISIBLE);
        viewHolder.cashbackMessageTv.setText(data.cashbackMessage);
      } else {
        viewHolder.cashbackLayout.setVisibility(View.GONE);
      }

      // When prescriptionRequired is false the label is hidden, and its text and colour are left
      // as they were because they are not visible.
      if (data.prescriptionRequired) {
        viewHolder.prescriptionRequiredTv.setVisibility(View.VISIBLE);
        viewHolder.prescriptionRequiredTv.setText(data.prescriptionText);

        // The colour reflects approval: an approved prescription shows the green colour resource,
        // otherwise the required-prescription colour.
        viewHolder.prescriptionRequiredTv.setTextColor(
            (data.prescriptionApproved) ? viewHolder.prescriptionRequiredTv.getContext()
                .getResources()
                .getColor(R.color.frankross_green)
                : viewHolder.prescriptionRequiredTv.getContext()
                    .getResources()
                    .getColor(R.color.prescription_rqrd_txt_color));
      } else {
        viewHolder.prescriptionRequiredTv.setVisibility(View.GONE);
      }

      // With a null listener no click handlers are attached. The three handlers differ only in the
      // view they are set on, and the listener receives that view together with the captured
      // position and item.
      if (recyclerViewClickListener != null) {
        viewHolder.amountTv.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            recyclerViewClickListener.onItemClick(position, view, data);
          }
        });

        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            recyclerViewClickListener.onItemClick(position, view, data);
          }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            recyclerViewClickListener.onItemClick(position, view, data);
          }
        });
      }
    }
  }

  /**
   * Shared by ProductListDelegate and SimpleProductDelegate, which both inflate cart_list_item;
   * views are looked up once here so bind only sets values.
   */
  private static class ProductViewHolder extends RecyclerView.ViewHolder {
    private RobotoTextView productNameTv, priceTv, stripInfoTv, totalPriceTv, prescriptionRequiredTv, amountTv,
        discountInfoTv, discountPriceTv;
    private ImageView deleteIcon;
    private LinearLayout cashbackLayout;
    private RobotoTextView cashbackMessageTv;

    public ProductViewHolder(View itemView) {
      super(itemView);
      productNameTv = (RobotoTextView) itemView.findViewById(R.id.cart_list_item_product_name_tv);
      priceTv = (RobotoTextView) itemView.findViewById(R.id.cart_list_item_product_price_tv);
      stripInfoTv = (RobotoTextView) itemView.findViewById(R.id.cart_list_item_product_strip_info_tv);
      totalPriceTv = (RobotoTextView) itemView.findViewById(R.id.cart_list_item_product_total_price_tv);
      prescriptionRequiredTv = (RobotoTextView) itemView.findViewById(R.id.cart_prescription_required_tv);
      amountTv = (RobotoTextView) itemView.findViewById(R.id.cart_list_item_product_amount_tv);
      deleteIcon = (ImageView) itemView.findViewById(R.id.cart_list_item_product_delete_iv);
      discountInfoTv = (RobotoTextView) itemView.findViewById(R.id.cart_list_item_discount_info_tv);
      discountPriceTv = (RobotoTextView) itemView.findViewById(R.id.cart_list_item_discount_price_tv);
      cashbackLayout = (LinearLayout) itemView.findViewById(R.id.cart_cashback_message_linLyt);
      cashbackMessageTv = (RobotoTextView) itemView.findViewById(R.id.cart_cashback_message_tv);
    }
  }

  /**
   * Mutable cart line model filled by the caller. The binders here read the name, strip info,
   * price, totalPrice, quantity, the prescription flags and text, and the cashback pair;
   * StockInfoDelegate also reads stockLeft. Subclasses reuse every field and change only the view
   * type, which selects the delegate and layout.
   */
  public static class ProductData implements ListItem {
    public boolean isSelectable, isRemovable, prescriptionRequired, available, hasCashback, prescriptionApproved;
    public int quantity, stockLeft;
    public String productNameText, stripInfo, prescriptionText, categoryName, brandName, itemCode, imageUrl;
    public long variantId;
    public double price, totalPrice;
    public String cashbackMessage;
    public boolean inStock, soldOut, active, pharma;
    public int maxOrderableQty;
    public String stripPrefix, stripValue, stripSuffix;

    @Override
    public int getViewType() {
      return 112;
    }
  }

  /**
   * Row for a line shown as unavailable (type 119). It shows the same prices and prescription
   * label as a normal line but has no cashback strip and no quantity tap; only the row and its
   * delete icon report clicks.
   */
  private static class UnavailableItemDelegate implements ViewType {
    @Override
    public int getViewType() {
      return 119;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
      return createUnavailableItemViewHolder(parent);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position,
        OnItemClickListener recyclerViewClickListener) {
      bind((UnavailableItemViewHolder) viewHolder, (UnavailableItemData) data, position, recyclerViewClickListener);
    }

    public UnavailableItemViewHolder createUnavailableItemViewHolder(ViewGroup parent) {
      final View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item_unavailable, parent, false);
      final UnavailableItemViewHolder unavailableItemViewHolder = new UnavailableItemViewHolder(view);

      return unavailableItemViewHolder;
    }

    public void bind(UnavailableItemViewHolder viewHolder, UnavailableItemData data, int position,
        OnItemClickListener recyclerViewClickListener) {
      viewHolder.priceTv.setText(
          AnalyticsUtils.formatAmount(viewHolder.productNameTv.getContext(), "", AnalyticsUtils.formatAmount(data.price)));
      viewHolder.amountTv.setText(String.valueOf(data.quantity));
      viewHolder.stripInfoTv.setText(data.stripInfo);
      viewHolder.totalPriceTv.setText(AnalyticsUtils.formatAmount(viewHolder.totalPriceTv.getContext(), "",
          AnalyticsUtils.formatAmount(data.totalPrice)));
      viewHolder.productNameTv.setText(data.productNameText);

      if (data.prescriptionRequired) {
        viewHolder.prescriptionRequiredTv.setVisibility(View.VISIBLE);
        viewHolder.prescriptionRequiredTv.setText(data.prescriptionText);

        // The condition is negated compared with the other binders and the branches are swapped,
        // so the result is the same: approved gives green, not approved gives the
        // required-prescription colour.
        viewHolder.prescriptionRequiredTv.setTextColor(
            (!data.prescriptionApproved) ? viewHolder.prescriptionRequiredTv.getContext()
                .getResources()
                .getColor(R.color.prescription_rqrd_txt_color)
                : viewHolder.prescriptionRequiredTv.getContext()
                    .getResources()
                    .getColor(R.color.frankross_green));
      } else {
        viewHolder.prescriptionRequiredTv.setVisibility(View.GONE);
      }

      if (recyclerViewClickListener != null) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            recyclerViewClickListener.onItemClick(position, view, data);
          }
        });

        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            recyclerViewClickListener.onItemClick(position, view, data);
          }
        });
      }
    }
  }

  /**
   * Name, delete icon and prescription label have their own ids, while strip, price, total and
   * quantity reuse the ids of the regular cart line.
   */
  private static class UnavailableItemViewHolder extends RecyclerView.ViewHolder {
    private RobotoTextView productNameTv, stripInfoTv, totalPriceTv, priceTv, amountTv, prescriptionRequiredTv;
    private ImageView deleteIcon;

    public UnavailableItemViewHolder(View itemView) {
      super(itemView);
      productNameTv = (RobotoTextView) itemView.findViewById(R.id.cart_list_unavailable_item_product_name_tv);
      deleteIcon = (ImageView) itemView.findViewById(R.id.cart_list_unavialable_item_product_delete_iv);
      stripInfoTv = (RobotoTextView) itemView.findViewById(R.id.cart_list_item_product_strip_info_tv);
      totalPriceTv = (RobotoTextView) itemView.findViewById(R.id.cart_list_item_product_total_price_tv);
      priceTv = (RobotoTextView) itemView.findViewById(R.id.cart_list_item_product_price_tv);
      amountTv = (RobotoTextView) itemView.findViewById(R.id.cart_list_item_product_amount_tv);
      prescriptionRequiredTv = (RobotoTextView) itemView.findViewById(R.id.cart_unavailable_prescription_required_tv);
    }
  }

  /**
   * Carries the full ProductData field set but reports 119, so the row is drawn by
   * UnavailableItemDelegate.
   */
  public static class UnavailableItemData extends ProductData {

    @Override
    public int getViewType() {
      return 119;
    }
  }

  /**
   * Same fields as ProductData, reporting 120 so that StockInfoDelegate draws the row and uses
   * stockLeft.
   */
  public static class StockInfoData extends ProductData {

    @Override
    public int getViewType() {
      return 120;
    }
  }

  /**
   * Cart line with a low-stock note (type 120). It has the same text, cashback and click wiring as
   * ProductListDelegate plus the stock text, in its own layout.
   */
  private static class StockInfoDelegate implements ViewType {
    @Override
    public int getViewType() {
      return 120;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
      return createStockInfoViewHolder(parent);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position,
        OnItemClickListener recyclerViewClickListener) {
      bind((StockInfoViewHolder) viewHolder, (StockInfoData) data, position, recyclerViewClickListener);
    }

    public StockInfoViewHolder createStockInfoViewHolder(ViewGroup parent) {
      final View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_stock_info_list_item, parent, false);
      final StockInfoViewHolder stockInfoViewHolder = new StockInfoViewHolder(view);

      return stockInfoViewHolder;
    }

    public void bind(StockInfoViewHolder viewHolder, StockInfoData data, int position,
        OnItemClickListener recyclerViewClickListener) {
      viewHolder.productNameTv.setText(data.productNameText);
      viewHolder.priceTv.setText(
          AnalyticsUtils.formatAmount(viewHolder.productNameTv.getContext(), "", AnalyticsUtils.formatAmount(data.price)));
      viewHolder.amountTv.setText(String.valueOf(data.quantity));
      viewHolder.stripInfoTv.setText(data.stripInfo);
      viewHolder.totalPriceTv.setText(AnalyticsUtils.formatAmount(viewHolder.productNameTv.getContext(), "",
          AnalyticsUtils.formatAmount(data.totalPrice)));
      // Built from stockLeft with no plural handling: a stockLeft of 1 gives "Only 1 left in
      // stock" and 0 gives "Only 0 left in stock".
      viewHolder.stockInfoTv.setText("Only " + data.stockLeft + " left in stock");
      if (data.hasCashback) {
        viewHolder.cashbackLayout.setVisibility(View.VISIBLE);
        viewHolder.cashbackMessageTv.setText(data.cashbackMessage);
      } else {
        viewHolder.cashbackLayout.setVisibility(View.GONE);
      }

      if (data.prescriptionRequired) {
        viewHolder.prescriptionRequiredTv.setVisibility(View.VISIBLE);
        viewHolder.prescriptionRequiredTv.setText(data.prescriptionText);

        // Unlike the other product binders, this one ignores prescriptionApproved and always uses
        // the required-prescription colour.
        viewHolder.prescriptionRequiredTv.setTextColor(
            viewHolder.prescriptionRequiredTv.getContext().getResources().getColor(R.color.prescription_rqrd_txt_color));
      } else {
        viewHolder.prescriptionRequiredTv.setVisibility(View.GONE);
      }

      if (recyclerViewClickListener != null) {
        viewHolder.amountTv.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            recyclerViewClickListener.onItemClick(position, view, data);
          }
        });

        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            recyclerViewClickListener.onItemClick(position, view, data);
          }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            recyclerViewClickListener.onItemClick(position, view, data);
          }
        });
      }
    }
  }

  /**
   * View lookups for cart_stock_info_list_item; the cashback strip uses the same id names as in
   * the regular cart line layout.
   */
  private static class StockInfoViewHolder extends RecyclerView.ViewHolder {
    private RobotoTextView productNameTv, priceTv, stripInfoTv, totalPriceTv, prescriptionRequiredTv, stockInfoTv,
        amountTv;
    private ImageView deleteIcon;
    private LinearLayout cashbackLayout;
    private RobotoTextView cashbackMessageTv;

    public StockInfoViewHolder(View itemView) {
      super(itemView);
      productNameTv = (RobotoTextView) itemView.findViewById(R.id.cart_stock_info_list_item_product_name_tv);
      priceTv = (RobotoTextView) itemView.findViewById(R.id.cart_stock_info_list_item_product_price_tv);
      stripInfoTv = (RobotoTextView) itemView.findViewById(R.id.cart_stock_info_list_item_product_strip_info_tv);
      totalPriceTv = (RobotoTextView) itemView.findViewById(R.id.cart_stock_info_list_item_product_total_price_tv);
      prescriptionRequiredTv = (RobotoTextView) itemView.findViewById(R.id.cart_stock_info_prescription_required_tv);
      stockInfoTv = (RobotoTextView) itemView.findViewById(R.id.cart_stock_info_tv);
      amountTv = (RobotoTextView) itemView.findViewById(R.id.cart_stock_info_list_item_product_amount_tv);
      deleteIcon = (ImageView) itemView.findViewById(R.id.cart_stock_info_list_item_product_delete_iv);
      cashbackLayout = (LinearLayout) itemView.findViewById(R.id.cart_cashback_message_linLyt);
      cashbackMessageTv = (RobotoTextView) itemView.findViewById(R.id.cart_cashback_message_tv);
    }
  }

  /**
   * State of the coupon entry row. The code field mirrors the text field through the watcher set
   * in EnterCouponDelegate.bind, and the apply button handler may reset applied and expired in
   * place.
   */
  public static class CouponData implements ListItem {
    public String code, message;
    public boolean applied, expired;

    /**
     * These defaults give an empty, editable field. With applied and expired both false, bind
     * enables the input, shows Apply and hides the message, and it hides the clear button because
     * the text is empty.
     */
    public CouponData() {
      code = "";
      applied = false;
      expired = false;
      message = "";
    }

    @Override
    public int getViewType() {
      return 113;
    }
  }

  /**
   * Coupon entry row (type 113), the only binder here that writes user input back into its item.
   */
  private static class EnterCouponDelegate implements ViewType {
    @Override
    public int getViewType() {
      return 113;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
      return createEnterCouponViewHolder(parent);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position,
        OnItemClickListener recyclerViewClickListener) {
      bind((EnterCouponViewHolder) viewHolder, (CouponData) data, position, recyclerViewClickListener);
    }

    public EnterCouponViewHolder createEnterCouponViewHolder(ViewGroup parent) {

      final View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_coupon_code, parent, false);
      final EnterCouponViewHolder enterCouponViewHolder = new EnterCouponViewHolder(view);

      return enterCouponViewHolder;
    }

    /**
     * Restores the field from data.code, styles it by the applied and expired flags, then installs
     * the click and focus handlers, attaching the text watcher last.
     */
    public void bind(final EnterCouponViewHolder viewHolder, final CouponData data, final int position,
        final OnItemClickListener recyclerViewClickListener) {

      // A reused holder still has the watcher of the row it showed before. It goes first, so that
      // neither the setText below nor later typing writes into that row's CouponData.
      viewHolder.couponCodeInput.removeTextChangedListener(viewHolder.couponWatcher);
      viewHolder.couponCodeInput.setText(data.code);

      // Clear button visibility follows the text just set; the applied and expired branches below
      // override it to GONE.
      if (!TextUtils.isEmpty(viewHolder.couponCodeInput.getText().toString())) {
        viewHolder.clearButton.setVisibility(View.VISIBLE);
      } else {
        viewHolder.clearButton.setVisibility(View.GONE);
      }

      // There are three states. Applied locks the field, shows the remove label and shows the
      // message if it is non-empty. Expired but not applied locks the field with the expired
      // background and an expired-coloured message. Otherwise the field is editable with the apply
      // label and no message.
      if (data.applied) {
        viewHolder.couponCodeInput.setEnabled(false);
        viewHolder.clearButton.setVisibility(View.GONE);
        viewHolder.couponCodeInput.setBackgroundColor(
            viewHolder.couponCodeInput.getContext().getResources().getColor(R.color.cart_coupon_code_applied_background_color));
        viewHolder.applyButton.setText(viewHolder.applyButton.getContext().getResources().getString(R.string.remove));
        viewHolder.couponCodeInput.clearFocus();

        viewHolder.couponMessage.setVisibility(!TextUtils.isEmpty(data.message) ? View.VISIBLE : View.GONE);
        viewHolder.couponMessage.setText(data.message);
        if (data.expired) {
          viewHolder.couponMessage.setTextColor(
              viewHolder.couponMessage.getContext().getResources().getColor(R.color.prescription_reference_expired_txt_color));
        } else {
          viewHolder.couponMessage.setTextColor(
              viewHolder.couponMessage.getContext().getResources().getColor(R.color.frankross_common_text_color));
        }
      } else {
        if (data.expired) {
          viewHolder.clearButton.setVisibility(View.GONE);
          viewHolder.couponCodeInput.setEnabled(false);
          viewHolder.couponCodeInput.setBackgroundColor(
              viewHolder.couponCodeInput.getContext().getResources().getColor(R.color.cart_coupon_code_expired_txt_color));
          viewHolder.applyButton.setText(viewHolder.applyButton.getContext().getResources().getString(R.string.remove));
          viewHolder.couponMessage.setTextColor(
              viewHolder.couponMessage.getContext().getResources().getColor(R.color.prescription_reference_expired_txt_color));
          viewHolder.couponMessage.setText(data.message);
          viewHolder.couponMessage.setVisibility(!TextUtils.isEmpty(data.message) ? View.VISIBLE : View.GONE);
        } else {
          viewHolder.couponCodeInput.setEnabled(true);
          viewHolder.couponCodeInput.setBackgroundColor(
              viewHolder.couponCodeInput.getContext().getResources().getColor(R.color.white_background));
          viewHolder.applyButton.setText(viewHolder.applyButton.getContext().getResources().getString(R.string.apply));
          viewHolder.couponMessage.setVisibility(View.GONE);
        }
      }

      // Only the apply and clear buttons depend on the listener; with a null listener neither
      // button gets a handler on this bind.
      if (recyclerViewClickListener != null) {
        viewHolder.applyButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // An expired coupon is reset locally instead of being passed to the listener.
            if (data.expired) {
              viewHolder.couponCodeInput.setEnabled(true);
              viewHolder.couponCodeInput.setBackgroundColor(
                  viewHolder.couponCodeInput.getContext().getResources().getColor(R.color.white_background));
              viewHolder.applyButton.setText(viewHolder.applyButton.getContext().getResources().getString(R.string.apply));
              // Clearing the text fires the watcher attached at the end of bind, which stores ""
              // in data.code and hides the clear button before the flags are reset below.
              viewHolder.couponCodeInput.getText().clear();
              viewHolder.couponMessage.setVisibility(View.GONE);
              data.expired = false;
              data.applied = false;
            } else {
              // Applied and editable coupons both go to the listener with the button as the view,
              // so one handler serves whichever label the button shows.
              recyclerViewClickListener.onItemClick(position, view, data);
            }
          }
        });
        // Acts only when there is text. Clearing it fires the watcher, which empties data.code,
        // hides this button and restores the apply label and white background.
        viewHolder.clearButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (!TextUtils.isEmpty(viewHolder.couponCodeInput.getText().toString())) {
              viewHolder.couponCodeInput.getText().clear();
              viewHolder.couponCodeInput.setEnabled(true);
            }
          }
        });
      }

      // Set whether or not there is a listener. Gaining focus restores the editing look (apply
      // label, white background, clear button shown if there is text) but changes neither the
      // enabled state nor the item's flags.
      viewHolder.couponCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
          if (hasFocus) {
            if (!TextUtils.isEmpty(viewHolder.couponCodeInput.getText().toString())) {
              viewHolder.clearButton.setVisibility(View.VISIBLE);
            } else {
              viewHolder.clearButton.setVisibility(View.GONE);
            }
            viewHolder.applyButton.setText(viewHolder.applyButton.getContext().getResources().getString(R.string.apply));
            viewHolder.couponCodeInput.setBackgroundColor(
                viewHolder.couponCodeInput.getContext().getResources().getColor(R.color.white_background));
          }
        }
      });

      // Each bind builds a new watcher closing over this row's holder and item; only
      // afterTextChanged does any work.
      viewHolder.couponWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // Both branches store the current text in data.code, so an empty field stores ""; they
          // differ only in clear button visibility. Any edit then forces the apply label and white
          // background, replacing the remove look of an applied or expired state.
          if (!TextUtils.isEmpty(s.toString())) {
            viewHolder.clearButton.setVisibility(View.VISIBLE);
            data.code = viewHolder.couponCodeInput.getText().toString();
          } else {
            viewHolder.clearButton.setVisibility(View.GONE);
            data.code = viewHolder.couponCodeInput.getText().toString();
          }
          viewHolder.applyButton.setText(viewHolder.applyButton.getContext().getResources().getString(R.string.apply));
          viewHolder.couponCodeInput.setBackgroundColor(
              viewHolder.couponCodeInput.getContext().getResources().getColor(R.color.white_background));
        }
      };
      // Attached only after setText and the state styling, so binding does not itself run
      // afterTextChanged, which would relabel an applied coupon's button as Apply.
      viewHolder.couponCodeInput.addTextChangedListener(viewHolder.couponWatcher);
    }
  }

  /**
   * couponWatcher is the only per-bind state kept on the holder; it stays unset until the first
   * bind assigns it.
   */
  private static class EnterCouponViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout couponLayout;
    private Button applyButton;
    private EditText couponCodeInput;
    private RobotoTextView clearButton, couponMessage;
    private TextWatcher couponWatcher;

    public EnterCouponViewHolder(View itemView) {
      super(itemView);
      couponLayout = (LinearLayout) itemView.findViewById(R.id.cart_enter_coupon_code_linLyt);
      applyButton = (Button) itemView.findViewById(R.id.cart_enter_coupon_code_apply_btn);
      couponCodeInput = (EditText) itemView.findViewById(R.id.cart_enter_coupon_code_et);
      clearButton = (RobotoTextView) itemView.findViewById(R.id.cart_enter_coupon_code_clear_txt_btn);
      couponLayout.setGravity(Gravity.CENTER_VERTICAL);
      couponMessage = (RobotoTextView) itemView.findViewById(R.id.cart_coupon_message_tv);
    }
  }

  /**
   * Totals for the summary block. The amounts are doubles that bind compares with exactly 0.0 to
   * decide which rows appear.
   */
  public static class OrderSummaryData implements ListItem {
    public double itemsPrice, shippingCharges, orderTotal, shippingTotalSavings, discountAmount;
    public String shippingChargesDescription;
    public boolean orderWithoutPrescription;
    public long orderId;
    public boolean hasCashback;
    public String cashbackMessage;

    /**
     * With these all-zero defaults, bind hides the shipping description, both discount views, the
     * cashback message and the savings layout, and shows items price, shipping and total as
     * formatted zeros.
     */
    public OrderSummaryData() {
      itemsPrice = 0.0;
      shippingCharges = 0.0;
      orderTotal = 0.0;
      shippingTotalSavings = 0.0;
      discountAmount = 0.0;
      shippingChargesDescription = "";
      orderWithoutPrescription = false;
      orderId = 0L;
      hasCashback = false;
      cashbackMessage = "";
    }

    @Override
    public int getViewType() {
      return 114;
    }
  }

  /**
   * Order summary block, type 114. All amounts go through formatAmount(double) and then formatAmount(Context, ...).
   */
  private static class OrderSummaryDelegate implements ViewType {
    @Override
    public int getViewType() {
      return 114;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
      return createOrderSummaryViewHolder(parent);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position,
        OnItemClickListener recyclerViewClickListener) {
      bind((OrderSummaryViewHolder) viewHolder, (OrderSummaryData) data, position, recyclerViewClickListener);
    }

    public OrderSummaryViewHolder createOrderSummaryViewHolder(ViewGroup parent) {

      final View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_order_summary, parent, false);
      final OrderSummaryViewHolder orderSummaryViewHolder = new OrderSummaryViewHolder(view);

      return orderSummaryViewHolder;
    }

    /**
     * Reads the context once from the items price view and reuses it for every formatAmount call.
     */
    public void bind(OrderSummaryViewHolder viewHolder, OrderSummaryData data, int position,
        OnItemClickListener recyclerViewClickListener) {

      Context context = viewHolder.itemsPriceTv.getContext();
      viewHolder.itemsPriceTv.setText(AnalyticsUtils.formatAmount(context, "", AnalyticsUtils.formatAmount(data.itemsPrice)));
      viewHolder.shippingChargesTv.setText(
          AnalyticsUtils.formatAmount(context, "", AnalyticsUtils.formatAmount(data.shippingCharges)));
      viewHolder.orderTotalTv.setText(AnalyticsUtils.formatAmount(context, "", AnalyticsUtils.formatAmount(data.orderTotal)));
      viewHolder.shippingChargesDescriptionTv.setText(data.shippingChargesDescription);
      viewHolder.shippingChargesDescriptionTv.setVisibility(
          (TextUtils.isEmpty(data.shippingChargesDescription)) ? View.GONE : View.VISIBLE);

      // Both discount views are hidden together only when discountAmount is exactly 0.0; any other
      // value, negative included, shows them. Their label and amount text are set even while
      // hidden.
      viewHolder.discountAmountTv.setVisibility((data.discountAmount == 0.0) ? View.GONE : View.VISIBLE);
      viewHolder.discountPriceAmountTv.setVisibility((data.discountAmount == 0.0) ? View.GONE : View.VISIBLE);
      viewHolder.discountAmountTv.setText("Additional discount");
      // This is the only call in the file with a non-empty prefix, so the discount is shown as an
      // amount preceded by "- " rather than as a negative number.
      viewHolder.discountPriceAmountTv.setText(
          AnalyticsUtils.formatAmount(context, "- ", AnalyticsUtils.formatAmount(data.discountAmount)));

      // Shown only when hasCashback is true and the message is non-empty; if either condition
      // fails, the message is hidden.
      viewHolder.cashbackMessageTv.setVisibility(
          (TextUtils.isEmpty(data.cashbackMessage) || !data.hasCashback) ? View.GONE : View.VISIBLE);
      viewHolder.cashbackMessageTv.setText(data.cashbackMessage);
      // When savings are 0.0 the layout is hidden and its amount text keeps whatever an earlier
      // bind wrote; the text is rewritten only when the layout is visible.
      if (data.shippingTotalSavings == 0.0) {
        viewHolder.cashbackSavingsLayout.setVisibility(View.GONE);
      } else {
        viewHolder.cashbackSavingsLayout.setVisibility(View.VISIBLE);
        viewHolder.shippingTotalSavingsTv.setText(
            AnalyticsUtils.formatAmount(context, "", AnalyticsUtils.formatAmount(data.shippingTotalSavings)));
      }
    }
  }

  private static class OrderSummaryViewHolder extends RecyclerView.ViewHolder {
    private RobotoTextView itemsPriceTv, shippingChargesTv, orderTotalTv, shippingTotalSavingsTv,
        shippingChargesDescriptionTv, discountAmountTv, discountPriceAmountTv, cashbackMessageTv;
    private LinearLayout cashbackSavingsLayout;

    public OrderSummaryViewHolder(View itemView) {
      super(itemView);
      itemsPriceTv = (RobotoTextView) itemView.findViewById(R.id.cart_order_summary_items_price_tv);
      shippingChargesTv = (RobotoTextView) itemView.findViewById(R.id.cart_order_summary_shipping_charges_tv);
      orderTotalTv = (RobotoTextView) itemView.findViewById(R.id.cart_order_summary_order_total_tv);
      shippingTotalSavingsTv = (RobotoTextView) itemView.findViewById(R.id.cart_order_summary_shipping_total_savings_tv);
      shippingChargesDescriptionTv = (RobotoTextView) itemView.findViewById(R.id.cart_order_summary_shipping_charges_description_tv);
      cashbackSavingsLayout = (LinearLayout) itemView.findViewById(R.id.cart_total_savings_linLyt);
      discountAmountTv = (RobotoTextView) itemView.findViewById(R.id.cart_order_summary_items_discount_tv);
      discountPriceAmountTv = (RobotoTextView) itemView.findViewById(R.id.cart_order_summary_items_discount_price_tv);
      cashbackMessageTv = (RobotoTextView) itemView.findViewById(R.id.cart_order_cashback_summary_tv);
    }
  }

  /**
   * Holds the name that InactiveItemDelegate shows for this cart entry (type 111).
   */
  public static class InactiveItemData implements ListItem {
    public long id;
    public String inactiveName;

    @Override
    public int getViewType() {
      return 111;
    }
  }

  /**
   * Inactive line (type 111). Only the name is bound, and both the row and the delete icon report
   * clicks with the same arguments.
   */
  private static class InactiveItemDelegate implements ViewType {
    @Override
    public int getViewType() {
      return 111;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
      return createInactiveItemViewHolder(parent);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position,
        OnItemClickListener recyclerViewClickListener) {
      bind((InactiveItemViewHolder) viewHolder, (InactiveItemData) data, position, recyclerViewClickListener);
    }

    public InactiveItemViewHolder createInactiveItemViewHolder(ViewGroup parent) {
      final View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item_inactive, parent, false);
      final InactiveItemViewHolder inactiveItemViewHolder = new InactiveItemViewHolder(view);

      return inactiveItemViewHolder;
    }

    public void bind(InactiveItemViewHolder viewHolder, InactiveItemData data, int position,
        OnItemClickListener recyclerViewClickListener) {
      viewHolder.productName.setText(data.inactiveName);

      if (recyclerViewClickListener != null) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            recyclerViewClickListener.onItemClick(position, view, data);
          }
        });

        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            recyclerViewClickListener.onItemClick(position, view, data);
          }
        });
      }
    }
  }

  /**
   * Uses the same view ids as the regular cart line, looked up inside cart_list_item_inactive.
   */
  private static class InactiveItemViewHolder extends RecyclerView.ViewHolder {
    private RobotoTextView productName;
    private ImageView deleteIcon;

    public InactiveItemViewHolder(View itemView) {
      super(itemView);
      productName = (RobotoTextView) itemView.findViewById(R.id.cart_list_item_product_name_tv);
      deleteIcon = (ImageView) itemView.findViewById(R.id.cart_list_item_product_delete_iv);
    }
  }

  /**
   * One key feature as an HTML fragment (type 117).
   */
  public static class KeyFeatureData implements ListItem {
    public String featureHtml;

    @Override
    public int getViewType() {
      return 117;
    }
  }

  /**
   * Key feature row that uses the product-detail feature layout, restyled in its holder.
   */
  private static class KeyFeatureDelegate implements ViewType {
    @Override
    public int getViewType() {
      return 117;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
      return createKeyFeatureViewHolder(parent);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position,
        OnItemClickListener recyclerViewClickListener) {
      bind((KeyFeatureViewHolder) viewHolder, (KeyFeatureData) data, position, recyclerViewClickListener);
    }

    public KeyFeatureViewHolder createKeyFeatureViewHolder(ViewGroup parent) {
      final View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.non_pharma_key_features, parent, false);
      final KeyFeatureViewHolder keyFeatureViewHolder = new KeyFeatureViewHolder(view);

      return keyFeatureViewHolder;
    }

    public void bind(KeyFeatureViewHolder viewHolder, KeyFeatureData data, int position,
        OnItemClickListener recyclerViewClickListener) {
      // Html.fromHtml turns tags into styled spans, so markup in featureHtml is shown formatted
      // rather than as raw text.
      viewHolder.featureTv.setText(Html.fromHtml(data.featureHtml));
    }
  }

  private static class KeyFeatureViewHolder extends RecyclerView.ViewHolder {
    private RobotoTextView featureTv;
    private LinearLayout featureLayout;
    private ImageView bulletIcon;

    public KeyFeatureViewHolder(View itemView) {
      super(itemView);
      featureTv = (RobotoTextView) itemView.findViewById(R.id.non_pharma_product_detail_key_feature_tv);
      featureLayout = (LinearLayout) itemView.findViewById(R.id.key_feature_data_item_layout);
      bulletIcon = (ImageView) itemView.findViewById(R.id.non_pharma_key_features_bullet_iv);

      // The styling is the same for every row, so it is applied once when the holder is created,
      // not on each bind. It sets a darker grey background, the shipping-detail text colour, 14sp
      // text, 16dp side padding, 5dp bottom padding, no top padding, and shows the bullet.
      Context context = featureLayout.getContext();

      featureLayout.setBackgroundColor(context.getResources().getColor(R.color.background_darker_grey));
      featureTv.setTextColor(context.getResources().getColor(R.color.cart_shipping_details_text_color));
      featureTv.setTextSize(14f);
      featureLayout.setPadding(AnalyticsUtils.dpToPx(context, 16), 0, AnalyticsUtils.dpToPx(context, 16),
          AnalyticsUtils.dpToPx(context, 5));
      bulletIcon.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Title for the key features block (type 118).
   */
  public static class KeyFeaturesHeaderData implements ListItem {
    public String title;

    @Override
    public int getViewType() {
      return 118;
    }
  }

  /**
   * Header row (type 118); each bind changes only the title text.
   */
  public static class KeyFeaturesHeaderDelegate implements ViewType {
    @Override
    public int getViewType() {
      return 118;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
      return createKeyFeaturesHeaderViewHolder(parent);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position,
        OnItemClickListener recyclerViewClickListener) {
      bind((KeyFeaturesHeaderViewHolder) viewHolder, (KeyFeaturesHeaderData) data, position, recyclerViewClickListener);
    }

    public KeyFeaturesHeaderViewHolder createKeyFeaturesHeaderViewHolder(ViewGroup parent) {
      final View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.non_pharma_key_features_header, parent, false);
      final KeyFeaturesHeaderViewHolder keyFeaturesHeaderViewHolder = new KeyFeaturesHeaderViewHolder(view);

      return keyFeaturesHeaderViewHolder;
    }

    public void bind(KeyFeaturesHeaderViewHolder viewHolder, KeyFeaturesHeaderData data, int position,
        OnItemClickListener recyclerViewClickListener) {
      viewHolder.titleView.setText(data.title);
    }
  }

  private static class KeyFeaturesHeaderViewHolder extends RecyclerView.ViewHolder {
    private RobotoTextView titleView;

    public KeyFeaturesHeaderViewHolder(View itemView) {
      super(itemView);
      this.titleView = (RobotoTextView) itemView.findViewById(R.id.non_pharma_key_features_title_tv);

      Context context = titleView.getContext();

      // Style is set once per holder, in this order: medium face type, then the bold default
      // typeface, then black text colour.
      titleView.setRobotoFaceType(RobotoTextView.FaceType.MEDIUM);
      titleView.setTypeface(Typeface.DEFAULT_BOLD);
      titleView.setTextColor(context.getResources().getColor(R.color.black_text_color));
    }
  }

  /**
   * Promotions shown as pages of a ViewPager (type 122).
   */
  public static class OffersData implements ListItem {
    public List<CartResponse.PromotionInfo> offers;

    @Override
    public int getViewType() {
      return 122;
    }
  }

  private static class OffersDelegate implements ViewType {
    @Override
    public int getViewType() {
      return 122;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
      return createOffersViewHolder(parent);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position,
        OnItemClickListener recyclerViewClickListener) {
      bind((OffersViewHolder) viewHolder, (OffersData) data, position, recyclerViewClickListener);
    }

    public OffersViewHolder createOffersViewHolder(ViewGroup parent) {
      final View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_offers_view_pager, parent, false);
      final OffersViewHolder offersViewHolder = new OffersViewHolder(view);
      return offersViewHolder;
    }

    public void bind(final OffersViewHolder viewHolder, OffersData data, int position,
        OnItemClickListener recyclerViewClickListener) {
      // Every bind creates a new pager adapter from data.offers, replacing the placeholder
      // installed by the holder or an earlier bind.
      viewHolder.offersPager.setAdapter(new CartOffersPagerAdapter(data.offers));
      // setOnPageChangeListener holds a single listener, so each bind replaces the previous one.
      // Here position is the page index, which shadows the row position, and it is passed on to
      // the indicator.
      viewHolder.offersPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
          viewHolder.offersPagerIndicator.setCurrentItem(position);
        }
      });
    }
  }

  private static class OffersViewHolder extends RecyclerView.ViewHolder {
    private ViewPager offersPager;
    private CirclePageIndicator offersPagerIndicator;

    public OffersViewHolder(View itemView) {
      super(itemView);
      offersPager = (ViewPager) itemView.findViewById(R.id.cart_offers_pager);
      // The pager gets an adapter over an empty list before the indicator is linked to it, so the
      // indicator is attached to a pager that already has an adapter.
      offersPager.setAdapter(new CartOffersPagerAdapter(new ArrayList<CartResponse.PromotionInfo>()));
      offersPagerIndicator = (CirclePageIndicator) itemView.findViewById(R.id.cart_offers_pager_pager_indicator);
      // Alpha uses a 0 to 255 scale, so 178 leaves the indicator background about 70% opaque (178
      // / 255 ≈ 0.70).
      offersPagerIndicator.getBackground().setAlpha(178);
      offersPagerIndicator.setViewPager(offersPager);
    }
  }

  /**
   * Applied coupon codes as plain strings (type 123). The constructor starts with an empty list,
   * so bind can iterate it without a null check.
   */
  public static class CouponCodesData implements ListItem {
    public ArrayList<String> couponCodes;

    public CouponCodesData() {
      couponCodes = new ArrayList<String>();
    }

    @Override
    public int getViewType() {
      return 123;
    }
  }

  private static class CouponCodesDelegate implements ViewType {
    @Override
    public int getViewType() {
      return 123;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
      return createCouponCodesViewHolder(parent);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position,
        OnItemClickListener recyclerViewClickListener) {
      bind((CouponCodesViewHolder) viewHolder, (CouponCodesData) data, position, recyclerViewClickListener);
    }

    public CouponCodesViewHolder createCouponCodesViewHolder(ViewGroup parent) {
      final View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_coupon_codes_horizontal_view, parent, false);
      final CouponCodesViewHolder couponCodesViewHolder = new CouponCodesViewHolder(view, view.getContext());
      return couponCodesViewHolder;
    }

    /**
     * Builds a new CartCouponAdapter on every bind and passes the outer listener through, so taps
     * inside the horizontal list reach the same OnItemClickListener as the other rows.
     */
    public void bind(final CouponCodesViewHolder viewHolder, CouponCodesData data, int position,
        OnItemClickListener recyclerViewClickListener) {
      final List<ListItem> couponCodeDataList = new ArrayList<>();
      CartCouponAdapter cartCouponCodesAdapter = new CartCouponAdapter(couponCodeDataList);
      cartCouponCodesAdapter.setItemClickListener(recyclerViewClickListener);
      viewHolder.recyclerView.setAdapter(cartCouponCodesAdapter);
      // Items are added to the list after it has been handed to the adapter, and
      // notifyDataSetChanged is called afterwards. An empty couponCodes leaves the inner list with
      // no items.
      for (String appliedCouponCode : data.couponCodes) {
        CartCouponAdapter.CouponItem item = new CartCouponAdapter.CouponItem();
        item.code = appliedCouponCode;
        couponCodeDataList.add(item);
      }
      cartCouponCodesAdapter.notifyDataSetChanged();
    }
  }

  private static class CouponCodesViewHolder extends RecyclerView.ViewHolder {
    private final RecyclerView recyclerView;

    public CouponCodesViewHolder(View itemView, Context context) {
      super(itemView);
      recyclerView = (RecyclerView) itemView.findViewById(R.id.cart_applied_coupon_code_horizontal_view);
      recyclerView.setHasFixedSize(false);
      // Coupon entries are laid out horizontally in normal order, not reversed.
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
      recyclerView.setLayoutManager(linearLayoutManager);
    }
  }

  /**
   * Same fields as ProductData, reporting 116 so SimpleProductDelegate draws the line without
   * cashback, delete or quantity taps.
   */
  public static class SimpleProductData extends ProductData {

    public SimpleProductData() {

    }

    @Override
    public int getViewType() {
      return 116;
    }
  }

  /**
   * Reduced cart line (type 116) that reuses cart_list_item and ProductViewHolder.
   */
  private static class SimpleProductDelegate implements ViewType {

    @Override
    public int getViewType() {
      return 116;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
      return createSimpleProductViewHolder(parent);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, ListItem data, int position,
        OnItemClickListener recyclerViewClickListener) {
      bind((ProductViewHolder) viewHolder, (SimpleProductData) data, position, recyclerViewClickListener);
    }

    public ProductViewHolder createSimpleProductViewHolder(ViewGroup parent) {
      final View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item, parent, false);
      final ProductViewHolder productViewHolder = new ProductViewHolder(view);

      return productViewHolder;
    }

    /**
     * Binds the same text and prescription label as ProductListDelegate but never sets the
     * cashback strip's visibility.
     */
    public void bind(ProductViewHolder viewHolder, SimpleProductData data, int position,
        OnItemClickListener recyclerViewClickListener) {
      viewHolder.productNameTv.setText(data.productNameText);
      viewHolder.priceTv.setText(
          AnalyticsUtils.formatAmount(viewHolder.priceTv.getContext(), "", AnalyticsUtils.formatAmount(data.price)));
      viewHolder.amountTv.setText(String.valueOf(data.quantity));
      viewHolder.stripInfoTv.setText(data.stripInfo);
      viewHolder.totalPriceTv.setText(AnalyticsUtils.formatAmount(viewHolder.totalPriceTv.getContext(), "",
          AnalyticsUtils.formatAmount(data.totalPrice)));

      if (data.prescriptionRequired) {
        viewHolder.prescriptionRequiredTv.setVisibility(View.VISIBLE);
        viewHolder.prescriptionRequiredTv.setText(data.prescriptionText);

        viewHolder.prescriptionRequiredTv.setTextColor(
            (data.prescriptionApproved) ? viewHolder.prescriptionRequiredTv.getContext()
                .getResources()
                .getColor(R.color.frankross_green)
                : viewHolder.prescriptionRequiredTv.getContext()
                    .getResources()
                    .getColor(R.color.prescription_rqrd_txt_color));
      } else {
        viewHolder.prescriptionRequiredTv.setVisibility(View.GONE);
      }

      // Hidden on every bind, so rows of this type never show a delete icon.
      viewHolder.deleteIcon.setVisibility(View.GONE);

      // Only the whole row reports clicks; quantity and delete taps are not wired for this type.
      if (recyclerViewClickListener != null) {

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            recyclerViewClickListener.onItemClick(position, view, data);
          }
        });
      }
    }
  }
}
