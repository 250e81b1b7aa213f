/*
 * Starts StickyService with app_cycle set to 1 in Prefs and removes its task. It then checks that
 * the service stored app_cycle as 0 and stopped itself.
 */
package com.obvalin;

import android.content.Intent;

import com.obvalin.services.StickyService;
import com.obvalin.utility.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickyServiceTest {

    @Test
    public void removingTheTaskRecordsAppCycleZero() {
        Prefs.with(RuntimeEnvironment.getApplication()).save("app_cycle", 1);
        // The service is created and started once, as the system would start it, before its task
        // is removed.
        StickyService service = Robolectric.buildService(StickyService.class).create().startCommand(0, 1).get();

        service.onTaskRemoved(new Intent());

        // The default of -1 tells a missing key apart from a stored zero.
        assertEquals(0, Prefs.with(RuntimeEnvironment.getApplication()).getInt("app_cycle", -1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
