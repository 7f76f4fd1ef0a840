/*
 * Types into the search box and checks the suggestion list's three states: live matches, the
 * no-result message, and the recent-search list with its clear-history row. It then submits a term
 * and checks the paged results screen. The single test depends on its order. The recent-search row
 * exists only because a suggestion was tapped earlier, and clear history empties that list before
 * the results step. Started screens are rebuilt by hand from the captured intents.
 */
package com.obnono.frankross.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.pharmacy.ProductListingActivity;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;
import com.obnono.frankross.ui.search.SearchActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Suggestions while typing, a tapped suggestion kept as a recent search, clear
 * history, and the paged search results.
 */
@Config(qualifiers = "w360dp-h640dp")
public class SearchTest extends ScreenTestCase {

    @Test
    public void suggestionsRecentSearchesAndResults() throws Exception {
        SearchActivity search = open(SearchActivity.class, SearchActivity.createIntent(app()));
        EditText box = (EditText) search.findViewById(R.id.search_edit_text_tv);
        RecyclerView rows = list(search, R.id.search_view_container);
        // Before anything is typed the list holds no rows at all.
        assertEquals(0, rows.getAdapter().getItemCount());

        // setText fires the box's text listener, and suggestions arrive asynchronously, hence the
        // wait.
        box.setText("par");
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals("Paracip 500 Tablet", rowTitles(search, rows).get(0));
        click(row(search, rows, 0));
        Intent detail = nextStarted(search, ProductDetailActivity.class);
        // A tapped suggestion opens the detail screen with fragment id "001" and the suggestion's
        // variant, 1011.
        assertEquals("001", detail.getStringExtra("fragment_id"));
        assertEquals(1011, detail.getLongExtra("variant_id", 0));

        box.setText("zzzq");
        TextView empty = (TextView) search.findViewById(R.id.search_empty_view_tv);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.search_suggestions_no_result_found), empty.getText().toString());

        // Short text shows the recent searches: header, the medicine, "clear history".
        box.setText("");
        // Three rows are expected: a header at 0, the earlier tapped medicine at 1 and clear
        // history at 2.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("Paracip 500 Tablet", rowTitles(search, rows).get(1));
        click(row(search, rows, 1));
        assertEquals("001", shadowOf(search).getNextStartedActivity().getStringExtra("fragment_id"));
        // Tapping row 2 clears the history, leaving no rows and the empty view showing the
        // no-history text.
        click(row(search, rows, 2));
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(search.getString(R.string.search_suggestions_no_recent_history), empty.getText().toString());

        box.setText("e");
        // The search IME action submits the term, and the results screen is opened from the intent
        // it starts.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        ProductListingActivity results = open(ProductListingActivity.class, nextStarted(search, ProductListingActivity.class));
        RecyclerView products = list(results, R.id.product_list_recycler_view);
        // The first page holds exactly 10 products.
        waitFor(() -> products.getAdapter().getItemCount() == 10);
        assertEquals("e", text(results, R.id.product_list_header_tv));
        assertEquals(View.VISIBLE, results.findViewById(R.id.product_list_bottom_bar).getVisibility());
        // Reaching the end of the list loads the next page.
        row(results, products, 9);
        waitFor(() -> products.getAdapter().getItemCount() > 10);
        // The cap of 12 means a repeated load of the next page would fail the test.
        assertTrue(products.getAdapter().getItemCount() <= 12);

        // made anew, as after a rotation, each screen shows itself once, the results for the same term
        ProductListingActivity resultsAgain = recreate(results);
        RecyclerView productsAgain = list(resultsAgain, R.id.product_list_recycler_view);
        // The recreated screen reloads from the first page, so it shows 10 items again with the
        // same term in its header.
        waitFor(() -> productsAgain.getAdapter().getItemCount() == 10);
        assertEquals("e", text(resultsAgain, R.id.product_list_header_tv));
        assertEquals(1, resultsAgain.getSupportFragmentManager().getFragments().size());
        // The search screen is recreated too and must also hold a single fragment.
        assertEquals(1, recreate(search).getSupportFragmentManager().getFragments().size());
    }
}
