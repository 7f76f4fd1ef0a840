/*
 * Gson target for one home banner entry; it holds the image URL, the promotion id and the page
 * URL, each read through a plain getter.
 */
package com.obnono.frankross.api.model.banner;

import com.google.gson.annotations.SerializedName;

/**
 * One home banner. A tap opens the promotion's products, or the banner's page when it has no
 * promotion.
 */
public class BannerData {
    /**
     * The empty-string defaults hold only when a key is missing, because Gson builds the object
     * through its no-argument constructor and so runs these initializers.
     */
    @SerializedName("image_url")
    private String imageUrl = "";

    /**
     * Reads 0 when the key is absent, which is the Java default for a long.
     */
    @SerializedName("promotion_id")
    private long promotionId;

    @SerializedName("url")
    private String url = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public String getUrl() {
        return url;
    }
}
