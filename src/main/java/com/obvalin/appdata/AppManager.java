package com.obvalin.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.obvalin.BuildConfig;
import com.obvalin.R;
import com.obvalin.metering.MeteringService;
import com.obvalin.model.FleetInfo;
import com.obvalin.receiver.LocationRestartWorker;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.structure.BaseApplication;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * App-wide helpers over the session, permissions and settings.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private static final String LOCATION_RESTART_WORK = "location_restart";
    private WeakReference<Activity> activity = new WeakReference<>(null);

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The language chosen in the app, else the build's language.
     */
    public String getLanguage(Context context) {
        return Prefs.with(context).getString("language", BuildConfig.APPLICATION_LANGUAGE);
    }

    /**
     * Changes are kept on the device, to be sent later, while it has no network.
     */
    public boolean isCachingRequired(Context context) {
        return !NetworkUtils.isDeviceOnline(context);
    }

    /**
     * A request that failed for want of a network, on a device that has none, is kept for later.
     */
    public boolean isCachingRequired(Context context, int statusCode) {
        return statusCode == ResponseResolver.NETWORK_FAILURE && isCachingRequired(context);
    }

    /**
     * Starts location recording, and keeps the worker that restarts it enqueued.
     */
    public void restartLocationUpdateService(Context context) {
        context.startService(new Intent(context, MeteringService.class));
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(LOCATION_RESTART_WORK, ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(LocationRestartWorker.class, 15, TimeUnit.MINUTES).build());
    }

    /**
     * The screen in front, if any.
     */
    public Activity getActivity() {
        return activity.get();
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Forgets the saved session and closes the app's screens; a session the server ended is said
     * so.
     */
    public void invalidateSession(Activity activity, boolean isExpired) {
        Dependencies.saveAccessToken(activity, "");
        Prefs.with(activity).save("login_data", null);
        if (isExpired) {
            Toast.makeText(activity, R.string.session_expired, Toast.LENGTH_LONG).show();
        }
        activity.finishAffinity();
    }

    public FleetInfo getFleetInfo(Context context) {
        return Dependencies.getFleetInfo(context);
    }

    public FleetInfo getFleetInfo() {
        return getFleetInfo(BaseApplication.get());
    }
}
