/*
 * Receives a broadcast and, without checking the intent's action, restarts the location update
 * service through AppManager, but only when a stored access token exists.
 */
package com.obvalin.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Dependencies
import com.obvalin.utility.Log

class BootCompletedReceiver : BroadcastReceiver() {

    internal val TAG = BootCompletedReceiver::class.java.name

    override fun onReceive(context: Context, intent: Intent) {


        Log.w(TAG, "====starting service...")
        try {
            val accessToken = Dependencies.getAccessToken(context)
            // A blank or whitespace-only token skips the restart.
            if (accessToken.trim().isNotEmpty()) {
                Log.w(TAG, "==== service started")
                AppManager.getInstance().restartLocationUpdateService(context)
            }

        } catch (e: Exception) {
            // Any exception from the token lookup or the restart is printed, not rethrown.
            e.printStackTrace()
        }

    }

}
