/*
 * Shows a pull-to-refresh list of categories loaded through the inherited eventManager, and sends
 * a tapped category either to the prescription medicines screen or to PharmacyActivity.
 * onViewCreated builds the list, registers this fragment as the toolbar configuration, and then
 * starts the first load. A swipe repeats the same load. The fragment also provides the toolbar's
 * icon, title and menu, whose items open search or the cart.
 */
package com.obnono.frankross.ui.pharmacy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.obnono.frankross.ui.adapters.PharmacyCategoryAdapter;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.prescription.prescriptionmedicines.PrescriptionMedicineActivity;
import com.obnono.frankross.ui.search.SearchActivity;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PharmacyHomeFragment extends ErrorHandlingFragment implements BaseListAdapter.OnItemClickListener, ToolbarConfig {

    /**
     * Never reassigned, only cleared and refilled, so the list object handed to the adapter in
     * setupViews is the one that changes.
     */
    private List<BaseListAdapter.ListItem> categories = new ArrayList<>();

    private PharmacyCategoryAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;


    public static PharmacyHomeFragment newInstance() {
        return new PharmacyHomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews must run before loadCategories, because the load callback uses adapter and
        // would hit a null reference if adapter were not yet built.
        setupViews(view);
        toolbarListener.setToolbarConfig(this);
        loadCategories();
    }

    /**
     * An empty result leaves no rows, since the list is always cleared first. In the shown code,
     * progress is hidden only from this success callback.
     */
    public void loadCategories() {

        fragmentListener.showProgress();
        // call category
        eventManager.getCategories(new ApiRequestManager.CategoriesResultNotifier() {
            @Override
            public void onCategories(List<BaseListAdapter.ListItem> categoriesList) {
                categories.clear();
                categories.addAll(categoriesList);
                adapter.notifyDataSetChanged();
                fragmentListener.hideProgress();
            }
        }, this, this);
    }

    private void setupViews(View view) {

        RecyclerView pharmacyRecyclerView = (RecyclerView) view.findViewById(R.id.home_container);

        pharmacyRecyclerView.setHasFixedSize(false);
        pharmacyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PharmacyCategoryAdapter(categories);
        adapter.setItemClickListener(this);
        pharmacyRecyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
                // The swipe spinner is turned off at once; progress for the reload is shown
                // through fragmentListener instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Logged each time the view is set up, so a recreated view logs another visit.
        AnalyticsManager.getInstance().logEvent("Categories_Screen_Visited");
    }

    @Override
    public void onItemClick(int position, View view, Object object) {
        // A null item is ignored, and any other item is cast to ListItem. Only the category view
        // type leads anywhere; other types do nothing.
        if (object != null) {
            switch (((BaseListAdapter.ListItem) object).getViewType()) {
                // category row
                case PharmacyCategoryAdapter.PharmacyCategoryItem.VIEW_TYPE:
                    onCategoryClick((PharmacyCategoryAdapter.PharmacyCategoryItem) object);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the screen for a result under request code 2222, then sets the slide-in transition,
     * which has to come right after the start call to take effect.
     */
    private void openPrescriptionMedicines() {
        startActivityForResult(PrescriptionMedicineActivity.newIntent(getActivity().getApplicationContext(), "001"),
                2222);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
    }

    private void onCategoryClick(PharmacyCategoryAdapter.PharmacyCategoryItem categoryItem) {
        // The click is logged before routing. A null name would throw at the equals check below,
        // before any screen opens.
        Map<String, String> categoriesClickData = AnalyticsUtils.buildClickData(categoryItem.category.getName(), "Category_Name");
        AnalyticsManager.getInstance().logEvent("Categories", categoriesClickData);

        // the pharmacy category opens the prescription medicines screen instead
        if ((categoryItem.category.getName().equals("Pharmacy") || categoryItem.category.getId() == 810)) {
            openPrescriptionMedicines();
        } else {
            // Unlike the prescription branch, this starts without expecting a result and passes
            // the tapped category object itself.
            startActivity(PharmacyActivity.createIntent(getActivity().getApplicationContext(), "001", categoryItem.category, 0L));
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().onStart(getActivity());
        // The host activity must be a BaseActivity that implements CartCountChangeNotifier, or this cast
        // throws; onStop removes the same activity, keeping each add paired with a remove.
        eventManager.addCartCountListener((ApiRequestManager.CartCountChangeNotifier) (BaseActivity) getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
        // Removes the same activity object that onStart added, so the listener is registered only
        // while the fragment is started.
        eventManager.removeCartCountListener((ApiRequestManager.CartCountChangeNotifier) (BaseActivity) getActivity());
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.menu;
    }

    @Override
    public View.OnClickListener getNavigationClickListener() { return null;}

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_categories);
    }

    @Override
    public int getMenuResource() {
        return R.menu.menu_pharmacy;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        // A new listener is built on each call. Search and cart each log an event, then open their
        // screen with the shared slide-in transition.
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_search:
                        AnalyticsManager.getInstance().logEvent("Search_Icon_Tapped");
                        startActivity(SearchActivity.createIntent(getActivity()));
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                        break;
                    case R.id.action_cart:
                        Map<String, String> cartClickData = AnalyticsUtils.buildClickData("Categories", "Cart_Tapped_Screen_Name");
                        AnalyticsManager.getInstance().logEvent("Cart_Tapped", cartClickData);
                        startActivity(CartActivity.createIntent(getActivity(), "001"));
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
                        break;
                }
                // Returns false in every case, even after a search or cart action. Unmatched item
                // ids pass through the switch with no action.
                return false;
            }
        };
    }
}
