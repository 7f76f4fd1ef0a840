/*
 * Hosts the order history and prescription screens in one container and picks which one to show
 * from a string screen id in the intent, plus an optional record id. On first creation it shows
 * that screen at once if AnalyticsUtils reports a login. Otherwise it starts the login activity
 * and loads the screen only after a successful result. onBackPressed uses the same fragmentId to
 * step from a details screen back to its list, and the PrescriptionFilterFragment callbacks go to
 * the prescription list found by its tag.
 */
package com.obnono.frankross.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.account.login.LogInActivity;
import com.obnono.frankross.ui.adapters.PrescriptionSortAdapter;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.prescription.PrescriptionDetailsFragment;
import com.obnono.frankross.ui.prescription.PrescriptionFilterFragment;
import com.obnono.frankross.ui.prescription.PrescriptionListFragment;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.SessionInfo;

import java.util.List;

public class OrderHistoryActivity extends BaseActivity implements PrescriptionFilterFragment.PrescriptionFilterSelectNotifier {

    /**
     * Replaced in onCreate by the intent extra when the caller set one.
     */
    private String fragmentId = "001"; // Default Fragment ID
    /**
     * Record id for the details screens; it is 0 when the intent has no "details_id" extra.
     */
    private long detailsId = 0;

    /**
     * Sets no "details_id", so a details screen opened through this overload gets id 0.
     */
    public static Intent createIntent(Context appContext, String fragmentId) {
        Intent intent = new Intent(appContext, OrderHistoryActivity.class);
        intent.putExtra("fragment_id", fragmentId);
        return intent;
    }

    public static Intent createIntent(Context appContext, String fragmentId, long id) {
        Intent intent = new Intent(appContext, OrderHistoryActivity.class);
        intent.putExtra("fragment_id", fragmentId);
        intent.putExtra("details_id", id);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasExtra keeps the default, because getStringExtra would return null when the extra is
        // absent.
        fragmentId = getIntent().hasExtra("fragment_id") ? getIntent().getStringExtra("fragment_id") : fragmentId;
        detailsId = getIntent().getLongExtra("details_id", 0);
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        if (AnalyticsUtils.isLoggedIn(getApplicationContext())) {
            loadFragment(fragmentId, detailsId);
        } else {
            // Request code 121 is the one onActivityResult checks.
            startActivityForResult(LogInActivity.newIntent(getApplicationContext(), false, 1), 121);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 121) {
            if (resultCode == RESULT_OK) {
                // Passes the login success on to whoever started this activity, then shows the
                // requested screen; any other result closes the activity without showing one.
                setResult(RESULT_OK);
                loadFragment(fragmentId, detailsId);
            } else {
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Only the two details screens step back inside the activity. Opened with "004" and id 7,
        // the first back shows the prescription list and sets "002", so the next back falls to the
        // default and leaves. Without the update, every later back would replace the list again.
        switch (fragmentId) {
            case "004":
                fragmentId = "002";
                replaceFragment(getFragmentContainerId(), PrescriptionListFragment.newInstance(), PrescriptionListFragment.TAG,
                        R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.REPLACE);
                break;
            case "003":
                fragmentId = "001";
                replaceFragment(getFragmentContainerId(), OrderHistoryFragment.newInstance(), null,
                        R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.REPLACE);
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    private void loadFragment(String screenId, long id) {
        // Empty or unknown ids show nothing. Only "002" adds its fragment with
        // PrescriptionListFragment.TAG, the tag the filter callbacks search for.
        if (!TextUtils.isEmpty(screenId)) {
            switch (screenId) {
                case "001":
                    replaceFragment(getFragmentContainerId(), OrderHistoryFragment.newInstance(), null,
                            R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.REPLACE);
                    break;
                case "002":
                    replaceFragment(getFragmentContainerId(), PrescriptionListFragment.newInstance(), PrescriptionListFragment.TAG,
                            R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.REPLACE);
                    break;
                case "003":
                    replaceFragment(getFragmentContainerId(), OrderDetailsFragment.newInstance(id, SessionInfo.getCurrentSession()), null,
                            R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.REPLACE);
                    break;
                case "004":
                    replaceFragment(getFragmentContainerId(), PrescriptionDetailsFragment.newInstance(id), null,
                            R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.REPLACE);
                    break;
            }
        }
    }

    @Override
    public void onFilterSelectionChanged(List<PrescriptionSortAdapter.SortItem> selectedDoctorList, List<PrescriptionSortAdapter.SortItem> selectedPatientList) {
        // Finds the list by tag instead of keeping a reference, and does nothing when no fragment
        // with that tag is found.
        Fragment currentFragment = this.getSupportFragmentManager().findFragmentByTag(PrescriptionListFragment.TAG);
        if (currentFragment != null && currentFragment instanceof PrescriptionListFragment) {
            ((PrescriptionListFragment) currentFragment).applyFilters(selectedDoctorList, selectedPatientList);
        }
    }

    @Override
    public void onFilterSelectionCleared() {
        Fragment currentFragment = this.getSupportFragmentManager().findFragmentByTag(PrescriptionListFragment.TAG);
        if (currentFragment != null && currentFragment instanceof PrescriptionListFragment) {
            ((PrescriptionListFragment) currentFragment).refreshList();
        }
    }
}
