package com.obnono.frankross.ui.common;

/**
 * This interface will be used for error handling part related to API
 */
public interface ErrorListener {
    /**
     * To show error based on AlertError object like retry or cancel option
     *
     * @param alertError : {@link AlertError} model class object containing all the required fields
     * @param statusCode : {@link Integer} value for status code
     * @param <T>        : generic type param
     */
    <T> void showError(final AlertError<T> alertError, final int statusCode);

    /**
     * To show error based on error id {@link Integer}
     *
     * @param errorResourceId : {@link Integer} value for error resource id
     */
    void showErrorMessage(final int errorResourceId);
}
