/*
 * Dialog for picking an item quantity up to a maximum, which reports the chosen number back to the
 * cart screen. setPickerArgs must run before the dialog is shown. onCreate then reads the target
 * and arguments back, and bindDialog fills the views. The done button sends the picker's current
 * value to the target through PositionListener.onSelected. A note about the maximum is visible
 * only while the value sits at the limit.
 */
package com.obnono.frankross.ui.cart;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.ui.common.BaseDialogFragment;
import com.obnono.frankross.ui.common.PositionListener;
import com.obnono.frankross.ui.customviews.NumberPickerWidget;
import com.obnono.frankross.ui.customviews.RobotoTextView;

public class CartQuantityPickerDialog extends BaseDialogFragment implements View.OnClickListener, NumberPickerWidget.OnNumberChangedListener {
    public final static String TAG = CartQuantityPickerDialog.class.getSimpleName();

    private NumberPickerWidget quantityPicker;
    /**
     * Target fragment cast to PositionListener; it receives the final quantity.
     */
    private PositionListener cartFragment;
    private RobotoTextView maxQuantityTxt;

    private int quantity = 1;
    private int maxQuantity = 0;
    private String stripInfo = "";

    /**
     * Call this before the dialog is shown. The values go into the arguments and the cart screen
     * becomes the target fragment, so a recreated dialog reads them again in onCreate.
     */
    public void setPickerArgs(CartFragment pl, int qty, int maxQty, String stripInfo) {
        setTargetFragment(pl, 0);
        Bundle args = new Bundle();
        args.putInt("quantity", qty);
        args.putInt("maxQuantity", maxQty);
        args.putString("stripInfo", stripInfo);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target set in setPickerArgs must implement PositionListener or this cast fails.
        cartFragment = (PositionListener) getTargetFragment();
        quantity = getArguments().getInt("quantity");
        maxQuantity = getArguments().getInt("maxQuantity");
        stripInfo = getArguments().getString("stripInfo");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cart_quantity_picker_dialog;
    }

    @Override
    public void bindDialog(Dialog dialog) {
        RobotoTextView cartQuantityPickerDoneButton = (RobotoTextView) dialog.findViewById(R.id.cart_quantity_picker_dialog_done_btn);
        quantityPicker = (NumberPickerWidget) dialog.findViewById(R.id.cart_quantity_picker_dialog_number_picker);
        RobotoTextView cartQuantityPickerStripInfo = (RobotoTextView) dialog.findViewById(R.id.cart_quantity_picker_dialog_description_tv);
        maxQuantityTxt = (RobotoTextView) dialog.findViewById(R.id.max_quantity_txt_tv);
        // The start value is clamped to the limit: quantity 5 with maxQuantity 3 shows 3, while
        // quantity 2 shows 2.
        quantityPicker.setValue(quantity > maxQuantity ? maxQuantity : quantity);
        quantityPicker.setMaxValue(maxQuantity);
        cartQuantityPickerStripInfo.setText(stripInfo);
        // Uses >= so the note also shows when the clamp applied, as in the 5-of-3 case; with 2 of
        // 3 it is hidden.
        maxQuantityTxt.setVisibility((quantity >= maxQuantity) ? View.VISIBLE : View.GONE);
        // The strip description is hidden when its text is null or empty.
        cartQuantityPickerStripInfo.setVisibility(!TextUtils.isEmpty(stripInfo) ? View.VISIBLE : View.GONE);
        cartQuantityPickerDoneButton.setOnClickListener(this);
        quantityPicker.setOnNumberChangedListener(this);
        AnalyticsManager.getInstance().logEvent("Quantity_Selection_Screen_Visited");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cart_quantity_picker_dialog_done_btn:
                AnalyticsManager.getInstance().logEvent("Quantity_Done_Tapped");
                // Reads the picker at tap time, so the reported value is the last one shown, then
                // closes the dialog.
                cartFragment.onSelected(quantityPicker.getValue());
                getDialog().dismiss();
                break;
        }

    }

    @Override
    public void onNumberIncreased(int number) {
        // After the first bind, visibility follows the picker: the note shows only when the new
        // number equals maxQuantity.
        maxQuantityTxt.setVisibility(number == maxQuantity ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNumberDecreased(int number) {
        maxQuantityTxt.setVisibility(number == maxQuantity ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are forwarded to the analytics manager along with the hosting activity.
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
    }
}
