/*
 * Receives whether the camera and microphone that OpenTokPermission asks for were granted.
 */
package com.obvalin.utility.opentok;

public interface OpenTokPermissionCallback {

    void onPermissionGranted();

    void onPermissionDenied(int requestCode, String[] perms);
}
