/*
 * Closes a screen with a slide animation.
 */
package com.obvalin.utility;

import android.app.Activity;

public class Transition {

    /**
     * Closes the screen, sliding it out.
     */
    public static void exit(Activity activity) {
        activity.finish();
        // Comes right after finish so that it replaces this close's default animation.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
