package com.obvalin.utility.placeapi;

import java.util.ArrayList;

/**
 * The maps service's answer to a text search.
 */
public class AutoComplete {
    /**
     * Gson leaves fields absent from the JSON null, so status and predictions may be null.
     */
    private String status;
    private ArrayList<Predictions> predictions;

    public String getStatus() {
        return status;
    }

    public ArrayList<Predictions> getPredictions() {
        return predictions;
    }
}
