/*
 * Launches HomeActivity through the manifest's launcher intent and exercises the home list's
 * sections, the banner pager, the navigation drawer and the toolbar. Every test calls launch()
 * first, which sets the shared fields controller and home. Sections are found by adapter view type
 * rather than position, so an added or reordered section does not shift the lookups. The drawer
 * helpers advance the main looper clock by one second and call computeScroll so the slide finishes
 * before the drawer is checked or tapped. shown() flushes pending fragment transactions so it
 * reflects the latest navigation.
 */
package com.obnono.frankross.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.ReferFriend.ReferFriendActivity;
import com.obnono.frankross.ui.account.AccountFragment;
import com.obnono.frankross.ui.account.login.LogInActivity;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.common.WebViewFragment;
import com.obnono.frankross.ui.faq.FAQActivity;
import com.obnono.frankross.ui.home.HomeActivity;
import com.obnono.frankross.ui.home.HomeFragment;
import com.obnono.frankross.ui.home.HomePromotionalProductsFragment;
import com.obnono.frankross.ui.home.LooperService;
import com.obnono.frankross.ui.offers.OffersFragment;
import com.obnono.frankross.ui.order.OrderHistoryActivity;
import com.obnono.frankross.ui.pharmacy.PharmacyActivity;
import com.obnono.frankross.ui.prescription.uploadprescription.UploadPrescriptionActivity;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.obnono.frankross.ui.rewards.RewardPointsFragment;
import com.obnono.frankross.ui.search.SearchActivity;
import com.obnono.frankross.ui.storelocator.StoreLocatorFragment;
import com.obnono.frankross.utils.AnalyticsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launch into the home screen, its sections, the drawer and going home.
 */
public class StartNavigationTest extends ScreenTestCase {

    /**
     * The controller is kept so tests can recreate the activity or deliver a new intent; home is
     * reassigned whenever the activity is recreated.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /** Starts the app from the manifest's launcher and waits for every home section. */
    private void launch() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // This confirms the manifest's launcher entry is HomeActivity.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        home = controller.get();
        // Sections load separately, so this waits until the adapter reports view types 14, 17, 308
        // and 4, which later homeRow lookups rely on.
        waitFor(() -> viewTypes().contains(14) && viewTypes().contains(17) && viewTypes().contains(308) && viewTypes().contains(4));
    }

    private RecyclerView homeList() {
        return list(home, R.id.home_container);
    }

    /**
     * The list index equals the adapter position, so indexOf gives the first row of a type, or -1
     * when that type is absent.
     */
    private List<Integer> viewTypes() {
        List<Integer> types = new ArrayList<>();
        RecyclerView.Adapter adapter = homeList().getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    private View homeRow(int viewType) {
        // For repeated types, such as the product rows of type 1, this returns the first one.
        return row(home, homeList(), viewTypes().indexOf(viewType));
    }

    /**
     * A depth-first search that returns the first TextView whose entire text equals the argument,
     * or null when none matches.
     */
    private View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view showing the text, through its nearest clickable parent. */
    private void clickText(View root, String text) {
        // Layout runs first so that newly bound rows have their child views before the search.
        layout(home);
        View view = withText(root, text);
        // The walk climbs to the nearest clickable ancestor, since a row's label usually passes
        // taps to its container.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** Taps the toolbar's menu icon and lets the drawer slide open; returns the drawer's list. */
    private RecyclerView openDrawer(Activity activity) {
        Toolbar toolbar = toolbar(activity);
        // The navigation icon is the toolbar's ImageButton child, and every ImageButton child gets
        // tapped.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i));
            }
        }
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.base_drawer_layout);
        // One second of clock lets the drawer's slide animation run out, and computeScroll applies
        // its final position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        idle();
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        // Layout runs so the drawer list's rows exist before callers read them.
        layout(activity);
        return list(activity, R.id.base_drawer_list);
    }

    /** Taps a drawer entry and lets the drawer slide shut. */
    private void chooseFromDrawer(Activity activity, String entry) {
        clickText(openDrawer(activity), entry);
        // The same clock advance and computeScroll let the drawer finish sliding shut.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((DrawerLayout) activity.findViewById(R.id.base_drawer_layout)).computeScroll();
        idle();
    }

    private Fragment shown() {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(home.getFragmentContainerId());
    }

    @Test
    public void launchShowsTheHomeSectionsAndScrollsTheBanners() throws Exception {
        // The service is created and its binder registered, so the home screen's bind to
        // LooperService connects under Robolectric.
        LooperService looper = Robolectric.setupService(LooperService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), LooperService.class), looper.onBind(null));
        launch();
        // search + upload, banners, delivery status, "view all", categories, showcase, featured, products, "View more"
        assertEquals(Arrays.asList(10, 4, 11, 5, 308, 307, 17, 1, 1, 1, 1, 1, 14), viewTypes());
        layout(home);
        List<String> texts = texts(homeList());
        assertEquals("Shop", toolbar(home).getTitle().toString());
        assertTrue(texts.containsAll(Arrays.asList("Search medicines and other products", "Upload prescription", "View all categories",
                "Shop by category", "Pharmacy", "Personal Care", "Baby Care",
                "Aloe Soft Moisturiser", "Amoxin 500 Capsule", "Cetrin 10 Tablet", "View more")));
        // The categories row lists four tiles.
        assertEquals(4, ((RecyclerView) homeRow(308).findViewById(R.id.home_recommendation_rv)).getAdapter().getItemCount());

        ViewPager banners = (ViewPager) homeRow(4).findViewById(R.id.home_top_offers_pager);
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(0, banners.getCurrentItem());
        // bound again, the banners still move one page a turn
        homeList().getAdapter().notifyDataSetChanged();
        layout(home);
        // After a rebind, six seconds of clock must move the pager from page 0 to exactly page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, banners.getCurrentItem());

        // a banner with only a page address opens the page
        layout(home);
        // Child 2 of the pager is the banner that carries only a page address.
        click(banners.getChildAt(2));
        assertTrue(shown() instanceof WebViewFragment);
        assertTrue(shadowOf((WebView) home.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/pages/health-articles"));
        // idle() lets the home list rebind after Back, before the pager is fetched again.
        home.onBackPressed();
        idle();

        // a banner tap lists its promotion's products
        click(((ViewPager) homeRow(4).findViewById(R.id.home_top_offers_pager)).getChildAt(0));
        assertTrue(shown() instanceof HomePromotionalProductsFragment);
        RecyclerView products = (RecyclerView) home.findViewById(R.id.product_list_recycler_view);
        waitFor(() -> products.getAdapter().getItemCount() > 0);
        layout(home);
        assertTrue(texts(products).contains("Paracip 500 Tablet"));

        // made anew, as after a rotation, it lists the same promotion
        home = controller.recreate().get();
        assertTrue(shown() instanceof HomePromotionalProductsFragment);
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.product_list_recycler_view)).getAdapter().getItemCount() > 0);
        layout(home);
        assertTrue(texts(home.findViewById(R.id.product_list_recycler_view)).contains("Paracip 500 Tablet"));
    }

    @Test
    public void homeRowsOpenTheirScreensAndAddToCart() throws Exception {
        launch();
        // The search bar and upload button both live in the type-10 row; nextStarted checks which
        // activity each one started.
        click(homeRow(10).findViewById(R.id.home_search_linLay));
        nextStarted(home, SearchActivity.class);
        click(homeRow(10).findViewById(R.id.home_upload_button));
        nextStarted(home, UploadPrescriptionActivity.class);
        clickText(homeList(), "View all categories");
        assertEquals("003", nextStarted(home, PharmacyActivity.class).getStringExtra("fragment_id"));
        // The Personal Care tile passes fragment id "001" and categoryId 820.
        clickText(homeRow(308), "Personal Care");
        Intent category = nextStarted(home, PharmacyActivity.class);
        assertEquals("001", category.getStringExtra("fragment_id"));
        assertEquals(820, category.getLongExtra("categoryId", 0));
        // Only a positive variant id is checked for the first featured page's icon.
        click(((ViewGroup) homeRow(17).findViewById(R.id.home_featured_products_pager)).getChildAt(0).findViewById(R.id.home_horizontal_scroll_item_icon_iv));
        assertTrue(nextStarted(home, ProductDetailActivity.class).getLongExtra("variant_id", 0) > 0);
        // indexOf(1) + 1 is the second product row, so this checks a row other than the first.
        View secondProduct = row(home, homeList(), viewTypes().indexOf(1) + 1);
        assertEquals("Amoxin 500 Capsule", texts(secondProduct).get(0));
        click(secondProduct);
        assertEquals("001", nextStarted(home, ProductDetailActivity.class).getStringExtra("fragment_id"));

        // "View more" adds the next page of products
        click(homeRow(14));
        // "View more" appends five more products, taking the list from 13 rows to 18.
        waitFor(() -> viewTypes().size() == 18);
        layout(home);
        assertTrue(texts(homeList()).contains("Glucomet 500 Tablet"));

        // "add to cart" puts the product in the (guest) cart and the badge shows it
        click(homeRow(1).findViewById(R.id.top_selling_product_add_to_cart_tv));
        // The cart icon becomes a LayerDrawable once the badge is drawn over it, which signals the
        // cart is no longer empty.
        waitFor(() -> toolbar(home).getMenu().findItem(R.id.action_cart).getIcon() instanceof LayerDrawable);
        PharmacyActivity categories = open(PharmacyActivity.class, PharmacyActivity.createIntent(app(), "003", null, 0));
        // A separately opened screen shows the same badge, so the guest cart count is shared
        // across activities.
        assertTrue(toolbar(categories).getMenu().findItem(R.id.action_cart).getIcon() instanceof LayerDrawable);

    }

    @Test
    public void drawerShowsTheUserTheCityAndNewTags() throws Exception {
        launch();
        // The drawer is opened only after the new-features response is stored, so its NEW tags are
        // present.
        waitFor(() -> ApiRequestManager.getInstance(app()).getNewFeaturesResponse() != null);
        RecyclerView drawer = openDrawer(home);
        assertEquals(Arrays.asList("Choose your city", "Log in / Sign up", "Change city"), texts(row(home, drawer, 0)));
        List<String> entries = new ArrayList<>();
        List<String> tagged = new ArrayList<>();
        // The loop starts at 1 to skip the header and ignores rows with no text, taking each row's
        // first text as its entry name.
        for (int i = 1; i < drawer.getAdapter().getItemCount(); i++) {
            List<String> texts = texts(row(home, drawer, i));
            if (!texts.isEmpty()) {
                entries.add(texts.get(0));
                if (texts.contains("NEW")) {
                    tagged.add(texts.get(0));
                }
            }
        }
        assertEquals(Arrays.asList("Home", "Categories", "Offers", "My Account", "Notifications", "Order History", "Prescriptions", "Wallet",
                "Refer a Friend", "FAQs", "Store Locator", "Health Articles", "Emergency"), entries);
        assertEquals(Arrays.asList("Order History", "Prescriptions", "Wallet", "Refer a Friend", "Store Locator"), tagged);
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        launch();
        // The web entries below need the health-articles URL from the loaded settings.
        waitFor(() -> ApiRequestManager.getInstance(app()).getAppSettings().getHealthArticlesUrl() != null);
        // Each row holds the entry, the expected activity class, and the expected fragment_id
        // (null skips the extra check). My Account and Notifications lead to LogInActivity because
        // the user is a guest.
        String[][] started = {{"Categories", PharmacyActivity.class.getName(), "003"},
                {"My Account", LogInActivity.class.getName(), null}, {"Notifications", LogInActivity.class.getName(), null},
                {"Order History", OrderHistoryActivity.class.getName(), "001"}, {"Prescriptions", OrderHistoryActivity.class.getName(), "002"},
                {"Refer a Friend", ReferFriendActivity.class.getName(), "001"}, {"FAQs", FAQActivity.class.getName(), "001"}};
        for (String[] entry : started) {
            chooseFromDrawer(home, entry[0]);
            Intent intent = shadowOf(home).getNextStartedActivity();
            // The entry name is the assertion message, so a failure names the drawer entry.
            assertEquals(entry[0], entry[1], intent.getComponent().getClassName());
            if (entry[2] != null) {
                assertEquals(entry[0], entry[2], intent.getStringExtra("fragment_id"));
            }
        }
        // the home's own screens open over the home screen; Back returns to it
        chooseFromDrawer(home, "Wallet");
        assertTrue(shown() instanceof RewardPointsFragment);
        assertEquals("Wallet", toolbar(home).getTitle().toString());
        home.onBackPressed();
        assertTrue(shown() instanceof HomeFragment);
        chooseFromDrawer(home, "Offers");
        assertTrue(shown() instanceof OffersFragment);
        home.onBackPressed();
        chooseFromDrawer(home, "Store Locator");
        assertTrue(shown() instanceof StoreLocatorFragment);
        // Store Locator adds exactly one back-stack entry over the home screen.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        home.onBackPressed();
        chooseFromDrawer(home, "Health Articles");
        assertTrue(shown() instanceof WebViewFragment);
        assertEquals("Health Articles", toolbar(home).getTitle().toString());
        assertTrue(shown().getArguments().getString("url").endsWith("/pages/health-articles"));
        home.onBackPressed();
        chooseFromDrawer(home, "Emergency");
        assertTrue(shown().getArguments().getString("url").endsWith("/pages/emergency"));
        home.onBackPressed();
        chooseFromDrawer(home, "Home");
        assertTrue(shown() instanceof HomeFragment);
        // Choosing Home clears the back stack.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        // from another screen, the home's entries open in HomeActivity
        PharmacyActivity categories = open(PharmacyActivity.class, PharmacyActivity.createIntent(app(), "003", null, 0));
        chooseFromDrawer(categories, "Wallet");
        Intent wallet = nextStarted(categories, HomeActivity.class);
        assertEquals("003", wallet.getStringExtra("fragment_id"));
        // CLEAR_TOP brings an existing HomeActivity forward instead of stacking another one, and
        // it opens with fragment id "003".
        assertTrue((wallet.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void drawerHeaderLogsInAndChoosesTheCity() throws Exception {
        launch();
        chooseFromDrawer(home, "Log in / Sign up");
        Intent login = nextStarted(home, LogInActivity.class);
        signInDemoUser();
        // The login result is delivered by hand because Robolectric does not return results from
        // started activities; RESULT_OK leads to the account screen.
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        idle();
        assertTrue(shown() instanceof AccountFragment);
        waitFor(() -> "Demo User".equals(AnalyticsUtils.getSavedName(app())));
        assertTrue(texts(row(home, openDrawer(home), 0)).contains("Demo User"));

        chooseFromDrawer(home, "Change city");
        // The city dialog appears only after its list has loaded.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog cities = ShadowDialog.getLatestDialog();
        View cityList = cities.getWindow().getDecorView();
        assertTrue(texts(cityList).containsAll(Arrays.asList("Kolkata", "Siliguri", "Guwahati")));
        clickText(cityList, "Siliguri");
        assertFalse(cities.isShowing());
        // Choosing Siliguri saves city id 2.
        assertEquals(2, AnalyticsUtils.getSavedCityId(app()));
        assertTrue(texts(row(home, openDrawer(home), 0)).contains("Delivering in Siliguri"));
    }

    @Test
    public void toolbarOpensSearchAndCartAndGoHomeShowsTheHomeScreen() throws Exception {
        launch();
        toolbar(home).getMenu().performIdentifierAction(R.id.action_search, 0);
        nextStarted(home, SearchActivity.class);
        toolbar(home).getMenu().performIdentifierAction(R.id.action_cart, 0);
        assertEquals("001", nextStarted(home, CartActivity.class).getStringExtra("fragment_id"));

        home.showScreen("003");
        assertTrue(shown() instanceof RewardPointsFragment);
        // The new intent with "002" and true must bring back HomeFragment and empty the back stack
        // that showScreen("003") had added to.
        controller.newIntent(HomeActivity.newIntent(app(), "002", true));
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }
}
