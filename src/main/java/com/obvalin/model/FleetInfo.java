/*
 * Fleet settings with date and time formats, map settings in two forms and a distance-check value.
 * Only getters exist, so no code here sets the fields.
 */
package com.obvalin.model;

import com.obvalin.model.jungleworks.MapConfig;

public class FleetInfo {
    private String date_format;
    private String time_format;
    /**
     * Resolves to this package's Map class of fleet map settings, not java.util.Map.
     */
    private Map map;
    private MapConfig map_config;
    private int safepass_distance_check;

    public String getDate_format() {
        return date_format;
    }

    public String getTime_format() {
        return time_format;
    }

    public Map getMap() {
        return map;
    }

    public MapConfig getMapConfig() {
        return map_config;
    }

    public int getSafepass_distance_check() {
        return safepass_distance_check;
    }
}
