package com.obnono.frankross.misc;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnono.frankross.account.AccountTestCase;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.faq.FAQActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the store locator, web page, notification centre, support and push tests: a plain
 * BaseActivity host showing one fragment, and the rows of a list.
 */
public abstract class MiscTestCase extends AccountTestCase {

    /** A BaseActivity showing only the given fragment (an unknown FAQ screen id loads nothing else). */
    protected BaseActivity host(BaseFragment fragment) {
        BaseActivity activity = Robolectric.buildActivity(FAQActivity.class, FAQActivity.createIntent(app(), "none")).setup().get();
        activity.replaceFragment(activity.getFragmentContainerId(), fragment, null, 0, 0, BaseFragment.FragmentTransition.REPLACE);
        idle();
        return activity;
    }

    protected View row(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts a row shows, depth first. */
    protected List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first text of each row. */
    protected List<String> rowTitles(Activity activity, RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(texts(row(activity, list, i)).get(0));
        }
        return titles;
    }
}
