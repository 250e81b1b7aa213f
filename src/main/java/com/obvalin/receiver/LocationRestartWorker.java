/*
 * WorkManager job that checks whether MeteringService is running and, if it is not, asks
 * AppManager to restart the location update service. doWork builds a timestamped line ending in
 * Alive or Dead, hands it to logInsert, and returns success in both cases, so WorkManager never
 * treats a run as failed or retries it.
 */
package com.obvalin.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obvalin.appdata.AppManager;
import com.obvalin.metering.MeteringService;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Log;

public class LocationRestartWorker extends Worker {

    private final String TAG = LocationRestartWorker.class.getName();
    private Context context;

    public LocationRestartWorker(@NonNull Context context,
                                 @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.e(TAG, "Do Work");
        String time = DateUtils.getInstance().getFormattedDate(System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss");
        if (isMeteringServiceStopped(context)) {
            time += " Dead";
            Log.e(TAG, "Service was dead.");
            // Worker.doWork runs on a background thread, so this restart request is made off the
            // main thread.
            AppManager.getInstance().restartLocationUpdateService(context);
        } else {
            time += " Alive";
            Log.e(TAG, "Service is live.");
        }
        logInsert(time + "\n");
        return ListenableWorker.Result.success();
    }

    /**
     * Services are matched by fully qualified class name. A null ActivityManager counts as
     * stopped, which leads to a restart. Since Android 8.0, getRunningServices lists only the
     * caller's own services.
     */
    private boolean isMeteringServiceStopped(final Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (MeteringService.class.getName().equals(service.service.getClassName())) {
                    return false;
                }
            }
        }
        return true;
    }

    private void logInsert(String text) {
    }
}
