/*
 * Dialog that confirms a completed notify-me request and has one OK button.
 */
package com.obnono.frankross.ui.products;

import android.app.Dialog;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseDialogFragment;

/**
 * Confirms a notify-me request: the user will be told when the product is back in stock.
 */
public class NotifyMeSuccessDialogFragment extends BaseDialogFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notify_me_success_dialog;
    }

    @Override
    public void bindDialog(Dialog dialog) {
        // The OK button only dismisses; no result is sent to the screen that opened the dialog.
        dialog.findViewById(R.id.notify_me_success_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
