/*
 * A plain BaseActivity that hosts one fragment in tests and keeps the last name passed to
 * onUserUpdated, for tests to read.
 */
package com.obnono.frankross.testing;

import com.obnono.frankross.ui.account.AccountFragment;
import com.obnono.frankross.ui.common.BaseActivity;

/**
 * A bare BaseActivity to show one fragment in; it keeps the name My Account reports.
 */
public class HostActivity extends BaseActivity implements AccountFragment.UserUpdateListener {
    public String userName;

    @Override
    public void onUserUpdated(String userName) {
        this.userName = userName;
    }
}
