package com.obnono.frankross.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;

public class SearchActivity extends BaseActivity {

    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Creates the Intent to route to Search Activity
     *
     * @param context The Context from which the SearchActivity is referred to
     * @return Returns the intent.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty search term. The fragment is added rather than replaced, and
        // push-left animations play on the way in. A recreated activity gets it back from the
        // fragment manager.
        if (savedInstanceState == null) {
            replaceFragment(getFragmentContainerId(), SearchFragment.newInstance(""), TAG, R.anim.push_left_in, R.anim.push_left_out,
                    BaseFragment.FragmentTransition.ADD);
        }
    }
}
