package com.obvalin.model;

public class FleetInfo {
    private String date_format;
    private String time_format;

    public String getDate_format() {
        return date_format;
    }

    public String getTime_format() {
        return time_format;
    }
}
