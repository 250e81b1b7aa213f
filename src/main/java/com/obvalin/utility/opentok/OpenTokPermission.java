package com.obvalin.utility.opentok;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.obvalin.appdata.AppManager;

/**
 * Asks for the camera and the microphone that a video call needs, and hands the answer to the
 * callback that is set.
 */
public class OpenTokPermission {
    /**
     * Results carrying any other request code are ignored by onRequestPermissionResult.
     */
    public static final int REQUEST_CODE = 124;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * There is one shared instance, so only one callback is held at a time and a later set
     * replaces it.
     */
    private static final OpenTokPermission instance = new OpenTokPermission();
    private OpenTokPermissionCallback permissionCallback;

    private OpenTokPermission() {
    }

    public static OpenTokPermission getInstance() {
        return instance;
    }

    public void setPermissionCallback(OpenTokPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * Asks for whichever of the two is not granted, with the rationale when Android says the user
     * should see one.
     */
    public void requestPermission(Activity activity, String rationale) {
        AppManager.getInstance().askUserToGrantPermission(activity, PERMISSIONS, rationale, REQUEST_CODE);
    }

    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // With no callback set, the result is dropped.
        if (requestCode != REQUEST_CODE || permissionCallback == null) return;
        // A single refused permission reports denial, with every permission that was asked.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionCallback.onPermissionDenied(requestCode, permissions);
                return;
            }
        }
        permissionCallback.onPermissionGranted();
    }
}
