package com.obvalin.metering.datastructure;

import com.google.android.gms.maps.model.LatLng;

/**
 * One stretch of the recorded path, from the previous location to a new one, with the readings
 * taken at the previous one, the start that the upload sends; the network and battery state are
 * read when the stretch is stored.
 */
public class CurrentPathItem {
    /**
     * The row id, set by insertCurrentPathItem; -1 if that insert failed.
     */
    public long id;
    public LatLng sLatLng;
    public LatLng dLatLng;
    /**
     * 1 for a stretch taken from a road route rather than from location fixes; the upload leaves
     * those out.
     */
    public int googlePath;
    public long colTimestamp;
    public float colAccuracy;
    public double colAltitude;
    public float colSpeed;
    /**
     * 0/1 flags, as the table stores them.
     */
    public int colIsMock;
    public int colIsHighAccuracy;
    public int colInternetAvailable;
    public int colBatteryLevels;
    public float colBearings;
}
