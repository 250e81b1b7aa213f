package com.obvalin.utility.placeapi;

/**
 * The maps service's answer to a place's details.
 */
public class PlaceDetails {
    private String status;

    public String getStatus() {
        return status;
    }
}
