/*
 * Drives the OptimizationChecker singleton inside a Robolectric activity. The battery check first
 * reports no exemption, then reports one after the shadow PowerManager marks the package as
 * ignoring optimizations. The test then checks the two settings intents: the exemption request
 * dialog, started with request code 555 and a package data URI, and the general optimization
 * settings screen.
 */
package com.obvalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.obvalin.utility.OptimizationChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptimizationCheckerTest {

    @Test
    public void reportsTheExemptionAndOpensBothSettingsScreens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow PowerManager starts with no exemption, so false here shows that the answer
        // comes from the power service.
        assertFalse(OptimizationChecker.INSTANCE.isIgnoreBatteryEnabled(activity));
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations("com.jungle.safepas", true);
        assertTrue(OptimizationChecker.INSTANCE.isIgnoreBatteryEnabled(activity));

        OptimizationChecker.INSTANCE.showBatteryDialog(activity);
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, dialog.intent.getAction());
        assertEquals("package:com.jungle.safepas", dialog.intent.getDataString());
        assertEquals(555, dialog.requestCode);

        OptimizationChecker.INSTANCE.showBatteryOptimizationScreen(activity);
        // getNextStartedActivityForResult removes the intent it returns from the shadow's queue,
        // so this returns the settings-screen intent and not the dialog intent read earlier.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, screen.getAction());
    }
}
