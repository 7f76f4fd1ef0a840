/*
 * Gson target for the home banner reply. The two list getters reach into the nested Banners object
 * to return the primary and secondary lists.
 */
package com.obnono.frankross.api.model.banner;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home banners, {"banners":{"primary":[…],"secondary":[…]}}.
 */
public class HomeBanners {
    /**
     * Null when the reply has no "banners".
     */
    @SerializedName("banners")
    private Banners banners;

    public Banners getBanners() {
        return banners;
    }

    /**
     * Both list getters read through banners, so getBanners() has to be non-null before either is
     * called. A list is null when its own key is absent.
     */
    public List<BannerData> getPrimaryBanners() {
        return banners.primary;
    }

    public List<BannerData> getSecondaryBanners() {
        return banners.secondary;
    }

    public static class Banners {
        @SerializedName("primary")
        private List<BannerData> primary;

        @SerializedName("secondary")
        private List<BannerData> secondary;
    }
}
