/*
 * Fetches the user's reward points and shows them as list rows, with a text view that shows the
 * message from a failed fetch. The request starts in onCreate, before the view exists, and its
 * callback refills the shared rewardPointsItems list that the adapter was built around. Tapping
 * the invite row opens Refer a friend for a result, and returning from it with OK or cancel
 * fetches the points again.
 */
package com.obnono.frankross.ui.rewards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsHelper;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.ReferFriend.ReferFriendActivity;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.RewardPointsAdapter;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wallet screen listing reward points. The host activity must be a BaseActivity that implements
 * ApiRequestManager.CartCountChangeNotifier, or onStart throws ClassCastException.
 */
public class RewardPointsFragment extends ErrorHandlingFragment implements BaseListAdapter.OnItemClickListener, ToolbarConfig{

    private RewardPointsAdapter adapter;
    /**
     * The adapter keeps this list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<BaseListAdapter.ListItem> rewardPointsItems = new ArrayList<>();
    /**
     * Assigned in setupRecycler and hidden there; a failed fetch makes it visible with the
     * server's message.
     */
    private RobotoTextView emptyView;


    public static RewardPointsFragment newInstance() {
        return new RewardPointsFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created before the view so onViewCreated can attach it, and the fetch
        // starts without waiting for the layout.
        adapter = new RewardPointsAdapter(rewardPointsItems);
        fetchRewardPoints();

        AnalyticsManager.getInstance().logEvent("FR_Wallet_Screen_Visited");
        AnalyticsHelper.trackWalletScreen(getActivity());
    }

    private void fetchRewardPoints() {

        fragmentListener.showProgress();
        eventManager.getRewardPoints(new ApiRequestManager.RewardPointsResultNotifier(){

            @Override
            public void onRewardPointsReceived(List<BaseListAdapter.ListItem> rewardPointsList){

                fragmentListener.hideProgress();
                // A null or empty result keeps whatever rows and message are already showing.
                if(rewardPointsList != null && !rewardPointsList.isEmpty()){
                    // A message left by an earlier failure goes once the points are shown.
                    emptyView.setVisibility(View.GONE);
                    rewardPointsItems.clear();
                    rewardPointsItems.addAll(rewardPointsList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String message){

                fragmentListener.hideProgress();

                // Rows from an earlier success remain in the list; only the message is added on
                // top.
                emptyView.setText(message);
                emptyView.setVisibility(View.VISIBLE);
            }
        }, this, this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        return inflater.inflate(R.layout.fragment_reward_points, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler(view);
        toolbarListener.setToolbarConfig(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 111 refetches on both OK and cancel; any other result code or request code does
        // nothing.
        if (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK) {
            if (requestCode == 111) {
                fetchRewardPoints();
            }
        }
    }

    private void setupRecycler(View view) {
        RecyclerView rewardPointsRecyclerView = view.findViewById(R.id.reward_points_recycler_view);
        rewardPointsRecyclerView.setHasFixedSize(false);
        rewardPointsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setItemClickListener(this);
        rewardPointsRecyclerView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.store_locator_empty_view_tv);
        // Hidden until a fetch fails.
        emptyView.setVisibility(View.GONE);

    }



    /**
     * The invite row's button opens Refer a friend; other clicks have no effect.
     */
    @Override
    public void onItemClick(int position, View v, Object data) {
        // Only an InviteItem starts the activity; any other data, including null, is ignored.
        if (data instanceof RewardPointsAdapter.InviteItem) {
            // Request code 111 matches the check in onActivityResult, and "001" is handed to
            // ReferFriendActivity unchanged.
            startActivityForResult(ReferFriendActivity.newIntent(getActivity(), "001"), 111);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().onStart(getActivity());
        // Registered while the fragment is started and removed in onStop with the same cast
        // activity, so each add has a matching remove.
        eventManager.addCartCountListener((BaseActivity) getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
        eventManager.removeCartCountListener((BaseActivity) getActivity());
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
                // The back arrow defers to the activity's own back handling.
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_frank_ross_wallet);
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
