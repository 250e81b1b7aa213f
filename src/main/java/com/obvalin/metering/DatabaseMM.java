/*
 * Stores recorded path stretches in one SQLite table with a flag for server acknowledgement. A
 * single process-wide instance holds the application context. insertCurrentPathItem adds rows,
 * getCurrentPathItemsToUpload returns the rows still flagged 0 in id order, and
 * updateCurrentPathItemAcknowledgedForArray sets the flag on the given ids. No code here deletes
 * rows; acknowledging a row only changes its flag.
 */
package com.obvalin.metering;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.metering.datastructure.CurrentPathItem;

import java.util.ArrayList;

/**
 * The recorded path, stretch by stretch, until the server acknowledges it.
 */
public class DatabaseMM extends SQLiteOpenHelper {
    private static final String TABLE = "current_path";
    private static DatabaseMM instance;

    private DatabaseMM(Context context) {
        super(context, "metering.db", null, 1);
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create a
     * helper; keeping the application context means a passed-in activity is not held for the life
     * of the process.
     */
    public static synchronized DatabaseMM getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseMM(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // acknowledged defaults to 0, so each inserted row starts out pending; booleans are stored
        // as 0/1 integers, and the AUTOINCREMENT id records insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, s_lat REAL, s_lng REAL,"
                + " d_lat REAL, d_lng REAL, google_path INTEGER, timestamp INTEGER, accuracy REAL, altitude REAL,"
                + " speed REAL, is_mock INTEGER, high_accuracy INTEGER, internet INTEGER, battery INTEGER,"
                + " bearing REAL, acknowledged INTEGER DEFAULT 0)");
    }

    /**
     * Left empty because version 1 has no earlier schema to migrate; if the version is raised
     * while this stays empty, the existing table is left unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insertCurrentPathItem(CurrentPathItem item) {
        ContentValues values = new ContentValues();
        values.put("s_lat", item.sLatLng.latitude);
        values.put("s_lng", item.sLatLng.longitude);
        values.put("d_lat", item.dLatLng.latitude);
        values.put("d_lng", item.dLatLng.longitude);
        values.put("google_path", item.googlePath);
        values.put("timestamp", item.colTimestamp);
        values.put("accuracy", item.colAccuracy);
        values.put("altitude", item.colAltitude);
        values.put("speed", item.colSpeed);
        values.put("is_mock", item.colIsMock);
        values.put("high_accuracy", item.colIsHighAccuracy);
        values.put("internet", item.colInternetAvailable);
        values.put("battery", item.colBatteryLevels);
        values.put("bearing", item.colBearings);
        // Writes the new row id back into the item and returns it; insert gives -1 on failure, and
        // that value also ends up in item.id.
        return item.id = getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The stretches that the server has not acknowledged, oldest first.
     */
    public ArrayList<CurrentPathItem> getCurrentPathItemsToUpload() {
        ArrayList<CurrentPathItem> items = new ArrayList<>();
        // Filters on acknowledged = 0 and orders by id, so stretches come back in insertion order;
        // try-with-resources closes the cursor even if a column lookup throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "acknowledged = ?", new String[]{"0"},
                null, null, "id")) {
            while (cursor.moveToNext()) {
                CurrentPathItem item = new CurrentPathItem();
                item.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                item.sLatLng = new LatLng(cursor.getDouble(cursor.getColumnIndexOrThrow("s_lat")), cursor.getDouble(cursor.getColumnIndexOrThrow("s_lng")));
                item.dLatLng = new LatLng(cursor.getDouble(cursor.getColumnIndexOrThrow("d_lat")), cursor.getDouble(cursor.getColumnIndexOrThrow("d_lng")));
                item.googlePath = cursor.getInt(cursor.getColumnIndexOrThrow("google_path"));
                item.colTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                item.colAccuracy = cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy"));
                item.colAltitude = cursor.getDouble(cursor.getColumnIndexOrThrow("altitude"));
                item.colSpeed = cursor.getFloat(cursor.getColumnIndexOrThrow("speed"));
                item.colIsMock = cursor.getInt(cursor.getColumnIndexOrThrow("is_mock"));
                item.colIsHighAccuracy = cursor.getInt(cursor.getColumnIndexOrThrow("high_accuracy"));
                item.colInternetAvailable = cursor.getInt(cursor.getColumnIndexOrThrow("internet"));
                item.colBatteryLevels = cursor.getInt(cursor.getColumnIndexOrThrow("battery"));
                item.colBearings = cursor.getFloat(cursor.getColumnIndexOrThrow("bearing"));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Sets the flag on each id inside one transaction, so either all updates commit or, if one
     * throws, none do. An empty list commits nothing, and an id that is not in the table matches
     * zero rows and is skipped.
     */
    public void updateCurrentPathItemAcknowledgedForArray(ArrayList<Long> ids, int acknowledged) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("acknowledged", acknowledged);
        db.beginTransaction();
        try {
            for (Long id : ids) {
                db.update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
