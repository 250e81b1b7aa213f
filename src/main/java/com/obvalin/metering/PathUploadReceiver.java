/*
 * Collects stored, not-yet-acknowledged path points from the local database on a worker thread,
 * turns them into a JSON location array and posts it to the fleet location endpoint. On success
 * every fetched row is marked acknowledged, and each outcome is passed on to the hosting
 * activity's task-status change. A preference flag "hit_in_progress" lets only one upload run at a
 * time: it is set before the worker starts and cleared when the request finishes, fails or finds
 * nothing to send. The watchdog force-clears it using the stored last-upload time. Uploads start
 * from the upload-path broadcast in onReceive or from direct calls with an activity context.
 */
package com.obvalin.metering;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.TaxiActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Dependencies;
import com.obvalin.metering.datastructure.CurrentPathItem;
import com.obvalin.metering.utils.MapUtils;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PathUploadReceiver extends BroadcastReceiver {

    private static final String TAG = PathUploadReceiver.class.getSimpleName();

    /**
     *
     *  Watchdog Timer for FleetLocation API HIT
     *
     *  Prefs.with(context).getBoolean("hit_in_progress", false): For every location update time this flag is checked,
     *  If the flag is true then it means previous API hit is in progress so we will not hit FleetLocation API; otherwise
     *  we will hit it.
     *
     *  getLastLocationUpdated: methods returns the time when the last FleetLocation API hit was made
     *
     *  When the flag has been set for more than 80 Second since that hit, it is cleared so that the next call is not
     *  blocked by a stuck request. It is also cleared when the hit finishes or fails.
     *
     */

    public static void retrievePaths(Context context, boolean isPositive, String reason){

        try{
            // When caching is required nothing is uploaded and the status change is reported at
            // once, without the error flag.
            if(AppManager.getInstance().isCachingRequired(context)){
                changeTaskStatus(context, isPositive, reason, false);
                return;
            }

            if(Prefs.with(context).getBoolean("hit_in_progress", false)){
                long last_location_update = getLastLocationUpdated(context);

                // Example: last upload stored at 1,000,000 ms and now 1,085,000 ms gives 85,000 >
                // 80,000, so the flag is cleared, but this call still returns and only the next
                // call uploads. With no stored time the default 0 makes the gap huge, so the flag
                // is cleared on the first blocked call.
                if(System.currentTimeMillis()-last_location_update > 80000){
                    Prefs.with(context).save("hit_in_progress", false);
                }
                return;
            }

            // The database read and JSON building run off the calling thread. The flag is set
            // before it starts, so a second call that arrives meanwhile is dropped by the check
            // above.
            Prefs.with(context).save("hit_in_progress", true);
            new Thread(() -> {

                try{

                    final ArrayList<CurrentPathItem> validCurrentPathItems = new ArrayList<>();

                    // The same list is read again in the callback, so exactly the rows fetched
                    // here are acknowledged, including those skipped below.
                    validCurrentPathItems.addAll(DatabaseMM.getInstance(context).getCurrentPathItemsToUpload());

                    JSONArray locationArray = new JSONArray();

                    Log.e(TAG, "Locations"+validCurrentPathItems.size());
                    if(validCurrentPathItems.size() > 0){
                        // previousItem is the last point kept as an anchor; it only feeds the 50 m
                        // test below and does not decide which items enter the JSON array.
                        LatLng previousItem = null;

                        for(int index = 0; index < validCurrentPathItems.size(); index++){

                            CurrentPathItem currentPathItem = validCurrentPathItems.get(index);
                            LatLng nextItem = null;

                            try{

                                // Items whose googlePath is 1 are left out of the request, though
                                // their ids are still acknowledged on success.
                                if(1 != currentPathItem.googlePath){

                                    // A null anchor, at the start or after an item that set
                                    // nextItem to null, is reset to this item's start point.
                                    if(null == previousItem){
                                        previousItem = currentPathItem.sLatLng;
                                        nextItem = currentPathItem.sLatLng;
                                    }

                                    if(index < validCurrentPathItems.size() - 1){

                                        // If this item's end lies within 2 m of the next item's
                                        // start, the end becomes the new anchor only when it is at
                                        // least 50 m from the current one. Otherwise nextItem
                                        // keeps its earlier value, which is null unless the anchor
                                        // was just reset.
                                        if(MapUtils.distanceInMeters(currentPathItem.dLatLng,
                                                validCurrentPathItems.get(index + 1).sLatLng) < 2){
                                            if(!(MapUtils.distanceInMeters(previousItem, currentPathItem.dLatLng) < 50)){
                                                nextItem = currentPathItem.dLatLng;
                                            }
                                        }else{
                                            // A gap of 2 m or more to the next item's start makes
                                            // that start the next anchor.
                                            nextItem = validCurrentPathItems.get(index + 1).sLatLng;
                                        }

                                    }else{
                                        // The last item anchors on its own end point.
                                        nextItem = currentPathItem.dLatLng;
                                    }


                                    JSONObject item = new JSONObject();
                                    // Each sent entry uses the item's start coordinates, whatever
                                    // anchor was chosen above.
                                    item.put("lat", currentPathItem.sLatLng.latitude);
                                    item.put("lng", currentPathItem.sLatLng.longitude);
                                    item.put("tm_stmp", currentPathItem.colTimestamp);
                                    item.put("acc", currentPathItem.colAccuracy);
                                    item.put("alt", currentPathItem.colAltitude);
                                    item.put("spd", currentPathItem.colSpeed);
                                    item.put("mock", currentPathItem.colIsMock);
                                    item.put("gps", currentPathItem.colIsHighAccuracy);
                                    item.put("net", currentPathItem.colInternetAvailable);
                                    item.put("bat_lvl", currentPathItem.colBatteryLevels);
                                    item.put("d_acc", 1);
                                    item.put("bearing", currentPathItem.colBearings);

                                    locationArray.put(item);

                                    previousItem = nextItem;

                                }

                            } catch(Exception e){
                                // A failing item is skipped and the rest of the loop continues.
                                e.printStackTrace();
                            }

                        }

                        Log.e(TAG, "Locations"+locationArray);

                        // Stored before the request is sent, so the watchdog measures from the
                        // moment the upload started.
                        setLastLocationUpdated(context, System.currentTimeMillis());

                        int safepass_distance_check = AppManager.getInstance().getFleetInfo().getSafepass_distance_check();
                        // A fleet value of 0 falls back to 100.
                        if(safepass_distance_check == 0){
                            safepass_distance_check = 100;
                        }
                        CommonParams commonParams = new CommonParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(context))
                                .add("location", locationArray)
                                .add("fleet_id", Dependencies.getFleetId(context))
                                .add("is_safepass_app", 1)
                                .add("safepass_distance_check", safepass_distance_check)
                                .build();

                        // The request runs asynchronously, so the flag stays set until one of the
                        // callbacks below clears it.
                        RestClient.getApiInterfaceForLocationUpdate(context).updateFleetLocation(commonParams.getMap())
                                .enqueue(new Callback<CommonResponse>() {
                            @Override
                            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                                try {
                                    // A null body throws here and is handled by the catch, which
                                    // reports the change without the error flag.
                                    int status = response.body().getStatus();
                                    if (status == Codes.StatusCode.ACTION_COMPLETE.getStatusCode()) {
                                        // Sync a success
                                        ArrayList<Long> ids = new ArrayList<>();
                                        for(CurrentPathItem cpi : validCurrentPathItems){
                                            ids.add(Long.valueOf(cpi.id));
                                        }
                                        // Acknowledged rows are excluded from later
                                        // getCurrentPathItemsToUpload results, assuming the query
                                        // filters on that column.
                                        DatabaseMM.getInstance(context).updateCurrentPathItemAcknowledgedForArray(ids, 1);
                                        changeTaskStatus(context, isPositive, reason, false);
                                    } else if (status == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode()) {
                                        // Invalid session, log the user out
                                        AppManager appManager = AppManager.getInstance();
                                        // An invalid token ends the session, and no task-status
                                        // change is sent in this branch.
                                        if (appManager != null) {
                                            Activity appActivity = appManager.getActivity();
                                            if (appActivity != null) {
                                                appManager.invalidateSession(appActivity, true);
                                            }
                                        }
                                    } else {
                                        // Upload failure
                                        logLocationAPIFail("status:" + status);
                                        // A non-success status reports the change with the error
                                        // flag set.
                                        changeTaskStatus(context, isPositive, reason, true);
                                    }

                                    // Runs after all three branches, so an invalid token also
                                    // frees the next upload.
                                    Prefs.with(context).save("hit_in_progress", false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    logLocationAPIFail("status:" + e.getMessage());
                                    changeTaskStatus(context, isPositive, reason, false);
                                    Prefs.with(context).save("hit_in_progress", false);
                                }
                            }

                            @Override
                            public void onFailure(Call<CommonResponse> call, Throwable t) {
                                // Network or conversion failure: the change is reported as an
                                // error and the flag is cleared.
                                changeTaskStatus(context, isPositive, reason, true);
                                logLocationAPIFail(t.toString());
                                Prefs.with(context).save("hit_in_progress", false);
                            }
                        });

                        logLocationSend(locationArray);

                    }else{
                        // With nothing to send the change goes ahead as success and the flag is
                        // cleared straight away.
                        changeTaskStatus(context, isPositive, reason, false);
                        Prefs.with(context).save("hit_in_progress", false);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    // Any exception before the request is enqueued, such as a database error, is
                    // reported as an error and frees the flag.
                    changeTaskStatus(context, isPositive, reason, true);
                    Prefs.with(context).save("hit_in_progress", false);
                }

            }).start();

        }catch (Exception e){
            // Starting the thread or reading prefs can fail here; clearing the flag keeps later
            // calls from waiting 80 s on the watchdog.
            Prefs.with(context).save("hit_in_progress", false);
            e.printStackTrace();
        } catch (OutOfMemoryError e){
            Prefs.with(context).save("hit_in_progress", false);
            e.fillInStackTrace();
        }
    }

    private static void setLastLocationUpdated(Context context, long last_location_update_timestamp){
        Prefs.with(context).save("last_location_update_timestamp", last_location_update_timestamp);
    }

    public static long getLastLocationUpdated(Context context){
        return Prefs.with(context).getLong("last_location_update_timestamp", 0);
    }

    /**
     * Only these two activity types get a callback; any other context passes silently. The call is
     * posted to the UI thread because it is reached from the worker thread and from the network
     * callbacks.
     */
    private static void changeTaskStatus(Context context, boolean isPositive, String reason, boolean isError){
        if(context instanceof TaskDetailsActivity){
            TaskDetailsActivity taskDetailsActivity = (TaskDetailsActivity) context;

            taskDetailsActivity.runOnUiThread(() -> {
                taskDetailsActivity.performChangeTaskStatus(isPositive, reason, isError);
            });
        }else if(context instanceof TaxiActivity){
            TaxiActivity taxiActivity = (TaxiActivity) context;

            taxiActivity.runOnUiThread(() -> {
                taxiActivity.performChangeTaskStatus(isPositive, reason, isError);
            });
        }
    }

    private static void logLocationAPIFail(String val){
    }

    private static void logLocationSend(JSONArray arr){
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Runs for every intent, before the action filter.
        logBattery(context);

        // Only the upload-path action starts an upload, always with isPositive false and no
        // reason.
        if (!"com.mapmeter.UPLOAD_PATH".equals(intent.getAction())) {
            return;
        }

        retrievePaths(context, false, null);
    }

    private void logBattery(Context context){
    }
}
