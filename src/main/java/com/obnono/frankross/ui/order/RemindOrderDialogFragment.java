/*
 * Lets the user pick when to be reminded to reorder, as a count of days, weeks or months, and
 * shows the resulting date. bindDialog wires the views and clicks the days tab. Each tab click
 * resets the shared calendar to now plus the picker value in days. Each picker step moves the
 * calendar by one unit from where it is. Done turns the calendar back into a duration and unit,
 * hands them to the listener and dismisses. onDismiss reports a cancel when done did not reach the
 * listener.
 */
package com.obnono.frankross.ui.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.DurationModels;
import com.obnono.frankross.ui.checkout.ReminderActionListener;
import com.obnono.frankross.ui.common.BaseDialogFragment;
import com.obnono.frankross.ui.customviews.NumberPickerWidget;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.ReorderDurationUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RemindOrderDialogFragment extends BaseDialogFragment implements View.OnClickListener, NumberPickerWidget.OnNumberChangedListener {

    /**
     * After any tab click exactly one of these three flags is true. bindDialog clicks the days tab,
     * so days is the default.
     */
    private boolean daysSelected=false;
    private boolean weeksSelected=false;
    private boolean monthsSelected=false;
    private RobotoTextView descriptionView;
    private RobotoTextView daysView;
    private RobotoTextView weeksView;
    private RobotoTextView monthsView;
    private NumberPickerWidget numberPicker;
    /**
     * Target date shown in descriptionView. Tab clicks rebuild it from the current time, while
     * picker steps move it from its current value, so it keeps state between calls.
     */
    private Calendar calendar;
    /**
     * Kept only in this field, not in the arguments, so only instances built by newInstance have
     * it. When it is null, done skips the callback and onDismiss skips the cancel.
     */
    private ReminderActionListener doneClickNotifier;
    /**
     * Set only when done reaches the listener. onDismiss reads it to tell a confirmed reminder
     * from a cancel.
     */
    private boolean reminderDone = false;

    public static RemindOrderDialogFragment newInstance(ReminderActionListener remindOrderDoneClickNotifier) {
        RemindOrderDialogFragment fragment = new RemindOrderDialogFragment();
        fragment.doneClickNotifier = remindOrderDoneClickNotifier;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_remind_order_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calendar = Calendar.getInstance();
    }

    @Override
    public void bindDialog(Dialog dialog) {
        calendar = Calendar.getInstance();
        descriptionView = (RobotoTextView) dialog.findViewById(R.id.order_history_dialog_description_tv);
        RobotoTextView remindOrderDoneButton = (RobotoTextView) dialog.findViewById(R.id.order_history_dialog_done_btn);
        daysView = (RobotoTextView) dialog.findViewById(R.id.order_history_dialog_title_days_tv);
        weeksView = (RobotoTextView) dialog.findViewById(R.id.order_history_dialog_title_weeks_tv);
        monthsView = (RobotoTextView) dialog.findViewById(R.id.order_history_dialog_title_month_tv);
        numberPicker = (NumberPickerWidget) dialog.findViewById(R.id.order_history_dialog_number_picker);
        numberPicker.setOnNumberChangedListener(this);
        remindOrderDoneButton.setOnClickListener(this);
        daysView.setOnClickListener(this);
        weeksView.setOnClickListener(this);
        monthsView.setOnClickListener(this);
        // Going through the click path sets the flags, the tab colors and the first date text. The
        // views and numberPicker must be assigned before this line.
        daysView.performClick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.order_history_dialog_title_days_tv:
                daysSelected=true;
                monthsSelected=false;
                weeksSelected=false;
                // Resets to now, then adds the picker value in days. With picker value 3, the
                // weeks tab below gives now plus 21 days. Months count as 30 days each, so 3 on
                // the months tab gives now plus 90 days.
                updateDate(numberPicker.getValue(), true, true);
                daysView.setTextColor(getResources().getColor(R.color.frankross_green));
                weeksView.setTextColor(getResources().getColor(R.color.common_header_text_color));
                monthsView.setTextColor(getResources().getColor(R.color.common_header_text_color));
                break;
            case R.id.order_history_dialog_title_weeks_tv:
                daysSelected=false;
                weeksSelected=true;
                monthsSelected=false;
                updateDate(numberPicker.getValue() * 7, true, true);
                weeksView.setTextColor(getResources().getColor(R.color.frankross_green));
                daysView.setTextColor(getResources().getColor(R.color.common_header_text_color));
                monthsView.setTextColor(getResources().getColor(R.color.common_header_text_color));
                break;
            case R.id.order_history_dialog_title_month_tv:
                daysSelected=false;
                weeksSelected=false;
                monthsSelected=true;
                updateDate(numberPicker.getValue() * 30, true, true);
                monthsView.setTextColor(getResources().getColor(R.color.frankross_green));
                daysView.setTextColor(getResources().getColor(R.color.common_header_text_color));
                weeksView.setTextColor(getResources().getColor(R.color.common_header_text_color));
                break;
            case R.id.order_history_dialog_done_btn:
                DurationModels.Duration apiOrderReminderRequest = new DurationModels.Duration();
                // getDurationText reads the calendar, so the duration follows the date the user
                // last saw.
                apiOrderReminderRequest.setDuration(getDurationText());
                apiOrderReminderRequest.setDurationUnit(getReminderUnitText());
                if(doneClickNotifier!=null){
                    // Set before the callback and before dismiss, so onDismiss does not also
                    // report a cancel.
                    reminderDone = true;
                    doneClickNotifier.onReminderDone(apiOrderReminderRequest);
                }
                // Dismissing runs onDismiss, which reports a cancel only when no listener was
                // notified above.
                getDialog().dismiss();
                break;
        }
    }


    @Override
    public void onNumberIncreased(int number) {
        if(daysSelected)
            updateDate(1, true, false);
        else if (weeksSelected)
            updateDate(7, true, false);
        else if (monthsSelected)
            updateDate(30, true, false);

    }

    @Override
    public void onNumberDecreased(int number) {
        if(daysSelected)
            updateDate(1, false, false);
        else if (weeksSelected)
            updateDate(7, false, false);
        else if (monthsSelected)
            updateDate(30, false, false);
    }

    /**
     * With isReset the date starts from the current time; otherwise the change adds to the
     * existing calendar. For example, on the days tab with the date at now plus 5, a decrease
     * calls updateDate(1, false, false) and the shown date becomes now plus 4.
     */
    private void updateDate(int numberOfDays, boolean isIncrement, boolean isReset) {

        DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        if(isReset)
            calendar = Calendar.getInstance();
        if(isIncrement)
            calendar.add(Calendar.DAY_OF_YEAR, +numberOfDays);
        else
            calendar.add(Calendar.DAY_OF_YEAR, -numberOfDays);

        descriptionView.setText(dateFormat.format(calendar.getTime()));
    }

    private String getReminderUnitText(){
        // Returns an empty string when no tab has been selected.
        return daysSelected ? getString(R.string.order_history_remind_reorder_days) :
                weeksSelected ? getString(R.string.order_history_remind_reorder_weeks) :
                        monthsSelected ? getString(R.string.order_history_remind_reorder_months) : "";
    }

    private String getDurationText(){
        // The count daysBetween gives from the current instant to the target date, plus one.
        int daysDifference = ReorderDurationUtils.daysBetween(new Date(),calendar.getTime()) + 1;
        String duration = "";
        // The resource text for the unit is matched against the literals days, weeks and months.
        // The resource strings must equal these for a duration to be produced. With no match, or
        // no tab selected, the result stays empty.
        switch (getReminderUnitText()) {
            case "days":
                duration = duration + daysDifference;
                break;
            case "weeks":
                duration = ReorderDurationUtils.toWeeks(daysDifference);
                break;
            case "months":
                duration = ReorderDurationUtils.toMonths(daysDifference);
                break;
        }
        return duration;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissed without confirming a reminder
        if(!reminderDone) {
            if (doneClickNotifier != null) {
                doneClickNotifier.onActionCancelled();
            }
        }
    }
}
