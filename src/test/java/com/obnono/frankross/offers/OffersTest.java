/*
 * Hosts the offers fragment and waits for its two rows. The latest alert then shows that a tap,
 * and not a long press, opens an offer's text.
 */
package com.obnono.frankross.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.obnono.frankross.R;
import com.obnono.frankross.testing.HostActivity;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.offers.OffersFragment;

import org.junit.Test;

/**
 * The offers screen shows the stand-in's current offers (the expired one left out); a tap
 * opens the offer, a long press does not.
 */
public class OffersTest extends ScreenTestCase {

    @Test
    public void offersShownAndTapOpensOne() throws Exception {
        HostActivity activity = host(OffersFragment.newInstance());
        assertEquals("Offers", toolbar(activity).getTitle().toString());
        RecyclerView offers = list(activity, R.id.offers_recycler_view);
        waitFor(() -> offers.getAdapter().getItemCount() == 2);
        assertTrue(row(activity, offers, 1).findViewById(R.id.offer_image_iv) instanceof NetworkImageView);

        row(activity, offers, 0).performLongClick();
        idle();
        // No alert after idling shows the long press opened nothing.
        assertNull(alertMessage());

        click(row(activity, offers, 0));
        confirmAlert("Rs. 50 off on orders of Rs. 300 or more");
        // Confirming closes the first offer's alert before the second row is tapped.
        assertNull(alertMessage());
        click(row(activity, offers, 1));
        assertEquals("10% off up to Rs. 100 on orders of Rs. 200 or more", alertMessage());
    }
}
