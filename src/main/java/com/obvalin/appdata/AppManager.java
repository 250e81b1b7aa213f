package com.obvalin.appdata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.obvalin.BuildConfig;
import com.obvalin.model.FleetInfo;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.structure.BaseApplication;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;

/**
 * App-wide helpers over the session, permissions and settings.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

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

    public FleetInfo getFleetInfo(Context context) {
        return Dependencies.getFleetInfo(context);
    }

    public FleetInfo getFleetInfo() {
        return getFleetInfo(BaseApplication.get());
    }
}
