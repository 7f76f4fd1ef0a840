/*
 * Starts the offers request in onCreate, before any view exists, and refills a list the adapter
 * already holds. The empty-state text is looked up only in onViewCreated, so an empty result can
 * show it only if the view exists by then. Taps come back through onItemClick and open an alert.
 * onStart and onStop report this screen's visible time to AnalyticsManager.
 */
package com.obnono.frankross.ui.offers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.OffersAdapter;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers screen: the offer banners from fetchOffers. A tap opens the offer (its title and
 * description). The host activity must be a BaseActivity.
 */
public class OffersFragment extends ErrorHandlingFragment implements BaseListAdapter.OnItemClickListener, ToolbarConfig {

    private OffersAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is only refilled in place.
     */
    private ArrayList<BaseListAdapter.ListItem> offerItems = new ArrayList<>();
    /**
     * Null until onViewCreated, which is why the fetch callback checks it before use.
     */
    private RobotoTextView emptyView;

    public static OffersFragment newInstance() {
        return new OffersFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new OffersAdapter(offerItems);
        // This is called only from onCreate, so the offers load once per fragment instance, not
        // again when the view is recreated.
        fetchOffers();
    }

    private void fetchOffers() {
        fragmentListener.showProgress();
        eventManager.fetchOffers(new ApiRequestManager.OffersResultNotifier() {

            @Override
            public void onOffersReceived(List<BaseListAdapter.ListItem> offerList) {
                fragmentListener.hideProgress();
                // A null or empty result leaves offerItems untouched (empty on this first load)
                // and reveals the empty-state text instead.
                if (offerList != null && !offerList.isEmpty()) {
                    offerItems.clear();
                    offerItems.addAll(offerList);
                    adapter.notifyDataSetChanged();
                } else if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView offersRecyclerView = (RecyclerView) view.findViewById(R.id.offers_recycler_view);
        offersRecyclerView.setHasFixedSize(false);
        offersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reports taps to this fragment, which filters them in onItemClick.
        adapter.setItemClickListener(this);
        offersRecyclerView.setAdapter(adapter);
        emptyView = (RobotoTextView) view.findViewById(R.id.offers_empty_view_tv);
        toolbarListener.setToolbarConfig(this);
    }

    /**
     * A tap (not a long press, which the adapter reports with selected set) shows the offer.
     */
    @Override
    public void onItemClick(int position, View view, Object data) {
        if (data instanceof OffersAdapter.OfferListItem && !((OffersAdapter.OfferListItem) data).selected) {
            OffersAdapter.OfferListItem offer = (OffersAdapter.OfferListItem) data;
            // The offer's title and subtitle go to the dialog along with an OK label.
            fragmentListener.showAlertDialog(offer.title, offer.subtitle, getString(R.string.ok), null, null, null, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the call in onStop, so analytics covers just the time this screen is
        // started.
        AnalyticsManager.getInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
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
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.offers_title);
    }

    @Override
    public int getMenuResource() {
        // 0 means no toolbar menu, matching the null click listener below.
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
