package com.obnono.frankross.cart;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnono.frankross.account.AccountTestCase;
import com.obnono.frankross.utils.AnalyticsUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the cart, checkout, order and prescription screens: opening them and finding the
 * list row that shows a text.
 */
public abstract class CartTestCase extends AccountTestCase {

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Signs the demo user in and keeps the user id, as the login screen does. */
    protected String signIn() throws Exception {
        String token = signInDemoUser();
        AnalyticsUtils.saveUserId(app(), call("GET", "/users/me", null, token).getAsJsonObject("user").get("id").getAsString());
        return token;
    }

    /** Puts the given variants (id, quantity pairs) into the signed-in user's cart. */
    protected void fillCart(String token, long... idAndQuantity) throws Exception {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < idAndQuantity.length; i += 2) {
            items.append(i == 0 ? "" : ",").append("{\"variant_id\":").append(idAndQuantity[i])
                    .append(",\"quantity\":").append(idAndQuantity[i + 1]).append("}");
        }
        call("POST", "/cart/items", "{\"line_items\":[" + items + "]}", token);
    }

    protected List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lays the screen out tall enough for every row of these lists. */
    @Override
    protected void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        idle();
    }

    /** The row (laid out) whose texts contain the text, or null. */
    protected View rowWith(Activity activity, RecyclerView list, String text) {
        layout(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && String.join("|", texts(holder.itemView)).contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    protected View row(Activity activity, RecyclerView list, int position) {
        layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
