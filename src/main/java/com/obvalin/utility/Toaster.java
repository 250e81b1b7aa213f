/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.obvalin.utility;

import android.widget.Toast;

import com.obvalin.structure.BaseApplication;

public class Toaster {

    public static void info(String message) {
        Toast.makeText(BaseApplication.get(), message, Toast.LENGTH_SHORT).show();
    }
}
