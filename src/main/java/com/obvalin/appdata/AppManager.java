package com.obvalin.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.obvalin.BuildConfig;
import com.obvalin.R;
import com.obvalin.listener.AWSUploadListener;
import com.obvalin.metering.MeteringService;
import com.obvalin.model.FleetInfo;
import com.obvalin.receiver.LocationRestartWorker;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.structure.BaseApplication;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * App-wide helpers over the session, permissions and settings.
 */
public class AppManager {
    /**
     * Created eagerly, so every caller shares the same instance and the same screen reference.
     */
    private static final AppManager instance = new AppManager();
    private static final String LOCATION_RESTART_WORK = "location_restart";
    /**
     * A weak reference, so the stored screen can still be garbage-collected; it starts empty, so
     * getActivity returns null until a screen is set.
     */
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
        // Both must hold: the request failed for want of a network, and the device is offline now.
        return statusCode == ResponseResolver.NETWORK_FAILURE && isCachingRequired(context);
    }

    /**
     * Starts location recording, and keeps the worker that restarts it enqueued.
     */
    public void restartLocationUpdateService(Context context) {
        context.startService(new Intent(context, MeteringService.class));
        // KEEP leaves an already enqueued schedule alone, so calling this again does not reset the
        // timer. 15 minutes is WorkManager's shortest periodic interval.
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
        // The token is cleared before the login data, both before the screens close.
        Dependencies.saveAccessToken(activity, "");
        Dependencies.saveLoginData(activity, null);
        if (isExpired) {
            Toast.makeText(activity, R.string.session_expired, Toast.LENGTH_LONG).show();
        }
        // Closes this screen and the ones below it in the same task.
        activity.finishAffinity();
    }

    /**
     * A change can always go ahead: it is sent when the device is online and kept for later when
     * it is not.
     */
    public boolean isNetworkOrCacheEnable(Context context) {
        return true;
    }

    /**
     * Events are written to the log.
     */
    public void logFirebaseEvent(String event) {
        Log.i("Event", event);
    }

    /**
     * True when all the permissions are granted; else asks for them and gives false, first showing
     * the rationale, if one is given, when Android says the user should see it.
     */
    public boolean askUserToGrantPermission(Activity activity, String[] permissions, String rationale, int requestCode) {
        boolean granted = true;
        boolean explain = false;
        for (String permission : permissions) {
            // Granted only if every permission is; the rationale is shown if any one permission
            // calls for it.
            granted &= isPermissionGranted(activity, permission);
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (!granted) {
            if (explain && rationale != null) {
                Utils.snackBar(activity, rationale);
            }
            // All permissions are requested together; the answer reaches the activity's
            // onRequestPermissionsResult under requestCode.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return granted;
    }

    /**
     * Puts the file into the file store, as an object PUT to <store>/<bucket>/<folder>/<file name>,
     * and hands its URL, or the error, to the listener on the main thread.
     */
    public void updateImage(Activity activity, String filePath, String folder, AWSUploadListener listener) {
        File file = new File(filePath);
        // The parts are joined as they are, so the store URL must end with '/': store "S/", bucket
        // "B", folder "audio" and file "x.mp3" give "S/B/audio/x.mp3".
        String url = Config.getFileStoreUrl() + BuildConfig.S3_BUCKET + "/" + folder + "/" + file.getName();
        // The content type is always audio/mpeg, whatever the file holds.
        Request request = new Request.Builder().url(url).put(RequestBody.create(MediaType.parse("audio/mpeg"), file)).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on its own thread, so the listener is reached through the UI
                // thread.
                activity.runOnUiThread(() -> listener.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status and message are read before close, which releases the connection; the
                // response is not used after that.
                boolean stored = response.isSuccessful();
                String message = response.message();
                response.close();
                activity.runOnUiThread(() -> {
                    if (stored) listener.onUploaded(url);
                    else listener.onError(message);
                });
            }
        });
    }

    public FleetInfo getFleetInfo(Context context) {
        return Dependencies.getFleetInfo(context);
    }

    public FleetInfo getFleetInfo() {
        return getFleetInfo(BaseApplication.get());
    }
}
