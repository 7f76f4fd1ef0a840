/*
 * Holds the strings of one error alert. Callers can set only the message and positive button text.
 * Given to BaseActivity.showAlertDialog, a null title shows no title and a null negative text adds
 * no negative button.
 */
package com.obnono.frankross.ui.common;

/**
 * The content of an API error alert. Title and negative button text stay null unless set, so
 * such an alert has no title and a single button.
 *
 * @param <T> unused; kept by the ErrorListener signature
 */
public class AlertError<T> {
    private String title;

    private String message;

    private String positiveButtonText;

    private String negativeButtonText;

    /**
     * The class has no setter for this field, so this always returns null.
     */
    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    /**
     * The class has no setter for this field, so this always returns null.
     */
    public String getNegativeButtonText() {
        return negativeButtonText;
    }
}
