/*
 * Runs one StoreRequest as an AsyncTask. doInBackground opens the writable database and calls the
 * request's run method. onPostExecute then passes whatever run returned to the request's callback
 * on the main thread. Requests built without a callback run for their effect only.
 */
package com.obnono.frankross.data.db;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs one local-store operation off the main thread and hands its result to the operation's
 * callback, if it has one, on the main thread.
 */
public class CartItemQuantityTask extends AsyncTask<Void, Void, Object> {

    private final Context context;
    private final CartItemQuantityTaskFactory.StoreRequest request;

    public CartItemQuantityTask(Context context, CartItemQuantityTaskFactory.StoreRequest request) {
        // Keeps the application context, so a queued task does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.request = request;
    }

    @Override
    protected Object doInBackground(Void... params) {
        // Opening the writable database happens here as well, so it also stays off the main
        // thread.
        return request.run(LocalStoreHelper.getInstance(context).getWritableDatabase());
    }

    @Override
    protected void onPostExecute(Object result) {
        // The callback is null for requests such as createInsertRequest, and the result is then
        // dropped.
        if (request.callback != null) {
            request.callback.onResult(result);
        }
    }
}
