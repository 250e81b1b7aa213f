package com.obvalin.utility;

import com.obvalin.structure.BaseApplication;

public class LogUtils {

    /**
     * Records the app's cycle state in the preferences.
     */
    public static void saveAppCycle(int appCycle) {
        // Saved as an int, so read it back with getInt.
        Prefs.with(BaseApplication.get()).save("app_cycle", appCycle);
    }
}
