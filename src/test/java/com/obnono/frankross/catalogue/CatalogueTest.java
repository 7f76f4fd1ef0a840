/*
 * Exercises the catalogue screens. It follows the category list to the dashboard and on to brand
 * and sub-category product lists. It sorts and brand-filters a featured list of six products. It
 * opens product details to choose a variant, add to cart, and use notify me. Two tests recreate
 * the activity and check that the same list and toolbar title come back. Conditions look the
 * product list up again because sorting, filtering and navigation replace the view. The
 * add-to-cart test reads the cart through CartItemQuantityTaskFactory, since no user signs in.
 */
package com.obnono.frankross.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.data.db.CartItemQuantityTaskFactory;
import com.obnono.frankross.api.model.CartItemRequest;
import com.obnono.frankross.ui.pharmacy.BrandProductsFragment;
import com.obnono.frankross.ui.pharmacy.PharmacyActivity;
import com.obnono.frankross.ui.products.NotifyMeSuccessDialogFragment;
import com.obnono.frankross.ui.products.dialogs.VariantSelectionDialog;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Categories, the category dashboard, product lists with sort and filter, and the
 * product details with their tabs, variants, add to cart and notify me.
 */
public class CatalogueTest extends ScreenTestCase {

    /**
     * Opens the featured product list with fragment_id "002" and returns once it holds six
     * products, the starting state for the sort and filter tests.
     */
    private PharmacyActivity featuredList() throws Exception {
        PharmacyActivity activity = open(PharmacyActivity.class, PharmacyActivity.createIntent(app(), "002", null, 0));
        RecyclerView products = list(activity, R.id.product_list_recycler_view);
        waitFor(() -> products.getAdapter().getItemCount() == 6);
        return activity;
    }

    @Test
    public void categoryDashboardOpensBrandProducts() throws Exception {
        PharmacyActivity categories = open(PharmacyActivity.class, PharmacyActivity.createIntent(app(), "003", null, 0));
        RecyclerView categoryList = list(categories, R.id.home_container);
        // All four category rows must be present before Personal Care is found by its text.
        waitFor(() -> categoryList.getAdapter().getItemCount() == 4);
        click(row(categories, categoryList, positionOf(categories, categoryList, "Personal Care")));
        // The category click starts another PharmacyActivity with fragment_id "001", which is then
        // opened on its own.
        Intent dashboardIntent = nextStarted(categories, PharmacyActivity.class);
        assertEquals("001", dashboardIntent.getStringExtra("fragment_id"));

        PharmacyActivity dashboard = open(PharmacyActivity.class, dashboardIntent);
        RecyclerView rows = list(dashboard, R.id.home_container);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // Positions above zero show the sub-category and product rows come after the first row.
        assertTrue(positionOf(dashboard, rows, "Skin Care") > 0);
        assertTrue(positionOf(dashboard, rows, "Aloe Soft Moisturiser") > 0);
        // The brands scroller sits in the row right after the Top Brands heading, hence the +1.
        RecyclerView brands = (RecyclerView) row(dashboard, rows, positionOf(dashboard, rows, "Top Brands") + 1)
                .findViewById(R.id.pharmacy_brands_horizontal_scroll_view);
        // Pure Glow, then Herba
        click(row(dashboard, brands, 0).findViewById(R.id.horizontal_scroll_item_icon_iv));

        // The brand's product list must exist and hold two products before its titles are read.
        waitFor(() -> list(dashboard, R.id.product_list_recycler_view) != null
                && list(dashboard, R.id.product_list_recycler_view).getAdapter().getItemCount() == 2);
        RecyclerView products = list(dashboard, R.id.product_list_recycler_view);
        assertEquals(Arrays.asList("Aloe Soft Moisturiser", "SunShield SPF 50 Sunscreen"), rowTitles(dashboard, products));
        // The toolbar title becomes the brand name.
        assertEquals("Pure Glow", toolbar(dashboard).getTitle().toString());

        // made anew, as after a rotation, the screen shows the same brand's list alone
        PharmacyActivity recreated = recreate(dashboard);
        // After recreation the container holds the brand products fragment, not the dashboard.
        assertTrue(recreated.getSupportFragmentManager().findFragmentById(recreated.getFragmentContainerId()) instanceof BrandProductsFragment);
        RecyclerView listed = list(recreated, R.id.product_list_recycler_view);
        waitFor(() -> listed.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Aloe Soft Moisturiser", "SunShield SPF 50 Sunscreen"), rowTitles(recreated, listed));
        assertEquals("Pure Glow", toolbar(recreated).getTitle().toString());

        // Row 1 is the sunscreen. Its detail opens with fragment_id "002" and variant 2021.
        click(row(recreated, listed, 1));
        Intent detail = nextStarted(recreated, ProductDetailActivity.class);
        assertEquals("002", detail.getStringExtra("fragment_id"));
        assertEquals(2021, detail.getLongExtra("variant_id", 0));
    }

    @Test
    public void subCategoryAndEmptyGroupOpenTheirProducts() throws Exception {
        PharmacyActivity dashboard = open(PharmacyActivity.class, PharmacyActivity.createIntent(app(), "001", null, 820));
        RecyclerView rows = list(dashboard, R.id.home_container);
        waitFor(() -> positionOf(dashboard, rows, "Skin Care") > 0);
        // Clicking the group layout expands Skin Care, so its child rows can be clicked.
        click(row(dashboard, rows, positionOf(dashboard, rows, "Skin Care")).findViewById(R.id.pharmacy_expanadable_group_layout));
        // Moisturisers, then Sunscreens
        click(rowWith(dashboard, rows, "Moisturisers").findViewById(R.id.pharmacy_expandable_child_tv));
        waitFor(() -> list(dashboard, R.id.product_list_recycler_view) != null
                && list(dashboard, R.id.product_list_recycler_view).getAdapter().getItemCount() == 1);
        // Only the moisturiser is in the Moisturisers sub-category, and the toolbar shows that
        // sub-category's name.
        assertEquals(Arrays.asList("Aloe Soft Moisturiser"), rowTitles(dashboard, list(dashboard, R.id.product_list_recycler_view)));
        assertEquals("Moisturisers", toolbar(dashboard).getTitle().toString());

        // made anew, as after a rotation, it lists the same sub-category
        PharmacyActivity recreated = recreate(dashboard);
        waitFor(() -> list(recreated, R.id.product_list_recycler_view).getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Aloe Soft Moisturiser"), rowTitles(recreated, list(recreated, R.id.product_list_recycler_view)));
        assertEquals("Moisturisers", toolbar(recreated).getTitle().toString());

        // Back returns the recreated activity to the dashboard rows, which are looked up again.
        recreated.onBackPressed();
        idle();
        RecyclerView rowsAgain = list(recreated, R.id.home_container);
        waitFor(() -> positionOf(recreated, rowsAgain, "Hair Care") > 0);
        // Hair Care's group click opens its product list directly, with no child row clicked.
        click(row(recreated, rowsAgain, positionOf(recreated, rowsAgain, "Hair Care")).findViewById(R.id.pharmacy_expanadable_group_layout));
        waitFor(() -> list(recreated, R.id.product_list_recycler_view) != null
                && list(recreated, R.id.product_list_recycler_view).getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Herbal Shine Shampoo"), rowTitles(recreated, list(recreated, R.id.product_list_recycler_view)));
        assertEquals("Hair Care", toolbar(recreated).getTitle().toString());
    }

    @Test
    public void sortByPriceReordersTheList() throws Exception {
        PharmacyActivity activity = featuredList();
        RecyclerView products = list(activity, R.id.product_list_recycler_view);
        // Before sorting, the moisturiser is first, so a change of the first title marks the sort.
        assertEquals("Aloe Soft Moisturiser", rowTitles(activity, products).get(0));

        click(activity, R.id.product_list_sort_btn);
        RecyclerView options = list(activity, R.id.products_sort_recycler_view);
        // Sort option row 1 produces the price order asserted below.
        click(row(activity, options, 1));
        // The condition compares the first title, so it only holds once the re-sorted list has
        // replaced the old one.
        waitFor(() -> activity.findViewById(R.id.product_list_recycler_view) != null
                && "Bloom Baby Diapers Medium".equals(rowTitles(activity, list(activity, R.id.product_list_recycler_view)).get(0)));
        assertEquals(Arrays.asList("Bloom Baby Diapers Medium", "Multivit Daily Tablets", "Aloe Soft Moisturiser",
                "Amoxin 500 Capsule", "Paracip 500 Tablet", "Cetrin 10 Tablet"),
                rowTitles(activity, list(activity, R.id.product_list_recycler_view)));
    }

    @Test
    public void brandFilterNarrowsTheList() throws Exception {
        PharmacyActivity activity = featuredList();
        click(activity, R.id.product_list_filter_btn);
        RecyclerView groups = list(activity, R.id.products_filter_recycler_view);
        // The filter panel has two groups; the brand choices are opened from group 0.
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        click(row(activity, groups, 0));

        RecyclerView brands = list(activity, R.id.filter_details_container);
        // Ticking Nova Life and pressing done returns to the groups, where group 0 reads "1
        // selected".
        click(row(activity, brands, positionOf(activity, brands, "Nova Life")));
        click(activity, R.id.filter_details_done_btn);
        RecyclerView groupsAgain = list(activity, R.id.products_filter_recycler_view);
        assertTrue(texts(row(activity, groupsAgain, 0)).contains("1 selected"));
        click(activity, R.id.filter_products_apply_btn);

        waitFor(() -> activity.findViewById(R.id.product_list_recycler_view) != null
                && list(activity, R.id.product_list_recycler_view).getAdapter().getItemCount() == 2);
        // With only Nova Life, the list is Cetrin and Multivit.
        assertEquals(Arrays.asList("Cetrin 10 Tablet", "Multivit Daily Tablets"),
                rowTitles(activity, list(activity, R.id.product_list_recycler_view)));

        // shown again with what is applied; one more tick gives the list for both
        click(activity, R.id.product_list_filter_btn);
        RecyclerView applied = list(activity, R.id.products_filter_recycler_view);
        // Reopening the filters keeps the applied choice, so group 0 still counts one.
        assertTrue(texts(row(activity, applied, 0)).contains("1 selected"));
        click(row(activity, applied, 0));
        RecyclerView brandsAgain = list(activity, R.id.filter_details_container);
        // Adding Acme Pharma makes two selected, and the list then holds the four products of both
        // brands.
        click(row(activity, brandsAgain, positionOf(activity, brandsAgain, "Acme Pharma")));
        click(activity, R.id.filter_details_done_btn);
        assertTrue(texts(row(activity, list(activity, R.id.products_filter_recycler_view), 0)).contains("2 selected"));
        click(activity, R.id.filter_products_apply_btn);
        waitFor(() -> activity.findViewById(R.id.product_list_recycler_view) != null
                && list(activity, R.id.product_list_recycler_view).getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Amoxin 500 Capsule", "Cetrin 10 Tablet", "Multivit Daily Tablets", "Paracip 500 Tablet"),
                rowTitles(activity, list(activity, R.id.product_list_recycler_view)));

        // a tick taken off drops that brand
        click(activity, R.id.product_list_filter_btn);
        click(row(activity, list(activity, R.id.products_filter_recycler_view), 0));
        RecyclerView brandsThird = list(activity, R.id.filter_details_container);
        // Clicking Nova Life again takes its tick off, leaving Acme Pharma's two products.
        click(row(activity, brandsThird, positionOf(activity, brandsThird, "Nova Life")));
        click(activity, R.id.filter_details_done_btn);
        assertTrue(texts(row(activity, list(activity, R.id.products_filter_recycler_view), 0)).contains("1 selected"));
        click(activity, R.id.filter_products_apply_btn);
        waitFor(() -> activity.findViewById(R.id.product_list_recycler_view) != null
                && list(activity, R.id.product_list_recycler_view).getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Amoxin 500 Capsule", "Paracip 500 Tablet"),
                rowTitles(activity, list(activity, R.id.product_list_recycler_view)));
    }

    @Test
    public void chosenVariantIsAddedToTheCart() throws Exception {
        // Product detail for variant 2011 with fragment_id "002".
        ProductDetailActivity activity = open(ProductDetailActivity.class, ProductDetailActivity.newIntent(app(), "002", 2011));
        RecyclerView rows = list(activity, R.id.product_detail_recycler_view);
        // the brand's other products are related, not the product itself
        waitFor(() -> positionOf(activity, rows, "SunShield SPF 50 Sunscreen") >= 0);
        // positionOf gives -1 when no row carries the text.
        assertEquals(-1, positionOf(activity, rows, "Aloe Soft Moisturiser"));
        // The variant row is found by the current size label, 100 ml.
        int variantRow = positionOf(activity, rows, "100 ml");
        click(row(activity, rows, variantRow).findViewById(R.id.non_pharma_variant_linLay));

        DialogFragment variants = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(VariantSelectionDialog.TAG);
        RecyclerView choices = (RecyclerView) variants.getDialog().findViewById(R.id.variant_selection_recycler_view);
        // The choice at adapter position 1 switches the variant; the row label then reads 200 ml.
        click(choices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.variant_selection_linLay));
        waitFor(() -> positionOf(activity, rows, "200 ml") >= 0);

        click(activity, R.id.product_detail_add_to_cart_btn);
        // The quantity dialog is shown under the tag NonPharmaProductDetailFragment.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("NonPharmaProductDetailFragment") != null);
        DialogFragment quantity = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NonPharmaProductDetailFragment");
        click(quantity.getDialog().findViewById(R.id.add_to_cart_dialog_done_btn));
        // The success toast shows the add finished before the stored cart is read.
        waitFor(() -> activity.getString(R.string.add_to_cart_success_msg).equals(ShadowToast.getTextOfLatestToast()));

        // The cart holds one line with variant 2012 at quantity 1, so the chosen variant, not the
        // opened 2011, was added.
        List<CartItemRequest> guestCart = (List<CartItemRequest>) store(CartItemQuantityTaskFactory::getCartItems);
        assertEquals(1, guestCart.size());
        assertEquals(2012, guestCart.get(0).getVariantId());
        assertEquals(1, guestCart.get(0).getQuantity());
    }

    @Test
    public void medicineTabsAndNotifyMeWhenOutOfStock() throws Exception {
        // Variant 1051 is out of stock, so the add-to-cart button carries the notify-me title.
        ProductDetailActivity activity = open(ProductDetailActivity.class, ProductDetailActivity.newIntent(app(), "001", 1051));
        TextView button = (TextView) activity.findViewById(R.id.product_detail_add_to_cart_btn);
        waitFor(() -> activity.getString(R.string.product_detail_notify_me_button_title).equals(button.getText().toString()));
        RecyclerView rows = list(activity, R.id.product_detail_recycler_view);
        assertTrue(positionOf(activity, rows, "Azitro 250 Tablet") >= 0);
        assertTrue(positionOf(activity, rows, "Azithromycin 250 mg") >= 0);

        // the More info tab shows what the medicine is for
        assertEquals(-1, positionOf(activity, rows, "Bacterial infections."));
        // The tab row is found by containing the More info title view, not by text.
        int tabs = position(activity, rows, row -> row.itemView.findViewById(R.id.pharma_tab_title_more_info_tv) != null);
        click(row(activity, rows, tabs).findViewById(R.id.pharma_tab_title_more_info_tv));
        waitFor(() -> positionOf(activity, rows, "Bacterial infections.") >= 0);

        click(button);
        DialogFragment numberDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PharmaProductDetailFragment");
        ((EditText) numberDialog.getDialog().findViewById(R.id.notify_me_here_mobile_num_et)).setText("98765");
        click(numberDialog.getDialog().findViewById(R.id.notify_me_here_done_btn));
        assertTrue(numberDialog.getDialog().isShowing());
        ((EditText) numberDialog.getDialog().findViewById(R.id.notify_me_here_mobile_num_et)).setText("9876543210");
        // Ten digits are accepted, and the fragment under the same tag becomes the notify-me
        // success dialog.
        click(numberDialog.getDialog().findViewById(R.id.notify_me_here_done_btn));

        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PharmaProductDetailFragment") instanceof NotifyMeSuccessDialogFragment);
    }
}
