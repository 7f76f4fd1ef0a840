/*
 * Gson target for the list of new-feature names. The list stays empty, not null, when the key is
 * absent.
 */
package com.obnono.frankross.api.model.features;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The features to mark "NEW" in the drawer, {"new_features":["wallet", …]}.
 */
public class NewFeaturesResponse {
    @SerializedName("new_features")
    private List<String> newFeatures = new ArrayList<>();

    public List<String> getNewFeatures() {
        return newFeatures;
    }
}
