package com.obvalin;

import android.support.v4.content.LocalBroadcastManager;

import com.obvalin.metering.DatabaseMM;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseApplication;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app as the tests run it: Robolectric creates a new application for every test in one
 * process, so what the app keeps for its whole process (Picasso's singleton, the REST client's
 * instances, the path database and the local broadcast manager, which hold the application) is let
 * go first, as a new process would. Like the
 * launcher, it tells libraries that look at the VM's name (Retrofit, to post its callbacks to the
 * main thread) that they run on Android.
 */
public class TestApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // The fields are cleared before super.onCreate, so the app's start builds fresh instances
        // and does not reuse ones bound to the previous test's application.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            clear(Picasso.class, "singleton");
            for (String name : new String[]{"retrofitApi", "retrofitTestApi", "retrofitLocation", "retrofitJungleApi"}) {
                clear(RestClient.class, name);
            }
            clear(DatabaseMM.class, "instance");
            clear(LocalBroadcastManager.class, "mInstance");
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field stops the run here, so stale instances cannot quietly
            // pass from one test to the next.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Nulls a static field. The name must be declared on the type itself, because getDeclaredField
     * does not look at superclasses.
     */
    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
