/*
 * Shows a search screen whose list switches between recent searches read from a local store and
 * live product suggestions from the server. Text changes drive the switch: more than two
 * characters fetch up to 10 suggestions, and shorter text reloads the history. Both paths refill
 * the one shared suggestions list the adapter was built on and then notify the adapter, so that
 * list is cleared and refilled in place rather than replaced. Tapping a product saves it to
 * history before opening its detail screen, the clear-history item wipes the store, and the
 * keyboard search action opens a full product listing.
 */
package com.obnono.frankross.ui.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.service.ProductInfoApi;
import com.obnono.frankross.data.db.CartItemQuantityCallback;
import com.obnono.frankross.data.db.CartItemQuantityTask;
import com.obnono.frankross.data.db.CartItemQuantityTaskFactory;
import com.obnono.frankross.data.db.model.Suggestion;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.SearchSuggestionAdapter;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.pharmacy.ProductListingActivity;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.obnono.frankross.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, BaseListAdapter.OnItemClickListener, ToolbarConfig {

    private static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Built once in onCreate over the suggestions list; every later update changes that list and
     * then calls notifyDataSetChanged.
     */
    SearchSuggestionAdapter suggestionAdapter;

    RobotoTextView emptyView;

    /**
     * Shared backing list for the adapter. It is only cleared and refilled, never reassigned,
     * because the adapter was constructed with this exact instance.
     */
    List<BaseListAdapter.ListItem> suggestions = new ArrayList<>();

    private EditText searchEditText;
    private ImageButton clearButton;

    /**
     * Creates an instance of the fragment.
     *
     * @param searchText search text stored in the fragment arguments
     * @return a new {@link SearchFragment}
     */
    public static SearchFragment newInstance(String searchText) {
        // The text goes into the arguments bundle under "search_text", which the framework keeps
        // when it recreates the fragment.
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_text", searchText);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the history read before any view exists. Its result reaches the screen through
        // loadSuggestions, whose onPostExecute skips the update unless the fragment is added and
        // has a view.
        loadRecentSearches();
        suggestionAdapter = new SearchSuggestionAdapter(suggestions);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Registers this fragment as the toolbar's configuration source, so getNavigationIcon,
        // getTitle and the menu methods at the end of the class supply the toolbar.
        toolbarListener.setToolbarConfig(this);
    }

    /**
     * Bind all views initialize  and set event listeners
     */
    private void bindViews(View view) {
        emptyView = (RobotoTextView) view.findViewById(R.id.search_empty_view_tv);
        searchEditText = (EditText) view.findViewById(R.id.search_edit_text_tv);
        clearButton = (ImageButton) view.findViewById(R.id.search_clear_txt_btn);

        clearButton.setOnClickListener(this);
        // Listeners are attached only after all three views are found, because the watcher calls
        // updateClearButton, which needs clearButton assigned.
        searchEditText.addTextChangedListener(searchWatcher);
        searchEditText.setOnEditorActionListener(this);

        // set search result detail recycler view
        final RecyclerView searchResultRecyclerView = (RecyclerView) view.findViewById(R.id.search_view_container);
        searchResultRecyclerView.setHasFixedSize(false);
        searchResultRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // set suggestion adapter
        suggestionAdapter.setItemClickListener(this);
        searchResultRecyclerView.setAdapter(suggestionAdapter);
        // Logged from bindViews, so it fires each time the view is created, not once per fragment
        // instance.
        AnalyticsManager.getInstance().logEvent("Search_Screen_Visited");
    }

    /**
     * check search text if search text is not empty clear button visible otherwise hide.
     *
     * @param v search text
     */
    private void updateClearButton(CharSequence v) {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the text field
        // does not shift as the button appears and disappears.
        if (!TextUtils.isEmpty(v) && v.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Watcher for the search edit text view.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateClearButton(s);
            // The threshold is more than two characters: "ab" reloads history, while "abc" starts
            // a network suggestion fetch. Every keystroke beyond that starts a new fetch.
            if (!TextUtils.isEmpty(s) && s.length() > 2) {
                searchProducts(s.toString());
            } else {
                loadRecentSearches();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * search product by search text
     *
     * @param searchTerm search text
     */
    private void searchProducts(String searchTerm) {

        // Without a network, the alert is shown and the current list is left as it is.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showAlertMessage(getString(R.string.please_check_your_network_connection));
            return;
        }
        fragmentListener.showProgress();
        // Asks for at most 10 suggestions. The callback returns early if the fragment has lost its
        // activity or view, and otherwise re-posts to the UI thread before touching any view.
        ProductInfoApi.getInstance().fetchSuggestions(getActivity(), searchTerm, 10,
                new ProductInfoApi.SearchResultCallback() {
                    @Override
                    public void onResult(final List<BaseListAdapter.ListItem> uiDataList) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty result replaces the list and hides the empty view.
                                // An empty list still clears the old entries, so stale history
                                // does not stay under the no-result message. A null result leaves
                                // the list unchanged but still shows the message.
                                if (uiDataList != null && uiDataList.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    suggestions.clear();
                                    suggestions.addAll(uiDataList);
                                    suggestionAdapter.notifyDataSetChanged();
                                } else {
                                    if (null != uiDataList) {
                                        suggestions.clear();
                                        suggestions.addAll(uiDataList);
                                        suggestionAdapter.notifyDataSetChanged();
                                    }
                                    emptyView.setText(getActivity().getString(R.string.search_suggestions_no_result_found));
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }
                });
        fragmentListener.hideProgress();
    }

    /*
    Clear recent searches
     */
    private void clearSearchHistory() {
        // Runs the clear through the same task class as the history reads, selected by the
        // CLEAR_SEARCH_HISTORY request kind. When it reports back with the view still present, the
        // list is emptied and the empty view shows the no-history text.
        CartItemQuantityTask itemQuantityTask = new CartItemQuantityTask(getActivity().getApplicationContext(),
                CartItemQuantityTaskFactory.createRequest(new CartItemQuantityCallback() {
                    @Override
                    public <T> void onResult(T data) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        suggestions.clear();
                        suggestionAdapter.notifyDataSetChanged();
                        emptyView.setText(getString(R.string.search_suggestions_no_recent_history));
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }, CartItemQuantityTaskFactory.CLEAR_SEARCH_HISTORY));
        itemQuantityTask.execute();
    }

    @Override
    public void onItemClick(int position, View v, Object item) {
        // Dispatches on the item's view type. Types 93 and 94 are cast to the pharma and
        // non-pharma item classes; each is saved as a recent search and then opens its detail.
        // Type 96 clears the history, and any other type does nothing.
        switch (((BaseListAdapter.ListItem) item).getViewType()) {
            case 93:
                AnalyticsManager.getInstance().logEvent("Auto_Suggestion_Tapped");
                // The insert task is started before openProductDetail; both read getActivity,
                // which must be non-null at this point.
                SearchSuggestionAdapter.PharmaItem pharmaItem = (SearchSuggestionAdapter.PharmaItem) item;
                onPharmaItemClick(pharmaItem);
                openProductDetail(pharmaItem.variantId, pharmaItem.isPharma);
                break;
            case 94:
                AnalyticsManager.getInstance().logEvent("Auto_Suggestion_Tapped");
                SearchSuggestionAdapter.NonPharmaItem nonPharmaItem = (SearchSuggestionAdapter.NonPharmaItem) item;
                onNonPharmaItemClick(nonPharmaItem);
                openProductDetail(nonPharmaItem.variantId, nonPharmaItem.isPharma);
                break;
            case 96:
                clearSearchHistory();
                break;
            default:
                break;
        }
    }

    /*
        Stores the tapped non pharma item as a recent search
     */
    private void onNonPharmaItemClick(SearchSuggestionAdapter.NonPharmaItem nonPharmaItem) {
        // Non-pharma suggestions are stored with an empty manufacturer and keep their own
        // displayName.
        Suggestion suggestion = new Suggestion();
        suggestion.setPharma(false);
        suggestion.setVariantId(nonPharmaItem.variantId);
        suggestion.setName(nonPharmaItem.name);
        suggestion.setDescription(nonPharmaItem.description);
        suggestion.setDisplayName(nonPharmaItem.displayName);
        suggestion.setPackSize(nonPharmaItem.packSize);
        suggestion.setPrice(nonPharmaItem.price);
        suggestion.setManufacturer("");
        CartItemQuantityTask itemQuantityTask = new CartItemQuantityTask(getActivity().getApplicationContext(),
                CartItemQuantityTaskFactory.createInsertRequest(suggestion));
        itemQuantityTask.execute();

    }

    /*
    Stores the tapped pharma item as a recent search
     */
    private void onPharmaItemClick(SearchSuggestionAdapter.PharmaItem pharmaItem) {
        Suggestion suggestion = new Suggestion();

        suggestion.setPharma(true);
        suggestion.setVariantId(pharmaItem.variantId);
        suggestion.setName(pharmaItem.name);
        suggestion.setDescription(pharmaItem.description);
        // The pharma item's name is stored as its display name, and its manufacturer is kept.
        suggestion.setDisplayName(pharmaItem.name);
        suggestion.setPackSize(pharmaItem.packSize);
        suggestion.setPrice(pharmaItem.price);
        suggestion.setManufacturer(pharmaItem.manufacturer);
        CartItemQuantityTask itemQuantityTask = new CartItemQuantityTask(getActivity().getApplicationContext(), CartItemQuantityTaskFactory.createInsertRequest(suggestion));
        itemQuantityTask.execute();

    }

    private void openProductDetail(long variantId, boolean isPharma) {
        // Passes one of two fixed codes depending on isPharma. The overridePendingTransition call
        // must come right after startActivity for the slide-in animation to apply.
        startActivity(ProductDetailActivity.newIntent(getActivity().getApplicationContext(), isPharma ? "001" : "002", variantId));
        getActivity().overridePendingTransition(com.obnono.frankross.R.anim.push_left_in, com.obnono.frankross.R.anim.fade_out);
    }

    private void loadRecentSearches() {
        // Reads the stored suggestions; a null result leaves the current list untouched. The data
        // is cast unchecked to a List of Suggestion, so the read request must deliver that type.
        CartItemQuantityTask itemQuantityTask = new CartItemQuantityTask(getActivity(), CartItemQuantityTaskFactory.createReadRequest(new CartItemQuantityCallback() {
            @Override
            public <T> void onResult(T data) {
                if (null == data) {
                    return;
                }
                List<Suggestion> suggestionList = (List<Suggestion>) data;
                loadSuggestions(suggestionList);
            }
        }));
        itemQuantityTask.execute();
    }

    /**
     * Builds the suggestion list from history records in the background
     * and shows it when done
     */
    private void loadSuggestions(final List<Suggestion> suggestionList) {
        // Converting records to list items runs on a background thread. Only onPostExecute, which
        // runs on the main thread, touches the shared list and the views.
        new AsyncTask<Void, Void, List<BaseListAdapter.ListItem>>() {
            @Override
            protected List<BaseListAdapter.ListItem> doInBackground(Void... params) {
                return buildSearchScreenData(getActivity(), suggestionList);
            }

            @Override
            protected void onPostExecute(List<BaseListAdapter.ListItem> result) {
                // Skips the update when the fragment was detached or its view destroyed while the
                // task ran. The empty view is hidden even if the result is empty.
                if (isAdded() && getView() != null) {
                    suggestions.clear();
                    suggestions.addAll(result);
                    emptyView.setVisibility(View.GONE);
                    suggestionAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Creates the data set for showing suggestions
     * based on stored suggestions
     *
     * @param appContext      the reference to a {@link Context}
     * @param suggestionsList stored suggestions
     * @return {@link List<BaseListAdapter.ListItem>} required for suggestion adapter
     */
    private List<BaseListAdapter.ListItem> buildSearchScreenData(Context appContext,
                                                                 List<Suggestion> suggestionsList) {
        // Returns an empty list when the context is null, which getActivity gives once the
        // fragment has detached before this background work ran.
        List<BaseListAdapter.ListItem> searchScreenData = new ArrayList<>();
        if (null == appContext) {
            return searchScreenData;
        }

        // Keeps at most 5 items of each kind, in stored order, and skips any later records of a
        // kind that is already full. Example: 7 pharma and 2 non-pharma records give 5 pharma and
        // 2 non-pharma items.
        List<BaseListAdapter.ListItem> pharmaProducts = new ArrayList<>(5);
        List<BaseListAdapter.ListItem> nonPharmaProducts = new ArrayList<>(5);
        // Allocate pharma and non pharma products
        if (null != suggestionsList && suggestionsList.size() > 0) {
            for (Suggestion dataModel : suggestionsList) {
                if (dataModel.isPharma()) {
                    if (pharmaProducts.size() < 5) {
                        pharmaProducts.add(toPharmaItem(dataModel));
                    } else if (nonPharmaProducts.size() > 5) {
                        break;
                    }
                } else {
                    if (nonPharmaProducts.size() < 5) {
                        nonPharmaProducts.add(toNonPharmaItem(dataModel));
                    } else if (pharmaProducts.size() > 5) {
                        break;
                    }
                }
            }
        }

        // Add recently searched header
        if (pharmaProducts.size() > 0 || (nonPharmaProducts.size() > 0 && isAdded())) {
            // The list order is: recent header, pharma items, non-pharma header with its items,
            // then the clear-history item. The headers and the clear item appear only if at least
            // one item was kept, and a non-pharma-only list also requires isAdded. Example: 0
            // pharma and 3 non-pharma give 6 entries.
            SearchSuggestionAdapter.RecentSearchHeader recentlySearchedDataItem =
                    new SearchSuggestionAdapter.RecentSearchHeader(appContext
                            .getString(R.string.search_suggestions_recently_searched_header));
            searchScreenData.add(recentlySearchedDataItem);
        }
        // Add pharma products
        if (pharmaProducts.size() > 0) {
            searchScreenData.addAll(pharmaProducts);
        }

        // Add non pharma product header
        if (nonPharmaProducts.size() > 0 && isAdded()) {
            searchScreenData.add(new SearchSuggestionAdapter.NonPharmaHeader(
                    appContext.getString(R.string.search_header_non_pharma_products)));
            // Add non pharma products
            searchScreenData.addAll(nonPharmaProducts);
        }

        // Add clear search history item
        if (pharmaProducts.size() > 0 || (nonPharmaProducts.size() > 0 && isAdded())) {
            // Added last, so the clear-history entry always sits at the bottom, after both groups.
            SearchSuggestionAdapter.ClearHistoryHeader clearSearchHistoryDataItem =
                    new SearchSuggestionAdapter.ClearHistoryHeader(appContext
                            .getString(R.string.search_suggestions_clear_search_history_header));
            searchScreenData.add(clearSearchHistoryDataItem);
        }


        return searchScreenData;
    }

    /**
     * Converts a stored suggestion to a view item
     *
     * @param dataModel stored suggestion
     * @return data item for suggestion adapter
     */
    private BaseListAdapter.ListItem toPharmaItem(Suggestion dataModel) {
        // Convert to pharma item
        SearchSuggestionAdapter.PharmaItem pharmaProductDataItem =
                new SearchSuggestionAdapter.PharmaItem();
        // Copies the stored fields; pharma items carry a manufacturer but no display name.
        pharmaProductDataItem.variantId = dataModel.getVariantId();
        pharmaProductDataItem.description = dataModel.getDescription();
        pharmaProductDataItem.name = dataModel.getName();
        pharmaProductDataItem.price = dataModel.getPrice();
        pharmaProductDataItem.packSize = dataModel.getPackSize();
        pharmaProductDataItem.manufacturer = dataModel.getManufacturer();
        return pharmaProductDataItem;
    }

    /**
     * Converts a stored suggestion to a view item
     *
     * @param dataModel stored suggestion
     * @return data item for suggestion adapter
     */
    private BaseListAdapter.ListItem toNonPharmaItem(Suggestion dataModel) {
        // Convert to non pharma item
        SearchSuggestionAdapter.NonPharmaItem nonPharmaProductDataItem =
                new SearchSuggestionAdapter.NonPharmaItem();
        // isPharma is set to false explicitly because openProductDetail reads it to choose the
        // detail code.
        nonPharmaProductDataItem.variantId = dataModel.getVariantId();
        nonPharmaProductDataItem.name = dataModel.getName();
        nonPharmaProductDataItem.description = dataModel.getDescription();
        nonPharmaProductDataItem.packSize = dataModel.getPackSize();
        nonPharmaProductDataItem.price = dataModel.getPrice();
        nonPharmaProductDataItem.displayName = dataModel.getDisplayName();
        nonPharmaProductDataItem.isPharma = false;
        return nonPharmaProductDataItem;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the keyboard search action is consumed, and any other action returns false so the
        // framework handles it. The whole entered text opens the listing, even when it is under
        // three characters.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard(getActivity(), v);
            String searchTerm = v.getText().toString();
            openProductListing(searchTerm);
            handled = true;
        }
        return handled;
    }

    private void openProductListing(String searchTerm) {
        // Opens the listing with a fixed code and the raw term; the transition is set right after
        // startActivity so that it applies.
        startActivity(ProductListingActivity.createIntent(getActivity().getApplicationContext(), "005", searchTerm));
        getActivity().overridePendingTransition(com.obnono.frankross.R.anim.push_left_in, com.obnono.frankross.R.anim.fade_out);
    }

    /**
     * item click events are handled here.
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear_txt_btn:
                // Clearing the text fires the watcher, which hides this button and reloads the
                // recent searches.
                searchEditText.getText().clear();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics start and stop calls follow the fragment's visible lifetime, paired with
        // onStop below.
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
                // Delegates to the activity's own back behaviour instead of handling fragments
                // here.
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.drawer_menu_search);
    }

    @Override
    public int getMenuResource() {
        // This screen provides no menu resource, and getMenuItemClickListener returns null to
        // match.
        return 0;
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return null;
    }
}
