/*
 * Shows the FAQ home list of help topics and expandable top queries, fetched once from
 * eventManager when the fragment is created. The callback copies the results into the items list
 * that FaqAdapter was built with, and notifyDataSetChanged refreshes the RecyclerView set up in
 * onViewCreated. Clicking a help topic replaces this fragment with a FaqData screen on the back
 * stack, while clicking a top query toggles its expansion. Between onStart and onStop the host
 * activity is registered for cart count updates, and the toolbar is configured through
 * ToolbarConfig.
 */
package com.obnono.frankross.ui.faq;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.FaqAdapter;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class FAQHomeFragment extends ErrorHandlingFragment implements BaseListAdapter.OnItemClickListener,
        ToolbarConfig {

    /**
     * Handed to FaqAdapter in onCreate. The fetch callback clears and refills this same object
     * rather than reassigning it, and expandItem looks up earlier positions in it.
     */
    private ArrayList<BaseListAdapter.ListItem> items = new ArrayList<>();
    private FaqAdapter adapter;
    /**
     * Position of the last clicked top query, or -1 before any click. It is not reset when a
     * second click collapses a query.
     */
    private int expandedPosition = -1;
    private RobotoTextView emptyViewText;
    public static FAQHomeFragment newInstance() {
        return new FAQHomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FaqAdapter(items);
        AnalyticsManager.getInstance().logEvent("FAQ_Topic_Screen_Visited");
        loadFaqTopics();
    }

    private void loadFaqTopics() {
        fragmentListener.showProgress();
        eventManager.fetchFaqHome(new ApiRequestManager.FaqHomeResultNotifier() {

            @Override
            public void onFaqHomeResult(List<BaseListAdapter.ListItem> faqHomeList) {
                fragmentListener.hideProgress();
                // Null or empty results leave the current items untouched and show the empty-state
                // text instead of clearing the list.
                if(faqHomeList != null && faqHomeList.size()>0) {
                    items.clear();
                    items.addAll(faqHomeList);
                    adapter.notifyDataSetChanged();
                }else{
                    emptyViewText.setText(getString(R.string.faq_empty_view_txt));
                    emptyViewText.setVisibility(View.VISIBLE);
                }
            }
        }, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reuses the store locator layout, so setupViews finds the RecyclerView and the
        // empty-state text view by their store locator ids.
        return inflater.inflate(R.layout.fragment_store_locator, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarListener.setToolbarConfig(this);
        setupViews(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    Sets up all the views.
     */
    private void setupViews(View view) {
        RecyclerView faqTopQueriesRecyclerView = (RecyclerView) view.findViewById(R.id.store_locator_container);
        faqTopQueriesRecyclerView.setHasFixedSize(false);
        faqTopQueriesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter.setItemClickListener(this);
        faqTopQueriesRecyclerView.setAdapter(adapter);

        emptyViewText = (RobotoTextView)view.findViewById(R.id.store_locator_empty_view_tv);
        emptyViewText.setText(getString(R.string.faq_empty_view_txt));
    }
    @Override
    public void onItemClick(final int position, View view, final Object object) {
        // Help topics navigate and top queries expand. Other item kinds and null objects are
        // ignored.
        if(object != null) {
            if(object instanceof FaqAdapter.HelpTopicItem){
                FaqAdapter.HelpTopicItem helpTopicsDataItem = (FaqAdapter.HelpTopicItem) object;
                openTopic(helpTopicsDataItem);
            }else if(object instanceof FaqAdapter.TopQueryItem) {
                expandItem(position, object);
            }
        }
    }

    /**
     * For example, with nothing expanded, tapping position 2 expands it. Tapping 5 then expands 5
     * and collapses 2, tapping 5 again closes it, and one more tap opens it again.
     */
    private void expandItem(final int position,final Object object){
        if(expandedPosition != position){
            FaqAdapter.TopQueryItem queryItem = (FaqAdapter.TopQueryItem) object;
            queryItem.expanded = true;
            adapter.notifyItemChanged(position);
            if(expandedPosition != -1){
                // The old position is checked against the current size and type because the list
                // may have been refilled since that position was recorded.
                if(items.size()>expandedPosition  && items.get(expandedPosition) != null && items.get(expandedPosition) instanceof FaqAdapter.TopQueryItem) {
                  FaqAdapter.TopQueryItem previousExpandedItem = (FaqAdapter.TopQueryItem) items.get(expandedPosition);
                  previousExpandedItem.expanded = false;
                    adapter.notifyItemChanged(expandedPosition);
                }
            }
        }else{
            FaqAdapter.TopQueryItem queryItem = (FaqAdapter.TopQueryItem) object;
            queryItem.expanded = !queryItem.expanded;
            adapter.notifyItemChanged(position);
        }
        expandedPosition = position;
    }
    private void openTopic(final FaqAdapter.HelpTopicItem helpTopicsDataItem){
        long faqHelpTopicId = helpTopicsDataItem.id;
        String faqTopic = helpTopicsDataItem.title;
        // getId() is the container this fragment sits in, so the topic screen takes its place, and
        // the back stack entry lets back return to this list.
        fragmentListener.replaceFragment(getId(), FaqData.newInstance(faqTopic,faqHelpTopicId),
                null, R.anim.push_left_in, R.anim.push_left_out,
                BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must implement CartCountChangeNotifier. This registration is undone
        // in onStop.
        eventManager.addCartCountListener((BaseActivity) getActivity());
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the listener registration and analytics start made in onStart, keeping each pair
        // of calls matched.
        eventManager.removeCartCountListener((BaseActivity) getActivity());
        AnalyticsManager.getInstance().onStop(getActivity());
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
                // Sends the toolbar back icon through the activity's back handling, the same path
                // as the hardware back key.
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_faqs);
    }

    @Override
    public int getMenuResource() {
        // Returns 0 as the menu resource, and the listener below returns false for every menu
        // click, leaving it unhandled.
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        };
    }
}
