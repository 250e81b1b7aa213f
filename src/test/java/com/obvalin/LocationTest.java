/*
 * Tests location recording and path upload against a stub server: the metering service turning
 * location fixes into stored path stretches, the upload receiver sending unsent points and
 * clearing them, logout on an invalid token, release of a stuck upload flag, status changes that
 * wait for the path upload, restarts after boot and by a worker, and the map distance, polyline
 * and address helpers. Shared state lives in Prefs, the metering database and WorkManager, and the
 * tests wait on the stub server's log and stored values.
 */
package com.obvalin;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.jungle.safepas.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.TaxiActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.metering.DatabaseMM;
import com.obvalin.metering.MeteringService;
import com.obvalin.metering.PathUploadReceiver;
import com.obvalin.metering.datastructure.CurrentPathItem;
import com.obvalin.metering.utils.MapUtils;
import com.obvalin.model.LoginData;
import com.obvalin.model.Task;
import com.obvalin.receiver.BootCompletedReceiver;
import com.obvalin.receiver.LocationRestartWorker;
import com.obvalin.utility.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import stubserver.StubServer;

import static com.obvalin.VideoCallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Map configuration for the saved login data's fleet info, so the map helpers have a key and a
     * map type to use.
     */
    private static final String MAP = "\"map\":{\"google_key\":\"local\"},\"map_config\":{\"type\":2,"
            + "\"jungle_map\":{\"skip_cache\":0},\"google_map\":{\"api_key\":\"local\"}}";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start(app);
        // Every test starts logged in, with a token and login data that carry the map settings.
        Dependencies.saveAccessToken(app, "agent-token");
        Dependencies.saveLoginData(app, new Gson().fromJson("{\"fleet_info\":[{" + MAP + "}]}", LoginData.class));
    }

    @Test
    public void locationUpdatesBecomePathItemsAndAskForAnUpload() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Dependencies.saveAccessToken(app, "");
        Robolectric.buildService(MeteringService.class).create().startCommand(0, 1);
        // Each fix advances the looper five seconds; three fixes give two stretches, first to
        // second and second to third.
        fix(18.5204, 73.8567, 3.5f);
        Location second = fix(18.5210, 73.8575, 4.5f);
        fix(18.5230, 73.8590, 5.5f);
        List<CurrentPathItem> items = DatabaseMM.getInstance(app).getCurrentPathItemsToUpload();
        assertEquals(2, items.size());
        assertEquals(18.5210, items.get(1).sLatLng.latitude, 1e-9);
        assertEquals(18.5230, items.get(1).dLatLng.latitude, 1e-9);
        // A stretch carries the readings of its start, the point that the upload sends.
        assertEquals(second.getTime(), items.get(1).colTimestamp);
        assertEquals(4.5f, items.get(1).colAccuracy, 0);
        // fix sets the bearing to ten times the accuracy, so 45 comes from the second fix's 4.5
        // and shows that the stretch took its start's readings.
        assertEquals(45f, items.get(1).colBearings, 0);
        assertEquals("com.mapmeter.UPLOAD_PATH", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The upload it asks for ends here, not in the next test.
        await(() -> !Prefs.with(app).getBoolean("hit_in_progress", true));
    }

    @Test
    public void unsentPointsAreUploadedAndAcknowledgedLeavingRoutePointsOut() throws Exception {
        Dependencies.saveFleetId(app, "7");
        // googlePath 0 marks a recorded stretch and 1 a route point.
        store(0, 18.5204, 73.8567, 18.5210, 73.8575);
        store(1, 18.5210, 73.8575, 18.5300, 73.8600);
        store(0, 18.5300, 73.8600, 18.5310, 73.8610);
        new PathUploadReceiver().onReceive(app, new Intent("com.mapmeter.UPLOAD_PATH"));
        await(() -> DatabaseMM.getInstance(app).getCurrentPathItemsToUpload().isEmpty());
        // Two points reach fleet 7, and the second is the third stretch's start, 18.5300, so each
        // point sent is a stretch's start and the route stretch is skipped.
        assertEquals(2, server.fleetPoints("7").size());
        assertEquals(18.5300, server.fleetPoints("7").get(1).get("lat").getAsDouble(), 1e-9);
        assertFalse(Prefs.with(app).getBoolean("hit_in_progress", true));
    }

    @Test
    public void invalidTokenLogsOut() throws Exception {
        Dependencies.saveAccessToken(app, "stale-token");
        Dependencies.saveFleetId(app, "8");
        store(0, 18.5204, 73.8567, 18.5210, 73.8575);
        // An open screen shows the logout: it finishes once the token is refused.
        Activity front = Robolectric.buildActivity(TaskDetailsActivity.class, taskIntent(TaskDetailsActivity.class)).setup().get();
        new PathUploadReceiver().onReceive(app, new Intent("com.mapmeter.UPLOAD_PATH"));
        await(front::isFinishing);
        // Logout sets the token to "" and clears the login data, and the unsent stretch stays in
        // the database.
        assertEquals("", Dependencies.getAccessToken(app));
        assertNull(Dependencies.getLoginData(app));
        assertEquals(1, DatabaseMM.getInstance(app).getCurrentPathItemsToUpload().size());
    }

    @Test
    public void uploadStuckForOver80SecondsIsReleased() {
        Prefs.with(app).save("hit_in_progress", true);
        // Ten seconds since the last update is too soon, so the in-progress flag stays set.
        Prefs.with(app).save("last_location_update_timestamp", System.currentTimeMillis() - 10_000);
        PathUploadReceiver.retrievePaths(app, false, null);
        assertTrue(Prefs.with(app).getBoolean("hit_in_progress", false));

        // At 81 seconds the flag is cleared, so another upload can start.
        Prefs.with(app).save("last_location_update_timestamp", System.currentTimeMillis() - 81_000);
        PathUploadReceiver.retrievePaths(app, false, null);
        assertFalse(Prefs.with(app).getBoolean("hit_in_progress", true));
    }

    @Test
    public void taskStatusChangesAfterThePathIsSent() throws Exception {
        Dependencies.saveFleetId(app, "9");
        store(0, 18.5204, 73.8567, 18.5210, 73.8575);
        Activity task = Robolectric.buildActivity(TaskDetailsActivity.class, taskIntent(TaskDetailsActivity.class)).setup().get();
        // The positive button moves job 102 to status 2.
        task.findViewById(R.id.btnPositive).performClick();
        await(() -> "2".equals(server.jobStatus("102")));
        List<String> log = server.log();
        // The path upload is the request before the last one, so it goes out before the status
        // change.
        assertTrue(log.get(log.size() - 2).startsWith("POST /update_fleet_location"));

        // A ride fails the same way, with the reason asked for first.
        Activity ride = Robolectric.buildActivity(TaxiActivity.class, taskIntent(TaxiActivity.class)).setup().get();
        ride.findViewById(R.id.btnNegative).performClick();
        // The latest dialog asks for the reason; its view is an EditText that is filled before
        // confirming.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Customer absent");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "3".equals(server.jobStatus("102")));

        // Points that the server refuses, here for want of a fleet id, don't hold the change up.
        Dependencies.saveFleetId(app, "");
        store(0, 18.5210, 73.8575, 18.5300, 73.8600);
        Robolectric.buildActivity(TaskDetailsActivity.class, taskIntent(TaskDetailsActivity.class)).setup().get()
                .findViewById(R.id.btnPositive).performClick();
        await(() -> "2".equals(server.jobStatus("102")));
    }

    @Test
    public void bootRestartsRecordingOnlyWithASavedToken() throws Exception {
        initWorkManager();
        // A token of a single space counts as none, so boot starts nothing.
        Dependencies.saveAccessToken(app, " ");
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        Dependencies.saveAccessToken(app, "agent-token");
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MeteringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        await(() -> {
            try {
                // Boot also enqueues unique work named location_restart, which must still be
                // pending or running.
                List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("location_restart").get();
                return !work.isEmpty() && !work.get(0).getState().isFinished();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void workerRestartsTheServiceOnlyWhenItIsStopped() throws Exception {
        initWorkManager();
        runWorker();
        assertEquals(MeteringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MeteringService.class);
        // Listing the service among the running services makes the worker see it as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        runWorker();
        // getNextStartedService already took the earlier start off the queue, so null here means
        // the second run started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void mapHelpers() {
        LatLng a = new LatLng(18.5204, 73.8567);
        LatLng b = new LatLng(18.5304, 73.8567);
        double meters = MapUtils.distanceInMeters(a, b);
        // 0.01° of latitude is about 1106 m, checked to within 5 m.
        assertEquals(1106, meters, 5);
        assertEquals(meters / 1000, MapUtils.distanceInKM(a, b), 1e-9);
        // Kilometres are metres over 1000, and miles are kilometres times 0.621371.
        assertEquals(meters / 1000 * 0.621371, MapUtils.distanceInMiles(a, b), 1e-9);
        // A null end point gives 0 rather than an exception.
        assertEquals(0, MapUtils.distanceInMeters(a, (LatLng) null), 0);

        List<LatLng> path = MapUtils.decodeDirectionsPolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        // The encoded line yields three points, and one coordinate of each is checked.
        assertEquals(3, path.size());
        assertEquals(38.5, path.get(0).latitude, 1e-9);
        assertEquals(-120.95, path.get(1).longitude, 1e-9);
        assertEquals(43.252, path.get(2).latitude, 1e-9);

        // With map settings present, the stub server's address comes back; once the fleet info has
        // no map settings, the helper returns "".
        assertEquals("7 River Lane, Port Town", MapUtils.getGAPIAddress(app, new LatLng(18.5360, 73.8930)));
        Dependencies.saveLoginData(app, new Gson().fromJson("{\"fleet_info\":[{}]}", LoginData.class));
        assertEquals("", MapUtils.getGAPIAddress(app, new LatLng(18.5360, 73.8930)));
    }

    private Intent taskIntent(Class<? extends Activity> screen) {
        // Job 102 with status 1 and no custom fields, added as an extra keyed by Task's class
        // name.
        Task task = new Gson().fromJson("{\"job_id\":\"102\",\"job_status\":1,\"fields\":{\"custom_field\":[]}}", Task.class);
        return new Intent(app, screen).putExtra(Task.class.getName(), task);
    }

    private void store(int googlePath, double sLat, double sLng, double dLat, double dLng) {
        CurrentPathItem item = new CurrentPathItem();
        item.googlePath = googlePath;
        item.sLatLng = new LatLng(sLat, sLng);
        item.dLatLng = new LatLng(dLat, dLng);
        DatabaseMM.getInstance(app).insertCurrentPathItem(item);
    }

    private Location fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        // The bearing is derived from the accuracy so that each fix's readings can be told apart
        // later.
        location.setBearing(accuracy * 10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Five seconds of main looper time after each fix lets the service handle it and spaces
        // the fixes apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return location;
    }

    private void runWorker() throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LocationRestartWorker.class).build();
        WorkManager.getInstance(app).enqueue(request);
        await(() -> {
            try {
                // Waits for SUCCEEDED, so the worker's effect is complete before the caller checks
                // it.
                return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * What Android's start-up provider does for WorkManager, for this test's new application,
     * with work run on one background thread.
     */
    private void initWorkManager() throws ReflectiveOperationException {
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            // Clearing both static instances lets initialize run again for each test's new
            // application, since WorkManager refuses a second initialization.
            field.set(null, null);
        }
        Executor background = Executors.newSingleThreadExecutor();
        // Both executors share one thread, so work runs off the main looper and needs await rather
        // than idling.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(background).setTaskExecutor(background).build());
    }
}
