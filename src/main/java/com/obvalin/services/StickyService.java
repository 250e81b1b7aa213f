/*
 * Stores an app-cycle value of 0 through LogUtils when the user removes the task, then stops
 * itself. It allows no binding and is not restarted after being killed.
 */
package com.obvalin.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.obvalin.utility.Log;
import com.obvalin.utility.LogUtils;

public class StickyService extends Service {
    private final String TAG = StickyService.class.getName();

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtils.saveAppCycle(0);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind");
        return null;
    }
}
