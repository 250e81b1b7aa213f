package com.obvalin.appdata;

import android.content.Context;

import com.obvalin.BuildConfig;
import com.obvalin.structure.BaseApplication;
import com.obvalin.utility.Prefs;

/**
 * Build mode and the server addresses; each address is a setting in the app's preferences, with
 * the built-in address as its default.
 */
public class Config {
    /**
     * Preference keys; renaming one drops any address already saved under the old key.
     */
    public static final String SERVER_URL = "server_url";
    public static final String MAPS_URL = "maps_url";
    public static final String GEOCODER_URL = "geocoder_url";
    public static final String FILE_STORE_URL = "file_store_url";

    /**
     * Any debug build counts as not release.
     */
    public static boolean isRelease() {
        return !BuildConfig.DEBUG;
    }

    public static String getServerUrl(Context context) {
        // The LIVE address applies only while nothing is saved under SERVER_URL; a saved address
        // always wins.
        return Prefs.with(context).getString(SERVER_URL, AppMode.LIVE.getServerUrl());
    }

    /**
     * The maps service: text search, geocode and directions.
     */
    public static String getMapsUrl() {
        // Each address is read on every call, so a newly saved setting takes effect on the next
        // request.
        return Prefs.with(BaseApplication.get()).getString(MAPS_URL, "https://nominatim.example/");
    }

    /**
     * The reverse geocoder, which turns a point into an address.
     */
    public static String getReverseGeocoderUrl() {
        return Prefs.with(BaseApplication.get()).getString(GEOCODER_URL, "https://geocoder-api.example/");
    }

    /**
     * The file store (S3's API) that the app's files are put into.
     */
    public static String getFileStoreUrl() {
        return Prefs.with(BaseApplication.get()).getString(FILE_STORE_URL, "https://s3.amazonaws.com/");
    }

    public enum AppMode {
        LIVE("https://api.obvalin.example/"),
        ANKITA("https://test-api.obvalin.example/");

        private final String serverUrl;

        AppMode(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public String getServerUrl() {
            return serverUrl;
        }
    }
}
