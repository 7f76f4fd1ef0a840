/*
 * Parses the city list, each city with its id, name and areas, and turns it into location chooser
 * rows once buildUiItems runs. Each row records its position and whether the city matches the
 * saved city id. The rows are derived and stay null until buildUiItems runs, or when the response
 * had no cities.
 */
package com.obnono.frankross.api.model;

import com.obnono.frankross.FrankRossApplication;
import com.obnono.frankross.ui.adapters.LocationChooserAdapter;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities the shop delivers to, {"cities":[…]}, with one location row per city.
 */
public class ApiAddressOptions implements UiListSource {
    @SerializedName("cities")
    private List<ApiCity> cities;

    /**
     * Derived data, filled only by buildUiItems; null before then.
     */
    private List<LocationChooserAdapter.LocationItem> locations;

    public List<ApiCity> getCities() {
        return cities;
    }

    public List<LocationChooserAdapter.LocationItem> getLocations() {
        return locations;
    }

    /**
     * The row of the saved city is marked selected.
     */
    @Override
    public void buildUiItems() {
        // With no "cities" key, locations stays null rather than becoming an empty list.
        if (cities == null) {
            return;
        }
        locations = new ArrayList<>(cities.size());
        for (ApiCity city : cities) {
            LocationChooserAdapter.LocationItem item = new LocationChooserAdapter.LocationItem();
            item.name = city.name;
            // The row's position in the list, read before the add, so rows get 0, 1, 2 and so on
            // in server order.
            item.index = locations.size();
            // The saved id is read again for each city. With a saved id of 5 and cities [3, 5],
            // only the second row is selected; if no id matches, none is, and every city sharing
            // that id is selected.
            item.selected = city.id == AnalyticsUtils.getSavedCityId(FrankRossApplication.getAppContext());
            locations.add(item);
        }
    }

    public static class ApiCity {
        @SerializedName("id")
        private int id;

        /**
         * Keeps "" when the key is absent, so rows get an empty name rather than null.
         */
        @SerializedName("name")
        private String name = "";

        /**
         * Null when the "areas" key is absent, since the field has no initializer.
         */
        @SerializedName("areas")
        private List<ApiArea> areas;

        public int getId() {
            return id;
        }

        public List<ApiArea> getAreas() {
            return areas;
        }
    }

    public static class ApiArea {
        @SerializedName("id")
        private int id;

        /**
         * Held as an int, so a pincode reads as a number and a missing key reads as 0.
         */
        @SerializedName("pincode")
        private int pincode;

        public int getId() {
            return id;
        }

        public int getPincode() {
            return pincode;
        }
    }
}
