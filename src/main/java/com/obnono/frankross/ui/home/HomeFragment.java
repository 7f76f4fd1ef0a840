/*
 * Builds the home screen as a single RecyclerView whose rows live in one flat list, split into
 * ordered sections by the counts in sectionSizes. onCreate seeds the fixed rows and starts four
 * independent requests. Each answer inserts its rows at the end of its own section through
 * addRows, so the sections keep screen order whatever order the answers arrive in. Products load
 * five to a page, and tapping the load-more row removes it and fetches the next page. A bound
 * LooperService drives banner auto-scroll: onStart binds, onServiceConnected hands the binder to
 * the adapter, onLoop scrolls, and onStop unbinds.
 */
package com.obnono.frankross.ui.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obnono.frankross.R;
import com.obnono.frankross.algolia.model.AlgoliaProduct;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.api.model.ProductCategories;
import com.obnono.frankross.api.model.banner.BannerData;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.api.service.ProductInfoApi;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.HomeAdapter;
import com.obnono.frankross.ui.adapters.HomeFeaturedAdapter;
import com.obnono.frankross.ui.adapters.PharmacyAdapter;
import com.obnono.frankross.ui.adapters.PharmacyCategoryAdapter;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.common.BaseFragment;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.SortOrder;
import com.obnono.frankross.ui.common.ToolbarConfig;
import com.obnono.frankross.ui.common.WebViewFragment;
import com.obnono.frankross.ui.pharmacy.PharmacyActivity;
import com.obnono.frankross.ui.pharmacy.ProductListFragment;
import com.obnono.frankross.ui.prescription.uploadprescription.UploadPrescriptionActivity;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.obnono.frankross.ui.search.SearchActivity;
import com.obnono.frankross.ui.viewmodels.HomeSectionItem;
import com.obnono.frankross.ui.viewmodels.RecommendationItem;
import com.obnono.frankross.ui.viewmodels.ShowcaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home screen: search bar with prescription upload, auto-scrolling banners, delivery notes,
 * "view all categories", the home categories, the secondary banners, featured products and a
 * product list that grows with "View more". Each section takes its place in that order when its
 * answer arrives.
 */
public class HomeFragment extends ErrorHandlingFragment implements ToolbarConfig, BaseListAdapter.OnItemClickListener,
        ServiceConnection, LooperService.LoopListener {

    // Sections in screen order; sectionSizes holds how many rows each one has in rows.
    private static final int SEARCH = 0;
    private static final int BANNERS = 1;
    private static final int DELIVERY_STATUS = 2;
    private static final int CATEGORIES_HEADER = 3;
    private static final int CATEGORIES = 4;
    private static final int SHOWCASE = 5;
    private static final int FEATURED = 6;
    /**
     * PRODUCTS must stay the highest index, because sectionSizes is sized PRODUCTS + 1. A section
     * added after it must change that size.
     */
    private static final int PRODUCTS = 7;

    /**
     * Page size for fetchProducts; the load-more check compares (productPage + 1) * 5 with the
     * total.
     */
    private static final int PRODUCTS_PAGE_SIZE = 5;

    /**
     * Kept on the fragment rather than the view, so the rows survive view recreation and each new
     * HomeAdapter is built from them. Only addRows and loadMoreProducts change it, which keeps it
     * in step with sectionSizes.
     */
    private final List<BaseListAdapter.ListItem> rows = new ArrayList<>();
    /**
     * Invariant: the sizes add up to rows.size(), and the rows of section i start at the sum of
     * the sizes of the sections before i.
     */
    private final int[] sectionSizes = new int[PRODUCTS + 1];

    private HomeAdapter homeAdapter;
    /**
     * Non-null only from onServiceConnected until onStop or a disconnect clears it.
     */
    private LooperService.LooperBinder looperBinder;

    /**
     * The home categories by id, for opening a tapped category tile.
     */
    private final Map<Long, ProductCategories.ProductCategory> categories = new HashMap<>();
    /**
     * Variant ids of the featured products that are medicines (their detail screen is "001").
     */
    private final Set<Long> pharmaVariants = new HashSet<>();

    /**
     * A single shared instance, so loadMoreProducts can find it with indexOf. It is appended at
     * most once per loaded page.
     */
    private final PharmacyAdapter.LoadMoreItem loadMoreItem = new PharmacyAdapter.LoadMoreItem();
    /**
     * Zero-based number of the last requested product page.
     */
    private int productPage = 0;
    /**
     * Total product count from the latest page answer.
     */
    private int productCount = 0;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fixed rows are added before any view or adapter exists, so addRows only fills the
        // list at this point.
        addRows(SEARCH, new HomeAdapter.PrescriptionItem());
        addRows(DELIVERY_STATUS, new HomeAdapter.DeliveryStatusItem());
        addRows(CATEGORIES_HEADER, new HomeAdapter.HeaderItem());
        // Requested in onCreate rather than onViewCreated, so the requests run once per fragment
        // instance and not again each time the view is recreated.
        fetchBanners();
        fetchCategories();
        fetchFeaturedProducts();
        fetchProducts();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter for every view: HomeAdapter's constructor drops the banner pagers of the
        // views before.
        homeAdapter = new HomeAdapter(rows);
        homeAdapter.setItemClickListener(this);
        // If the service connected before this view was built, the new adapter gets the binder
        // now; otherwise onServiceConnected passes it on later.
        if (looperBinder != null) {
            homeAdapter.setLooperBinder(looperBinder);
        }
        RecyclerView homeList = (RecyclerView) view.findViewById(R.id.home_container);
        homeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        homeList.setAdapter(homeAdapter);
        // Gives the host this fragment's toolbar icon, title and menu.
        toolbarListener.setToolbarConfig(this);
        AnalyticsManager.getInstance().logEvent("Home_Screen_Visited");
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().onStart(getActivity());
        // BIND_AUTO_CREATE creates LooperService if needed; the binder arrives later in
        // onServiceConnected.
        getActivity().bindService(new Intent(getActivity(), LooperService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().onStop(getActivity());
        getActivity().unbindService(this);
        // Cleared so that onViewCreated never hands a binder from an unbound service to a new
        // adapter.
        looperBinder = null;
    }

    /**
     * Puts the rows at the end of their section and tells the adapter, if there is one yet.
     */
    private void addRows(int section, BaseListAdapter.ListItem... items) {
        // The insert position is the end of the section, found by summing the sizes of sections 0
        // through section. For example, with SEARCH 1, BANNERS 0, DELIVERY_STATUS 1 and
        // CATEGORIES_HEADER 1, a CATEGORIES strip goes at 1 + 0 + 1 + 1 + 0 = 3, right after the
        // header.
        int position = 0;
        for (int i = 0; i <= section; i++) {
            position += sectionSizes[i];
        }
        for (int i = 0; i < items.length; i++) {
            // Inserting at position + i keeps the items in the order given.
            rows.add(position + i, items[i]);
        }
        sectionSizes[section] += items.length;
        // No adapter exists before onViewCreated; the adapter built there starts from the full
        // list, so no notify is needed.
        if (homeAdapter != null) {
            homeAdapter.notifyItemRangeInserted(position, items.length);
        }
    }

    private void fetchBanners() {
        eventManager.fetchHomeBanner(new ApiRequestManager.HomeBannerListener() {
            @Override
            public void onListsReceived(List<BannerData> primaryBanners, List<BannerData> secondaryBanners) {
                // A null or empty list adds nothing; that section stays at zero rows and the
                // sections after it move up.
                if (primaryBanners != null && !primaryBanners.isEmpty()) {
                    HomeAdapter.BannerItem bannerItem = new HomeAdapter.BannerItem();
                    bannerItem.banners = primaryBanners;
                    bannerItem.showIndicators = true;
                    // Auto-scroll only advances when onLoop calls startAutoScroll.
                    bannerItem.autoScrollEnabled = true;
                    addRows(BANNERS, bannerItem);
                }
                if (secondaryBanners != null && !secondaryBanners.isEmpty()) {
                    ShowcaseItem showcaseItem = new ShowcaseItem();
                    // Secondary banners fill the SHOWCASE section, which sits after the categories
                    // strip and before the featured products.
                    showcaseItem.banners.addAll(secondaryBanners);
                    addRows(SHOWCASE, showcaseItem);
                }
            }
        }, this, this);
    }

    /**
     * The home categories become tiles in one strip under "view all categories".
     */
    private void fetchCategories() {
        eventManager.getHomeCategories(new ApiRequestManager.HomeCategoriesResultNotifier() {
            @Override
            public void onHomeCategories(List<BaseListAdapter.ListItem> listItems) {
                // All the tiles share one strip row. Items that are not PharmacyCategoryItem are
                // skipped.
                RecommendationItem categoryStrip = new RecommendationItem();
                categoryStrip.title = getString(R.string.home_shop_by_category);
                for (BaseListAdapter.ListItem item : listItems) {
                    if (item instanceof PharmacyCategoryAdapter.PharmacyCategoryItem) {
                        ProductCategories.ProductCategory category = ((PharmacyCategoryAdapter.PharmacyCategoryItem) item).category;
                        HomeSectionItem tile = new HomeSectionItem();
                        tile.title = category.getName();
                        tile.categoryId = category.getId();
                        // Stored by id so a tile tap can pass the full category to
                        // PharmacyActivity; if an id appears twice, the last category wins.
                        categories.put(category.getId(), category);
                        categoryStrip.items.add(tile);
                    }
                }
                // A strip with no tiles is never added.
                if (!categoryStrip.items.isEmpty()) {
                    addRows(CATEGORIES, categoryStrip);
                }
            }

            @Override
            public void onNoHomeCategories() {
                // No categories: the strip stays out.
            }
        }, this, this);
    }

    private void fetchFeaturedProducts() {
        // Differs from fetchProducts in the first argument (true here), a size of 10 and a fixed
        // page 0. It is a single request with no further paging.
        ProductInfoApi.getInstance().fetchProducts(true, getActivity(), "", SortOrder.NONE, 0, 10, "", 0,
                new ProductInfoApi.ProductInfoResultNotifier() {
                    @Override
                    public void onProductsLoaded(List<AlgoliaProduct> products, int productCount) {
                        // Ignores answers that arrive after the fragment is detached; an empty
                        // result adds no featured pager.
                        if (!isAdded() || products.isEmpty()) {
                            return;
                        }
                        HomeAdapter.FeaturedProductsItem featuredItem = new HomeAdapter.FeaturedProductsItem();
                        for (AlgoliaProduct product : products) {
                            HomeFeaturedAdapter.HomeFeaturedProductData data = new HomeFeaturedAdapter.HomeFeaturedProductData();
                            data.primaryId = product.getProductId();
                            data.productName = product.getProductName();
                            data.brand = product.getBrandName();
                            data.imageUrl = product.getMainImageUrl();
                            data.featured = true;
                            data.price = product.getProductInfo().getMrp();
                            data.offerPrice = product.getProductInfo().getPromotionalPrice();
                            data.discountPercent = product.getProductInfo().getDiscountPercent();
                            data.available = product.getProductInfo().isAvailable();
                            // Medicines are remembered by the same id that is stored as primaryId,
                            // so a tap can choose the detail screen from it.
                            if (product.getCategoryDetails().isPharma()) {
                                pharmaVariants.add(product.getProductId());
                            }
                            featuredItem.items.add(data);
                        }
                        addRows(FEATURED, featuredItem);
                    }

                    @Override
                    public void onProductsFailed(String message) {
                        // The featured pager stays out; the rest of the screen still works.
                    }
                });
    }

    /**
     * The next page of products, each with "add to cart"; "View more" follows while more remain.
     */
    private void fetchProducts() {
        // Requests page productPage of PRODUCTS_PAGE_SIZE items; loadMoreProducts raises
        // productPage before calling this again.
        ProductInfoApi.getInstance().fetchProducts(false, getActivity(), "", SortOrder.NONE, 0, PRODUCTS_PAGE_SIZE, "", productPage,
                new ProductInfoApi.ProductInfoResultNotifier() {
                    @Override
                    public void onProductsLoaded(List<AlgoliaProduct> products, int count) {
                        if (!isAdded()) {
                            return;
                        }
                        // The total from this answer drives the load-more check below.
                        productCount = count;
                        List<BaseListAdapter.ListItem> items = new ArrayList<>(products.size() + 1);
                        for (AlgoliaProduct product : products) {
                            items.add(toProductItem(product));
                        }
                        // Load more is added while the products loaded up to this page fall short
                        // of the total. With 12 products: page 0 gives 5 < 12 and page 1 gives 10
                        // < 12, so both add it; page 2 gives 15, which is not below 12, so the
                        // list ends there.
                        if ((productPage + 1) * PRODUCTS_PAGE_SIZE < productCount) {
                            items.add(loadMoreItem);
                        }
                        // The page's products and any load-more row go in as one insert at the end
                        // of PRODUCTS.
                        addRows(PRODUCTS, items.toArray(new BaseListAdapter.ListItem[items.size()]));
                    }

                    @Override
                    public void onProductsFailed(String message) {
                        // The alert is shown only while the fragment is attached.
                        if (isAdded()) {
                            showAlertMessage(message);
                        }
                    }
                });
    }

    private static ProductListFragment.ProductItem toProductItem(AlgoliaProduct product) {
        ProductListFragment.ProductItem item = new ProductListFragment.ProductItem();
        item.fill(product);
        item.showAddToCart = true;
        // The add-to-cart button is enabled only for products that fill marked in stock.
        item.addToCartEnabled = item.inStock;
        return item;
    }

    private void loadMoreProducts() {
        // Looks up the single load-more row. A result of -1 means it is already gone, as with a
        // second tap before the next page arrives, so no second fetch starts.
        int position = rows.indexOf(loadMoreItem);
        if (position < 0) {
            return;
        }
        rows.remove(position);
        // Decrements the count to keep sectionSizes matching rows after the removal.
        sectionSizes[PRODUCTS]--;
        homeAdapter.notifyItemRemoved(position);
        // The page number advances before the fetch, so the answer appends the next products, plus
        // a new load-more row if more remain, at the end of the section.
        productPage++;
        fetchProducts();
    }

    private void addToCart(final ProductListFragment.ProductItem item) {
        // Progress stays visible until either callback hides it.
        fragmentListener.showProgress();
        // Always adds a quantity of 1 of the tapped product's id.
        eventManager.addItemToCart(item.id, 1, new ApiRequestManager.ActionResultNotifier() {
            @Override
            public void onSuccess() {
                AnalyticsManager.getInstance().logEvent("Add_To_Cart_Home");
                fragmentListener.hideProgress();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.add_to_cart_success_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                fragmentListener.hideProgress();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.add_to_cart_failure_msg), Toast.LENGTH_SHORT).show();
            }
        }, this, this);
    }

    @Override
    public void onItemClick(int position, View view, Object data) {
        // Taps are routed by the row's data type. The prescription row has two targets, told apart
        // by the id of the tapped view.
        if (data instanceof HomeAdapter.PrescriptionItem) {
            if (view.getId() == R.id.home_upload_button) {
                startScreen(UploadPrescriptionActivity.createIntent(getActivity(), false, false));
            } else {
                AnalyticsManager.getInstance().logEvent("Search_Bar_Tapped");
                startScreen(SearchActivity.createIntent(getActivity()));
            }
        } else if (data instanceof BannerData) {
            openBanner((BannerData) data);
        } else if (data instanceof HomeAdapter.HeaderItem) {
            startScreen(PharmacyActivity.createIntent(getActivity(), "003", null, 0L));
        } else if (data instanceof HomeSectionItem) {
            HomeSectionItem tile = (HomeSectionItem) data;
            // The tile's category id is both the lookup key into categories and the id passed on;
            // an id not found gives a null category.
            startScreen(PharmacyActivity.createIntent(getActivity(), "001", categories.get(tile.categoryId), tile.categoryId));
        } else if (data instanceof HomeFeaturedAdapter.HomeFeaturedProductData) {
            long variantId = ((HomeFeaturedAdapter.HomeFeaturedProductData) data).primaryId;
            // A featured product not in pharmaVariants opens with "002".
            startScreen(ProductDetailActivity.newIntent(getActivity(), pharmaVariants.contains(variantId) ? "001" : "002", variantId));
        } else if (data instanceof ProductListFragment.ProductItem) {
            ProductListFragment.ProductItem item = (ProductListFragment.ProductItem) data;
            // The add-to-cart view adds the product; any other part of the row opens its details,
            // chosen by the item's own pharma flag.
            if (view.getId() == R.id.top_selling_product_add_to_cart_tv) {
                addToCart(item);
            } else {
                startScreen(ProductDetailActivity.newIntent(getActivity(), item.pharma ? "001" : "002", item.id));
            }
        } else if (data instanceof PharmacyAdapter.LoadMoreItem) {
            loadMoreProducts();
        }
    }

    /**
     * A promotion's banner opens its products here; a banner with only a page opens the page.
     */
    private void openBanner(BannerData banner) {
        BaseFragment fragment;
        // A non-zero promotion id takes priority over a URL. A banner with neither returns before
        // the tap is logged.
        if (banner.getPromotionId() != 0) {
            fragment = HomePromotionalProductsFragment.newInstance(banner.getPromotionId());
        } else if (!TextUtils.isEmpty(banner.getUrl())) {
            fragment = WebViewFragment.newInstance(banner.getUrl(), getString(R.string.home_promotion_details));
        } else {
            return;
        }
        AnalyticsManager.getInstance().logEvent("Home_Banner_Tapped");
        // getId() is the container this fragment sits in, so the new screen replaces home in the
        // same place and Back returns to it.
        fragmentListener.replaceFragment(getId(), fragment, null, R.anim.push_left_in, R.anim.push_left_out,
                BaseFragment.FragmentTransition.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    private void startScreen(Intent intent) {
        startActivity(intent);
        // Replaces the default activity transition with a slide-in plus fade-out.
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fade_out);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only a LooperBinder is accepted; registering this fragment as its loop listener is what
        // makes onLoop calls arrive.
        if (service instanceof LooperService.LooperBinder) {
            looperBinder = (LooperService.LooperBinder) service;
            looperBinder.setLoopListener(this);
            if (homeAdapter != null) {
                homeAdapter.setLooperBinder(looperBinder);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clears the binder so a view built later gets none until the service connects again.
        looperBinder = null;
    }

    @Override
    public void onLoop() {
        // Loop ticks can arrive while no view exists; nothing scrolls then.
        if (homeAdapter != null) {
            homeAdapter.startAutoScroll();
        }
    }

    @Override
    public int getNavigationIcon() {
        return R.mipmap.menu;
    }

    /**
     * None: the host opens the drawer.
     */
    @Override
    public View.OnClickListener getNavigationClickListener() {
        return null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_name);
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
                // Search and cart open their own screens; other items do nothing, and false is
                // returned for every item.
                switch (item.getItemId()) {
                    case R.id.action_search:
                        AnalyticsManager.getInstance().logEvent("Search_Icon_Tapped");
                        startScreen(SearchActivity.createIntent(getActivity()));
                        break;
                    case R.id.action_cart:
                        startScreen(CartActivity.createIntent(getActivity(), "001"));
                        break;
                }
                return false;
            }
        };
    }
}
