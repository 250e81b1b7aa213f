package com.obvalin.utility.placeapi;

/**
 * The maps service's answer to a text search.
 */
public class AutoComplete {
    private String status;

    public String getStatus() {
        return status;
    }
}
