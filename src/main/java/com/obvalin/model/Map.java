package com.obvalin.model;

/**
 * The fleet's map settings.
 */
public class Map {
    /**
     * Null when the fleet's map settings carry no key.
     */
    private String google_key;

    public String getGoogleKey() {
        return google_key;
    }
}
