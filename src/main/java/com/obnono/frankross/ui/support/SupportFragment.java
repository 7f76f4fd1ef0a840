/*
 * Fetches the customer-care number when the fragment is created, shows it, and dials it when the
 * call button is tapped. The number arrives through the event manager's callback, which hides the
 * progress shown in onCreate and stores the number in customerCareNumber. onClick reads that
 * field, so a tap before the reply does nothing. On API 23 and above without CALL_PHONE, the tap
 * asks for the permission instead, and a granted result runs the tap path again. The fragment also
 * supplies its own toolbar: back icon, title, no menu.
 */
package com.obnono.frankross.ui.support;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.PermissionChecker;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.utils.DialerIntents;

/**
 * Shows the customer-care number from the server and calls it. The call needs CALL_PHONE, which is
 * asked for at runtime on API 23 and above; once granted, the call is placed.
 */
public class SupportFragment extends ErrorHandlingFragment implements View.OnClickListener, ToolbarConfig {

    /**
     * Looked up in onCreateView; the number callback writes the fetched number into it.
     */
    private TextView numberView;

    /**
     * Starts empty, so onClick dials nothing until the server reply sets it.
     */
    private String customerCareNumber = "";

    public static SupportFragment newInstance() {
        return new SupportFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentListener.showProgress();
        eventManager.getCustomerCareNumber(new ApiRequestManager.CustomerCareListener() {
            @Override
            public void onCustomerCareNumber(String number) {
                fragmentListener.hideProgress();
                customerCareNumber = number;
                numberView.setText(number);
            }
        }, this, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        numberView = (TextView) view.findViewById(R.id.support_customer_care_number_tv);
        view.findViewById(R.id.support_call_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarListener.setToolbarConfig(this);
    }

    @Override
    public void onClick(View v) {
        // Permission is checked first. Without it, the tap only requests CALL_PHONE with request
        // code 2, which onRequestPermissionsResult must match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionChecker.hasCallPhonePermission(getActivity())) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 2);
        } else if (!TextUtils.isEmpty(customerCareNumber)) {
            try {
                // The number is trimmed before the dial intent is built. The event is logged only
                // when startActivity returns without throwing a SecurityException.
                startActivity(DialerIntents.getDialIntent(customerCareNumber.trim()));
                AnalyticsManager.getInstance().logEvent("Support_Call");
            } catch (SecurityException ignored) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because only one permission is asked for. An empty
        // result array, as on an interrupted request, does nothing.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Re-runs the tap path; with the permission now granted it falls through to the dial
            // branch. The view argument is not read by onClick.
            onClick(getView());
        }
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
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.label_support);
    }

    @Override
    public int getMenuResource() {
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
