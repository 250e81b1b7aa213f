/*
 * A latitude and longitude pair that travels through a Parcel as two doubles and turns into a Maps
 * LatLng on request.
 */
package com.obvalin.model.subtask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point on the map.
 */
public class Location implements Parcelable {
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so this reads lat then lng, the same order
            // writeToParcel writes them.
            return new Location(in.readDouble(), in.readDouble());
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Builds a new LatLng on each call.
     */
    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in this order to match the reads in CREATOR.
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }
}
