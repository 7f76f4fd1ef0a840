/*
 * Gson model for a price range: min, max and avg come from JSON, while the selected bounds change
 * only through their setters.
 */
package com.obnono.frankross.ui.common;

import com.google.gson.annotations.SerializedName;

/**
 * Model class to get price range
 */
public class PriceRange {
    @SerializedName("max")
    private double max = 0;

    /**
     * Initialised from max while it is still 0, so it starts at 0 and does not follow later setMax
     * calls or parsed values.
     */
    private double selectedMax = max;

    @SerializedName("min")
    private double min = 0;

    private double selectedMin = min;

    @SerializedName("avg")
    private double average = 0;

    public double getMax() {
        // Rounded up, for example 249.2 gives 250.0.
        return Math.ceil(max);
    }

    public void setMax(double max) {
        this.max = max;
    }


    public double getMin() {
        // Rounded down, for example 10.7 gives 10.0, so the two getters cover the raw range.
        return Math.floor(min);
    }

    public void setMin(double min) {
        this.min = min;
    }


    public double getSelectedMax() {
        return selectedMax;
    }

    public void setSelectedMax(double selectedMax) {
        this.selectedMax = selectedMax;
    }

    public double getSelectedMin() {
        return selectedMin;
    }

    public void setSelectedMin(double selectedMin) {
        this.selectedMin = selectedMin;
    }


}
