package com.obnono.frankross.api;

import android.content.Context;

import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.api.request.ApiTagged;
import com.obnono.frankross.testing.BackendTestCase;
import com.obnono.frankross.ui.common.AlertError;
import com.obnono.frankross.ui.common.ErrorListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls the app's ApiRequestManager as the screens do, under one live request tag, and keeps the
 * last error its ErrorListener was handed.
 */
abstract class ApiTestCase extends BackendTestCase {
    protected final ApiTagged tag = () -> "api-test";
    protected ApiRequestManager manager;
    protected String errorMessage;
    protected int errorStatus;

    protected final ErrorListener errors = new ErrorListener() {
        @Override
        public <T> void showError(AlertError<T> alertError, int statusCode) {
            errorMessage = alertError.getMessage();
            errorStatus = statusCode;
        }

        @Override
        public void showErrorMessage(int errorResourceId) {
            errorMessage = app().getString(errorResourceId);
        }
    };

    @Before
    public void registerTag() {
        manager = ApiRequestManager.getInstance(app());
        manager.addRequest(tag);
    }

    @After
    public void cancelTag() {
        manager.cancelRequest(tag);
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
