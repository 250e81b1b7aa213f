package com.obvalin.structure;

import android.app.Activity;

import com.obvalin.appdata.AppManager;

/**
 * Base class of the app's screens; tells AppManager which one is in front.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume() so the screen is fully resumed when others see it.
        AppManager.getInstance().setActivity(this);
    }

    @Override
    protected void onPause() {
        // Cleared in onPause; the next screen's onResume comes after it, so its own registration
        // is not overwritten.
        AppManager.getInstance().setActivity(null);
        super.onPause();
    }
}
