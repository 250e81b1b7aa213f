package com.obvalin.structure;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.obvalin.utility.Toaster;

import io.fabric.sdk.android.Fabric;
import io.paperdb.Paper;

/**
 * class: Base Application- base class for all other app coming at runtime,
 * implements LifeCycleObserver interface to observe the changes in lifecycle of the app.
 */
public class BaseApplication extends MultiDexApplication implements LifecycleObserver {
    /**
     * Set in onCreate, so get() returns null before the application is created.
     */
    public static BaseApplication baseContext;
    /**
     * Kept current by process lifecycle events: true after ON_START, false after ON_STOP.
     */
    public static boolean isForeground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);
        Fabric.with(this, new Crashlytics.Builder().disabled(false).build());
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        // Registers for process-wide lifecycle, so ON_START/ON_STOP fire for the app as a whole,
        // not per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        baseContext = this;
    }

    /**
     * method to be called when app is in foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        isForeground = true;
        Toaster.info("Foreground");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        isForeground = false;
        Toaster.info("Background");
    }

    public static BaseApplication get() {
        return baseContext;
    }
}
