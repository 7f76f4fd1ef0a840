/*
 * Shows the user's referral invite message and lets them share an invite or open the referral FAQ.
 * onCreate makes sure a user id and profile exist, fetching and saving them through loadUserInfo
 * when needed. loadReferFriendData then stores the response in referFriendData, and updateViews
 * reveals the invite layout with its message. The click handler reads that same field together
 * with the cached profile to build the share or pick the FAQ topic. The fragment also supplies its
 * own toolbar setup and registers the host activity for cart count updates between onStart and
 * onStop.
 */
package com.obnono.frankross.ui.ReferFriend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.analytics.UserSession;
import com.obnono.frankross.api.model.ReferralModels;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.faq.FaqData;
import com.obnono.frankross.ui.viewmodels.UserInformation;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.NetworkUtils;

public class ReferFriendFragment extends ErrorHandlingFragment implements View.OnClickListener, ToolbarConfig {

    /**
     * Made visible by updateViews once referral data is present.
     */
    private LinearLayout inviteFriendsLayout;
    private RobotoTextView messageView;
    /**
     * Null until a response with non-null referral details arrives; updateViews, the invite button
     * and openFaq all check it.
     */
    private ReferralModels.ReferralInfo referFriendData;

    public static ReferFriendFragment newInstance() {
        return new ReferFriendFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both loaders show progress again and their callbacks hide it, so the spinner lasts
        // across the chained profile and referral calls.
        fragmentListener.showProgress();

        // With no stored user id or cached profile, the profile is fetched and saved first, and its callback then
        // loads the referral data.
        if (TextUtils.isEmpty(AnalyticsUtils.getUserId(getActivity().getApplicationContext())) || eventManager.getUserProfile() == null) {
            loadUserInfo();
        } else {
            loadReferFriendData();
        }

        AnalyticsManager.getInstance().logEvent("Refer_Friend_Screen_Visited");
    }

    private void loadUserInfo() {
        fragmentListener.showProgress();

        eventManager.getUserInfo(new ApiRequestManager.UserInfoListener() {
            @Override
            public void onUserInfo(UserInformation userInfo) {
                fragmentListener.hideProgress();
                // A null profile only hides progress, and the referral data is then not requested.
                // Otherwise the name, email and id are stored before loading, which lets the
                // invite button's user-id check pass later.
                if (userInfo != null) {
                    fragmentListener.hideProgress();
                    AnalyticsUtils.saveUserName(getActivity(), userInfo.name);
                    AnalyticsUtils.saveUserEmail(getActivity(), userInfo.email);
                    AnalyticsUtils.saveUserId(getActivity(), userInfo.id);
                    UserSession.getInstance(getActivity()).setUserId(userInfo.id);
                    loadReferFriendData();
                }
            }
        }, this, this);
    }

    private void loadReferFriendData() {
        fragmentListener.showProgress();
        // The referral response arrives in this callback, and progress is hidden whatever it
        // contains.
        eventManager.referFriend(new ApiRequestManager.ReferFriendResultNotifier() {
            @Override
            public void onReferFriendLoaded(ReferralModels.ReferralInfo apiReferFriend) {
                fragmentListener.hideProgress();
                // On a null response or null referral details, the views stay unchanged.
                if (apiReferFriend != null && apiReferFriend.getReferralDetails() != null) {
                    referFriendData = apiReferFriend;
                    updateViews();
                }
            }
        }, this, this);
    }

    private void updateViews() {
        // Guards against running before any data arrives, since bindViews calls this too.
        if (referFriendData != null) {
            fragmentListener.hideProgress();
            inviteFriendsLayout.setVisibility(View.VISIBLE);
            messageView.setText(referFriendData.getReferralDetails().getInviteMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_refer_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The toolbar settings returned by this fragment's ToolbarConfig methods are handed over
        // here, after the views are bound.
        toolbarListener.setToolbarConfig(this);
    }

    private void bindViews(View view) {
        messageView = (RobotoTextView) view.findViewById(R.id.invite_friends_message_tv);
        RobotoTextView inviteFriendsHowItWorks = (RobotoTextView) view.findViewById(R.id.invite_friends_how_it_works_tv);
        Button inviteFriendsBtn = (Button) view.findViewById(R.id.invite_friends_btn);
        inviteFriendsLayout = (LinearLayout) view.findViewById(R.id.invite_friends_linLyt);

        inviteFriendsHowItWorks.setOnClickListener(this);
        inviteFriendsBtn.setOnClickListener(this);
        // Called here so that referral data loaded before the views existed is shown once they are
        // bound.
        updateViews();
    }

    @Override
    public void onStart() {

        super.onStart();
        // Analytics start and cart listener registration are undone in the same order in onStop.
        AnalyticsManager.getInstance().onStart(getActivity());
        // The host activity must be a BaseActivity that implements CartCountChangeNotifier, or
        // the cast throws ClassCastException.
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

        // Navigation goes through the host activity's onBackPressed, so its back rules decide what
        // happens rather than a plain finish.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_refer_a_friend);
    }

    @Override
    public int getMenuResource() {
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Both buttons check the network first and, when it is down, show the no_connection_error
        // alert without logging their event.
        switch (v.getId()) {
            case R.id.invite_friends_how_it_works_tv:
                if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                    AnalyticsManager.getInstance().logEvent("How_It_Works_Tapped");
                    // Open FAQ
                    openFaq();
                } else {
                    showAlertMessage(getString(R.string.no_connection_error));
                }
                break;
            case R.id.invite_friends_btn:
                if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                    AnalyticsManager.getInstance().logEvent("Invite_Friends_Tapped");
                    // Sharing needs a stored user id and the loaded referral data. Without them, the tap only logs the event.
                    if (!TextUtils.isEmpty(AnalyticsUtils.getUserId(getActivity())) && referFriendData != null) {
                        // Eligible users share the server-supplied message and URL along with the
                        // cached profile's name, email and phone; otherwise the server's
                        // ineligible message is shown as an alert.
                        if (referFriendData.getReferralDetails().isEligible()){
                            UserSession.shareReferral(getActivity(), referFriendData.getSocialSharingDetails().getShareMessage(), referFriendData.getSocialSharingDetails().getShareUrl(),
                                    eventManager.getUserProfile().name, eventManager.getUserProfile().email, eventManager.getUserProfile().phoneNumber);
                        }else {
                            showAlertMessage(referFriendData.getReferralDetails().getIneligibleMessage());
                        }
                    }
                } else {
                    showAlertMessage(getString(R.string.no_connection_error));
                }
                break;
            default:
                break;
        }
    }

    private void openFaq() {
        // The id comes from the referral details and falls back to 0 when no data has loaded.
        long faqTopicID = referFriendData != null ? referFriendData.getReferralDetails().getFaqTopicId() : 0;
        // A topic id of 0, or no referral data yet, opens nothing.
        if (faqTopicID != 0) {
            // With a topic id of, say, 12, FaqData for topic 12 is given the refer-a-friend title
            // string and takes over this fragment's container (getId()) using the
            // ADD_TO_BACK_STACK_AND_REPLACE transition.
            fragmentListener.replaceFragment(getId(), FaqData.newInstance(getString(R.string.drawer_menu_refer_a_friend), faqTopicID),
                    null, R.anim.push_left_in, R.anim.push_left_out, BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
        }
    }
}
