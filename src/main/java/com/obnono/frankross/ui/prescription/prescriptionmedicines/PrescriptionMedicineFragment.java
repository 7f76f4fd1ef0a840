/*
 * Lists up to RECENT_ITEMS_COUNT recently ordered pharmacy items and opens a product detail for a
 * tapped row. The request starts in onCreate, before the view exists, so both the answer and
 * onViewCreated call updateEmptyView, and whichever runs last shows the right state. The toolbar
 * has a back arrow that finishes the activity and a menu whose search and cart items start other
 * activities.
 */
package com.obnono.frankross.ui.prescription.prescriptionmedicines;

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
import com.obnono.frankross.ui.adapters.CartItemsAdapter;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.obnono.frankross.ui.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The medicines the user ordered recently; a row opens the medicine's detail, where it can be added
 * to the cart again. The toolbar leads to search and the cart.
 */
public class PrescriptionMedicineFragment extends ErrorHandlingFragment implements ToolbarConfig,
        BaseListAdapter.OnItemClickListener {

    /**
     * Upper limit passed to fetchRecentPharmaOrders.
     */
    private static final int RECENT_ITEMS_COUNT = 20;

    /**
     * Given to the adapter in onCreate and only ever changed in place, never reassigned.
     */
    private List<BaseListAdapter.ListItem> recentItems = new ArrayList<>();
    private CartItemsAdapter adapter;
    private View emptyView;
    /**
     * Keeps the empty text hidden until the first answer.
     */
    private boolean loaded = false;

    public static PrescriptionMedicineFragment newInstance() {
        return new PrescriptionMedicineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CartItemsAdapter(recentItems);
        adapter.setItemClickListener(this);
        // hideProgress is called only in the answer callback below.
        fragmentListener.showProgress();
        eventManager.fetchRecentPharmaOrders(RECENT_ITEMS_COUNT, new ApiRequestManager.RecentPharmaOrdersResultNotifier() {
            @Override
            public void onRecentOrdersReceived(List<BaseListAdapter.ListItem> recentOrdersList) {
                // A detached fragment drops the answer and leaves the list as it was.
                if (!isAdded()) {
                    return;
                }
                fragmentListener.hideProgress();
                // Replaces rather than appends, so a repeated answer does not duplicate rows.
                recentItems.clear();
                recentItems.addAll(recentOrdersList);
                loaded = true;
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }, this, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prescription_medicines, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.prescription_medicines_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.prescription_medicines_empty_tv);
        updateEmptyView();
        toolbarListener.setToolbarConfig(this);
    }

    private void updateEmptyView() {
        // Null until onViewCreated; a call from an early answer does nothing, and the later call
        // from onViewCreated shows the state.
        if (emptyView != null) {
            emptyView.setVisibility(loaded && recentItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(int position, View view, Object data) {
        // Other row types do nothing on tap.
        if (data instanceof CartItemsAdapter.ProductData) {
            // The row's variantId holds the variant id.
            CartItemsAdapter.ProductData item = (CartItemsAdapter.ProductData) data;
            // Always opened with "001", unlike the product list, which picks "001" or "002" by the
            // pharma flag.
            startActivity(ProductDetailActivity.newIntent(getActivity().getApplicationContext(), "001", item.variantId));
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
        }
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
                // Finishes the whole activity rather than popping a fragment.
                getActivity().finish();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.catalogue_prescription_medicines_title);
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_pharmacy;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only search and cart are handled; other items fall through.
                switch (item.getItemId()) {
                    case R.id.action_search:
                        AnalyticsManager.getInstance().logEvent("Search_Icon_Tapped");
                        startActivity(SearchActivity.createIntent(getActivity()));
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                        break;
                    case R.id.action_cart:
                        startActivity(CartActivity.createIntent(getActivity(), "001"));
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                        break;
                }
                // Returns false even for handled items, so the click is not reported as consumed.
                return false;
            }
        };
    }
}
