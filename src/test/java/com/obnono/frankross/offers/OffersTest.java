package com.obnono.frankross.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.android.volley.toolbox.NetworkImageView;
import com.obnono.frankross.R;
import com.obnono.frankross.misc.MiscTestCase;
import com.obnono.frankross.ui.common.BaseActivity;
import com.obnono.frankross.ui.offers.OffersFragment;

import org.junit.Test;

/**
 * Job C11: the offers screen shows the stand-in's current offers (the expired one left out); a tap
 * opens the offer, a long press does not.
 */
public class OffersTest extends MiscTestCase {

    @Test
    public void offersShownAndTapOpensOne() throws Exception {
        BaseActivity activity = host(OffersFragment.newInstance());
        assertEquals("Offers", ((Toolbar) activity.findViewById(R.id.base_toolbar)).getTitle().toString());
        RecyclerView offers = (RecyclerView) activity.findViewById(R.id.offers_recycler_view);
        waitFor(() -> offers.getAdapter().getItemCount() == 2);
        assertTrue(row(activity, offers, 1).findViewById(R.id.offer_image_iv) instanceof NetworkImageView);

        row(activity, offers, 0).performLongClick();
        idle();
        assertNull(alertMessage());

        row(activity, offers, 0).performClick();
        idle();
        assertEquals("Rs. 50 off on orders of Rs. 300 or more", alertMessage());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(alertMessage());
        row(activity, offers, 1).performClick();
        idle();
        assertEquals("10% off up to Rs. 100 on orders of Rs. 200 or more", alertMessage());
    }
}
