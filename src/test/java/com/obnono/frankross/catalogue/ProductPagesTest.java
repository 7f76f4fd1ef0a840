/*
 * Runs the medicine detail screen and a category's promotion list under Robolectric and checks
 * what each shows once its data has arrived, so every assertion waits on a polled condition first.
 * The detail test walks through the tabs, a more-info page, Back and Share, and then a recreation.
 * The category test chains several activities. Because Robolectric only records started intents,
 * each next screen is built by hand from the captured intent. The dashboard's controller is paused
 * and stopped while the detail screen is open and then restarted and resumed, which replays
 * returning to it so its cart badge can be checked.
 */
package com.obnono.frankross.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obnono.frankross.R;
import com.obnono.frankross.api.request.AppConfig;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.pharmacy.PharmacyActivity;
import com.obnono.frankross.ui.products.pharmaproductdetail.PharmaProductDetailFragment;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A medicine's detail, its tabs, a more-info page and sharing it; a category banner's promotion
 * list, whose cart badge follows an item added from it.
 */
public class ProductPagesTest extends ScreenTestCase {

    @Test
    public void medicineDetailTabsInfoPageAndShare() throws Exception {
        // Variant 1041 is the id that later appears at the end of the shared link.
        ProductDetailActivity activity = open(ProductDetailActivity.class, ProductDetailActivity.newIntent(app(), "001", 1041));
        RecyclerView rows = list(activity, R.id.product_detail_recycler_view);
        waitFor(() -> positionOf(activity, rows, "Metformin 500 mg") >= 0);
        assertEquals(Arrays.asList("Glucomet 500 Tablet", "Sunrise Healthcare Pvt Ltd", "1 strip of 20 tablets", "₹54", "₹60", "10% off",
                "In stock", "Prescription required", "5% cash back in your wallet"), texts(row(activity, rows, 0)));
        assertEquals(activity.getString(R.string.product_detail_add_to_cart_button_title), text(activity, R.id.product_detail_add_to_cart_btn));

        // the tabs swap their rows
        int tabs = position(activity, rows, row -> row.itemView.findViewById(R.id.pharma_tab_title_more_info_tv) != null);
        // The tab row is found by the view it contains rather than by a fixed position, so rows
        // added above it do not break the test.
        click(row(activity, rows, tabs).findViewById(R.id.pharma_tab_title_more_info_tv));
        waitFor(() -> positionOf(activity, rows, "Side effects") >= 0);
        // A result of -1 means no row has that text, which shows the tab replaced the rows instead
        // of appending to them.
        assertEquals(-1, positionOf(activity, rows, "Metformin 500 mg"));
        click(row(activity, rows, tabs).findViewById(R.id.pharma_tab_title_basic_info_tv));
        waitFor(() -> positionOf(activity, rows, "Metformin 500 mg") >= 0);
        assertEquals(-1, positionOf(activity, rows, "Side effects"));

        // a more-info row opens its text page; Back returns to the tabs
        click(row(activity, rows, tabs).findViewById(R.id.pharma_tab_title_more_info_tv));
        waitFor(() -> positionOf(activity, rows, "Side effects") >= 0);
        // The position is looked up again because switching tabs rebuilt the rows.
        click(row(activity, rows, positionOf(activity, rows, "Side effects")));
        assertEquals("Side effects", text(activity, R.id.pharma_product_detail2_header_tv));
        assertEquals("Upset stomach.", text(activity, R.id.pharma_product_detail2_text_tv));
        activity.onBackPressed();
        idle();
        // The list is fetched again after Back and not reused, because the earlier reference may
        // belong to a view that has since been replaced.
        RecyclerView back = list(activity, R.id.product_detail_recycler_view);
        assertTrue(positionOf(activity, back, "Glucomet 500 Tablet") >= 0);

        // with the shop's share texts loaded, Share offers the product's text and link
        PharmaProductDetailFragment detail = (PharmaProductDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(activity.getFragmentContainerId());
        // A one-element array lets the callback lambda record completion, since a captured local
        // must be effectively final.
        boolean[] settings = {false};
        ApiRequestManager.getInstance(app()).fetchSettings(loaded -> settings[0] = true, detail, detail);
        waitFor(() -> settings[0]);
        click(activity, R.id.product_detail_share_btn);
        // Share starts a chooser that wraps the real send intent in EXTRA_INTENT, so the subject
        // and text are read from that inner intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Have a look at Glucomet 500 Tablet", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link is AppConfig.BASE_URL followed by "/products/" and the variant id, giving
        // ".../products/1041" here.
        assertEquals("I found Glucomet 500 Tablet on the pharmacy app. " + AppConfig.BASE_URL + "/products/1041",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // made anew, as after a rotation, the screen holds the one product page
        ProductDetailActivity recreated = recreate(activity);
        // Exactly one fragment shows that recreation restored the existing page and did not add a
        // second copy.
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
        RecyclerView rowsAgain = list(recreated, R.id.product_detail_recycler_view);
        waitFor(() -> positionOf(recreated, rowsAgain, "Glucomet 500 Tablet") >= 0);
    }

    @Test
    public void categoryBannerListsItsPromotionAndTheBadgeFollowsTheCart() throws Exception {
        // Fragment id "003" opens the category grid, which is expected to hold four categories.
        PharmacyActivity categories = open(PharmacyActivity.class, PharmacyActivity.createIntent(app(), "003", null, 0));
        RecyclerView categoryList = list(categories, R.id.home_container);
        waitFor(() -> categoryList.getAdapter().getItemCount() == 4);
        click(row(categories, categoryList, positionOf(categories, categoryList, "Personal Care")));
        // The started intent is launched by hand; setup() takes the activity through create, start
        // and resume.
        ActivityController<PharmacyActivity> controller = Robolectric.buildActivity(PharmacyActivity.class,
                nextStarted(categories, PharmacyActivity.class)).setup();
        PharmacyActivity dashboard = controller.get();
        RecyclerView rows = list(dashboard, R.id.home_container);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);

        // the banner lists its promotion's products
        ViewPager banners = (ViewPager) ((ViewGroup) row(dashboard, rows, 0)).findViewById(R.id.home_top_offers_pager);
        click(banners.getChildAt(0));
        // The null check comes first because the product list view exists only after the
        // promotion's fragment has been added.
        waitFor(() -> list(dashboard, R.id.product_list_recycler_view) != null
                && list(dashboard, R.id.product_list_recycler_view).getAdapter().getItemCount() == 2);
        RecyclerView products = list(dashboard, R.id.product_list_recycler_view);
        assertEquals(Arrays.asList("Aloe Soft Moisturiser", "SunShield SPF 50 Sunscreen"), rowTitles(dashboard, products));
        assertEquals("Summer skin", toolbar(dashboard).getTitle().toString());
        // An empty badge text means the cart is still empty.
        assertEquals("", cartBadge(dashboard));

        // an item added on the product's page shows on the list's badge on return
        click(row(dashboard, products, 0));
        Intent detailIntent = nextStarted(dashboard, ProductDetailActivity.class);
        // The dashboard is paused and stopped as if the detail screen covered it, so that
        // restart().resume() below replays the return.
        controller.pause().stop();
        ProductDetailActivity detail = open(ProductDetailActivity.class, detailIntent);
        waitFor(() -> detail.findViewById(R.id.product_detail_add_to_cart_btn).isEnabled()
                && list(detail, R.id.product_detail_recycler_view).getAdapter().getItemCount() > 0);
        click(detail, R.id.product_detail_add_to_cart_btn);
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("NonPharmaProductDetailFragment") != null);
        // The quantity dialog is registered under the tag "NonPharmaProductDetailFragment", even
        // though this is a promotion product.
        DialogFragment quantity = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("NonPharmaProductDetailFragment");
        click(quantity.getDialog().findViewById(R.id.add_to_cart_dialog_done_btn));
        // The success toast confirms the add has finished before any badge is read.
        waitFor(() -> detail.getString(R.string.add_to_cart_success_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", cartBadge(detail));
        controller.restart().resume();
        // The dashboard shows the new count only after it resumes, which proves returning screens
        // pick up cart changes.
        assertEquals("1", cartBadge(dashboard));

        // made anew, as after a rotation, the screen shows the same promotion's list
        PharmacyActivity recreated = controller.recreate().get();
        // idle() lets the restored fragment's posted work run before the list is polled.
        idle();
        waitFor(() -> list(recreated, R.id.product_list_recycler_view).getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Aloe Soft Moisturiser", "SunShield SPF 50 Sunscreen"),
                rowTitles(recreated, list(recreated, R.id.product_list_recycler_view)));
        assertEquals("Summer skin", toolbar(recreated).getTitle().toString());
    }
}
