/*
 * Request body for a duration, with its unit and amount as strings set through setters and
 * serialized by Gson; DurationStub carries no fields.
 */
package com.obnono.frankross.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Class to hold all duration related models.
 */
public class DurationModels {

    public static class Duration {
        @SerializedName("duration_unit")
        private String durationUnit;

        @SerializedName("duration")
        private String duration;

        /**
         * Default Gson omits null fields, so an unset unit or duration is left out of the JSON
         * rather than sent as null.
         */
        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public void setDurationUnit(String durationUnit) {
            this.durationUnit = durationUnit;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }

    public static class DurationStub {
    }
}
