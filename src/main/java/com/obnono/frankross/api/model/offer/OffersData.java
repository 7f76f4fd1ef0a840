/*
 * Parses the offer list. In buildUiItems it copies each offer's id, title, description and image
 * into one OffersAdapter.OfferListItem row, keeping server order.
 */
package com.obnono.frankross.api.model.offer;

import com.obnono.frankross.api.model.UiListSource;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.OffersAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers, {"offers":[…]}, one row each.
 */
public class OffersData implements UiListSource {
    @SerializedName("offers")
    private List<Offer> offers = new ArrayList<>();

    /**
     * Rows are appended here and never cleared, so a second buildUiItems call would add every
     * offer again. ApiRequest calls it once per reply.
     */
    private List<ListItem> uiItems = new ArrayList<>();

    public List<ListItem> getUiItems() {
        return uiItems;
    }

    @Override
    public void buildUiItems() {
        // No rows are added for an empty or missing "offers" list, because the initializer keeps
        // an empty list.
        for (Offer offer : offers) {
            OffersAdapter.OfferListItem item = new OffersAdapter.OfferListItem();
            item.offerId = offer.id;
            item.title = offer.title;
            item.subtitle = offer.description;
            item.imageUrl = offer.imageUrl;
            uiItems.add(item);
        }
    }

    public static class Offer {
        /**
         * Reads 0 when the key is absent. The string fields below stay empty only when their keys
         * are missing.
         */
        @SerializedName("id")
        private long id;

        @SerializedName("title")
        private String title = "";

        @SerializedName("description")
        private String description = "";

        @SerializedName("image_url")
        private String imageUrl = "";
    }
}
