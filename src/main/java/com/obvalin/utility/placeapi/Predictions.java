/*
 * Gson model of one prediction: the place id, name, address and structured text come from the
 * JSON, and the coordinates are set afterwards.
 */
package com.obvalin.utility.placeapi;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.obvalin.model.subtask.Location;

/**
 * One place that a text search found; its location is known once its details are fetched.
 */
public class Predictions {
    @SerializedName("place_id")
    private String placeID;
    private String name;
    private String address;
    @SerializedName("structured_formatting")
    private StructuredFormatting structuredFormatting;
    /**
     * transient makes Gson skip this field in both directions, so it stays null until setLatLng.
     */
    private transient LatLng latLng;

    public String getPlaceID() {
        return placeID;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public StructuredFormatting getStructuredFormatting() {
        return structuredFormatting;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public Location getLocation() {
        // Builds a new Location on each call from the stored latitude and longitude; returns null
        // until coordinates are set.
        return latLng == null ? null : new Location(latLng.latitude, latLng.longitude);
    }

    public static class StructuredFormatting {
        /**
         * Maps the JSON's snake_case keys onto camelCase fields.
         */
        @SerializedName("main_text")
        private String mainText;
        @SerializedName("secondary_text")
        private String secondaryText;

        public String getMainText() {
            return mainText;
        }

        public String getSecondaryText() {
            return secondaryText;
        }
    }
}
