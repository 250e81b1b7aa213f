/*
 * Checks app start-up under Robolectric: the application instance, a Paper storage round trip, and
 * the foreground flag and toasts that follow the process lifecycle as screens start and stop.
 */
package com.obvalin;

import android.app.Activity;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;

import com.obvalin.structure.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.paperdb.Paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartSetsUpStorageAndFollowsTheProcessLifecycle() {
        assertSame(BaseApplication.get(), org.robolectric.RuntimeEnvironment.getApplication());
        Paper.book().write("agent", "A. Field");
        assertEquals("A. Field", Paper.book().read("agent"));

        // Setting up this provider starts process lifecycle tracking, without which no foreground
        // or background event reaches the application.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(BaseApplication.isForeground);
        assertEquals("Foreground", ShadowToast.getTextOfLatestToast());

        // A second screen coming and going leaves the app in front.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        second.pause().stop().destroy();
        assertTrue(BaseApplication.isForeground);

        // With the second screen gone, stopping the first leaves no started screen, so the app
        // moves to the background.
        first.pause().stop();
        assertFalse(BaseApplication.isForeground);
        assertEquals("Background", ShadowToast.getTextOfLatestToast());
    }
}
