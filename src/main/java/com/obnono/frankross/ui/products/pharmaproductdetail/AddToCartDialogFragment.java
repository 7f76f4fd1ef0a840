package com.obnono.frankross.ui.products.pharmaproductdetail;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.ui.common.BaseDialogFragment;
import com.obnono.frankross.ui.common.PositionListener;
import com.obnono.frankross.ui.customviews.NumberPickerWidget;
import com.obnono.frankross.ui.customviews.RobotoTextView;

/**
 * AddToCartDialogFragment.java
 * <p/>
 * Dialog fragment shown when the Add to cart button is clicked on the product detail screen,
 * where the user can select the quantity up to the maximum order quantity and confirm it.
 *
 * @see ProductDetailActivity#onSelected(int)
 * @see BaseDialogFragment
 * @see View.OnClickListener
 */
public class AddToCartDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        NumberPickerWidget.OnNumberChangedListener {

    public static final String TAG = AddToCartDialogFragment.class.getSimpleName();

    private int maxOrderQuantity = 0;
    private int currentQuantity = 0;
    private NumberPickerWidget numberPicker;
    private RobotoTextView maxQuantityText;
    private String productInfo;
    private PositionListener cartQuantityNotifier;


    /**
     * This method is used to set the values dynamically to the dialog fragment
     * class fields.
     *
     * @param productInfo      - A {@link String} that represents the product strip info.
     * @param maxOrderQuantity - An int that represents the maximum order
     *                         quantity of particular product.
     * @param currentQuantity  - An int that represents the quantity of the product to be ordered.
     */
    public void setQuantityInfo(String productInfo, int maxOrderQuantity,
                                int currentQuantity) {

        // These fields are read only in bindDialog, so this must be called before the dialog is
        // shown. If it is not called, the maximum stays 0 and the picker is capped at 0.
        this.productInfo = productInfo;
        this.maxOrderQuantity = maxOrderQuantity;
        this.currentQuantity = currentQuantity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The chosen quantity reaches the host only through PositionListener.onSelected. A
            // host that does not implement it fails here on attach rather than when Done is
            // tapped.
            cartQuantityNotifier = (PositionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ICartQuantityNotifier");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_to_cart_dialog;
    }

    @Override
    public void bindDialog(Dialog dialog) {
        RobotoTextView doneButton = (RobotoTextView) dialog.findViewById(R.id.add_to_cart_dialog_done_btn);
        RobotoTextView productDescription = (RobotoTextView) dialog.findViewById(R.id.add_to_cart_dialog_description_tv);
        numberPicker = (NumberPickerWidget) dialog.findViewById(R.id.add_to_cart_dialog_number_picker);
        maxQuantityText = (RobotoTextView) dialog.findViewById(R.id.max_quantity_txt_tv);

        numberPicker.setOnNumberChangedListener(this);
        // The maximum is set before the value so that the clamp on the starting value uses the
        // same cap.
        numberPicker.setMaxValue(maxOrderQuantity);

        productDescription.setVisibility(TextUtils.isEmpty(productInfo) ? View.GONE : View.VISIBLE);
        productDescription.setText(productInfo);
        doneButton.setOnClickListener(this);
        // A starting quantity above the cap is shown as the cap; for example, 12 in the cart with
        // a maximum of 10 shows 10.
        numberPicker.setValue(currentQuantity > maxOrderQuantity ? maxOrderQuantity : currentQuantity);

        // The "max quantity" notice is visible whenever the picker starts at or above the cap.
        maxQuantityText.setVisibility(numberPicker.getValue() >= maxOrderQuantity ? View.VISIBLE : View.GONE);
        AnalyticsManager.getInstance().logEvent("Quantity_Selection_Screen_Visited");

    }

    /**
     * OnClick Method is used to do action for particular button based on the
     * given requirement.
     *
     * @param v A {@link View} object that results as button.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add_to_cart_dialog_done_btn:
                AnalyticsManager.getInstance().logEvent("Quantity_Done_Tapped");
                // The host receives the picker's current value, not the quantity passed to
                // setQuantityInfo.
                cartQuantityNotifier.onSelected(numberPicker.getValue());
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void onNumberIncreased(int number) {
        // This uses equality, so the notice shows only when the value is exactly the maximum order
        // quantity.
        maxQuantityText.setVisibility(number == maxOrderQuantity ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNumberDecreased(int number) {
        maxQuantityText.setVisibility(number == maxOrderQuantity ? View.VISIBLE : View.GONE);
    }

    /**
     * Notifies the analytics manager that the screen has started.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    /**
     * Notifies the analytics manager that the screen has stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
    }

}
