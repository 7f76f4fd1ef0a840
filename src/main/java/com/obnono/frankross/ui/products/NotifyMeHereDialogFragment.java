/*
 * Dialog that asks for a mobile number and passes it to the host activity once the number passes
 * validation. bindDialog looks up the field, the Done button and the clear button, then attaches
 * the text watcher and this click listener. The watcher shows the clear button only while the
 * field holds text. Done checks the number with AnalyticsUtils.isValidMobileNumber. On failure it
 * shows an error alert and keeps the dialog open; on success it calls
 * NotifyMeListener.onNumberSubmitted and dismisses.
 */
package com.obnono.frankross.ui.products;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseDialogFragment;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.AnalyticsUtils;

public class NotifyMeHereDialogFragment extends BaseDialogFragment
		implements  View.OnClickListener {

	public static final String TAG = NotifyMeHereDialogFragment.class.getSimpleName();

	public interface NotifyMeListener {

		/**
		 * Callback for submit button click by the user
		 */
		void onNumberSubmitted(String number);
	}

	private NotifyMeListener listener;

	private EditText mobileNumberField;
	private RobotoTextView clearButton;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_product_notify_me_here_dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement NotifyMeListener, or attaching throws.
			listener = (NotifyMeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement INotifyMeToMobileNumberListener");
		}
	}

	@Override
	public void bindDialog(Dialog dialog) {

		mobileNumberField = (EditText) dialog.findViewById(R.id.notify_me_here_mobile_num_et);
		Button doneBtn = (Button) dialog.findViewById(R.id.notify_me_here_done_btn);

		mobileNumberField.addTextChangedListener(textWatcher);

		clearButton = (RobotoTextView) dialog.findViewById(R.id.notify_me_here_clear_txt_btn);

		doneBtn.setOnClickListener(this);
		clearButton.setOnClickListener(this);

	}

	/**
	 * Initialised with the fragment object, so it already exists when bindDialog attaches it to
	 * the field.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			updateClearButtonVisibility(charSequence);
		}

		@Override
		public void afterTextChanged(Editable editable) { }
	};

	/**
	 * Visible for any non-empty text. For empty text INVISIBLE is used rather than GONE, so the
	 * button keeps its space in the layout.
	 */
	private void updateClearButtonVisibility(CharSequence charSequence) {
		if (!TextUtils.isEmpty(charSequence) && charSequence.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.notify_me_here_clear_txt_btn:
				// Emptying the text fires onTextChanged, which hides this clear button again.
				mobileNumberField.getText().clear();
				break;

			case R.id.notify_me_here_done_btn:
				if (validateMobileNumber()) {
					// The listener gets the raw field text, and the dialog closes only after
					// validation has passed.
					listener.onNumberSubmitted(mobileNumberField.getText().toString());
					getDialog().dismiss();
				}
				break;
		}
	}

	private boolean validateMobileNumber() {

		boolean isDataValid = true;
		if(!AnalyticsUtils.isValidMobileNumber(readMobileNumber())) {
			// Invalid input only shows an alert with a single OK button and leaves the dialog open
			// for correction.
			fragmentListener.showAlertDialog(
					getString(R.string.error),
					getString(R.string.please_enter_a_valid_number),
					getString(R.string.ok),
					null,
					null,
					null,
					false);
			isDataValid = false;
		}

		return isDataValid;
	}

	private String readMobileNumber() {
		String userMobileNumber = mobileNumberField.getText().toString();
		// Means the validator is always handed a string, never null.
		if(TextUtils.isEmpty(userMobileNumber)) {
			userMobileNumber = "";
		}

		return userMobileNumber;
	}

}
