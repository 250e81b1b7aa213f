/*
 * Gson model of a place-details answer: the status, a single result, and a data wrapper that holds
 * a list of results, where each result carries a geometry with a location. The fields have no
 * setters and are filled by Gson through reflection; a key missing from the JSON leaves its field
 * null.
 */
package com.obvalin.utility.placeapi;

import com.google.gson.annotations.SerializedName;
import com.obvalin.model.subtask.Location;

import java.util.ArrayList;

/**
 * The maps service's answer to a place's details: the place as `result`, and under `data` the
 * list of matching results.
 */
public class PlaceDetails {
    private String status;
    private Result result;
    @SerializedName("data")
    private ResultData resultData;

    public String getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public ResultData getResultData() {
        return resultData;
    }

    public static class ResultData {
        private ArrayList<Result> results;

        public ArrayList<Result> getResults() {
            return results;
        }
    }

    public static class Result {
        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }
}
