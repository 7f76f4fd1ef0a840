/*
 * Builds three centred text cells in a row: a minus button, the value and a plus button, and
 * handles taps on the two buttons itself. A tap moves the value by one only while it stays within
 * 1 and maxValue, shows it through setValue and then reports the new value to the listener.
 * setValue and setMaxValue neither check bounds nor report.
 */
package com.obnono.frankross.ui.customviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obnono.frankross.R;

/**
 * A "-", value, "+" picker. The value moves by one per tap and stays between 1 and the maximum
 * (no upper bound until setMaxValue is called).
 */
public class NumberPickerWidget extends LinearLayout implements View.OnClickListener {

    /**
     * Called after a tap has changed the value, with the new value.
     */
    public interface OnNumberChangedListener {
        void onNumberIncreased(int number);

        void onNumberDecreased(int number);
    }

    private static final int MIN_VALUE = 1;

    private RobotoTextView decreaseButton;

    private RobotoTextView valueText;

    private RobotoTextView increaseButton;

    /**
     * Starts at the lower bound and is written into valueText by init.
     */
    private int value = MIN_VALUE;

    private int maxValue = Integer.MAX_VALUE;

    private OnNumberChangedListener onNumberChangedListener;

    public NumberPickerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        decreaseButton = addCell(context, "\u2212", true);
        valueText = addCell(context, String.valueOf(value), false);
        increaseButton = addCell(context, "+", true);
        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
    }

    private RobotoTextView addCell(Context context, String text, boolean isButton) {
        RobotoTextView cell = new RobotoTextView(context);
        // 16 dp turned into pixels for this display; it sets the horizontal padding, half of it
        // the vertical padding, and three times it the cell's minimum width of 48 dp.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        cell.setPadding(padding, padding / 2, padding, padding / 2);
        cell.setMinWidth(padding * 3);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, isButton ? 24 : 20);
        cell.setTextColor(ContextCompat.getColor(context, isButton ? R.color.colorPrimary : R.color.black_text_color));
        cell.setText(text);
        // Cells are appended in call order, so the order of calls in init fixes the left-to-right
        // layout.
        addView(cell, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return cell;
    }

    @Override
    public void onClick(View view) {
        // Example: with maxValue 3 and value 3 a plus tap changes nothing and calls no listener,
        // while a minus tap shows 2 and calls onNumberDecreased(2).
        if (view == increaseButton && value < maxValue) {
            setValue(value + 1);
            if (onNumberChangedListener != null) {
                onNumberChangedListener.onNumberIncreased(value);
            }
        } else if (view == decreaseButton && value > MIN_VALUE) {
            setValue(value - 1);
            if (onNumberChangedListener != null) {
                onNumberChangedListener.onNumberDecreased(value);
            }
        }
    }

    /**
     * Shows the value as given; it does not call the listener.
     */
    public void setValue(int value) {
        this.value = value;
        valueText.setText(String.valueOf(value));
    }

    public int getValue() {
        return value;
    }

    /**
     * A maximum below the current value does not lower it; it only blocks further increases, while
     * decreases still work.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setOnNumberChangedListener(OnNumberChangedListener onNumberChangedListener) {
        this.onNumberChangedListener = onNumberChangedListener;
    }
}
