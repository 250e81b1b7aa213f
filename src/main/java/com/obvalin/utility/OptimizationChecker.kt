/*
 * Checks and requests this app's exemption from Android battery optimizations. PowerManager
 * answers the check, and the two show methods open system settings screens with request code 555,
 * so the caller's result handler can re-check afterwards. Below Marshmallow every method does
 * nothing or returns false.
 */
package com.obvalin.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

import com.obvalin.R

object OptimizationChecker {
    fun isIgnoreBatteryEnabled(context: Context): Boolean {
        if (Utils.isMarshmallowOrAbove()) {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val name = context.packageName
            return powerManager.isIgnoringBatteryOptimizations(name)
        } else {
            // Older devices are reported as not exempt.
            return false
        }
    }

    fun showBatteryDialog(activity: Activity) {
        if (Utils.isMarshmallowOrAbove()) {
            try {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                // The package URI makes the dialog ask about this app specifically.
                intent.data = Uri.parse("package:" + activity.packageName)
                activity.startActivityForResult(intent, 555)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun showBatteryOptimizationScreen(context: Activity) {
        if (Utils.isMarshmallowOrAbove()) {
            try {
                val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                // Reuses 555, so results from both screens share one request code.
                context.startActivityForResult(intent, 555)
                context.overridePendingTransition(R.anim.right_in_fast, R.anim.left_out)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
