package com.obnono.frankross.api.model.banner;

import com.google.gson.annotations.SerializedName;

/**
 * One home banner.
 */
public class BannerData {
    @SerializedName("image_url")
    private String imageUrl = "";

    public String getImageUrl() {
        return imageUrl;
    }
}
