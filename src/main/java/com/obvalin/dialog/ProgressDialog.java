/*
 * Keeps at most one spinner through a shared static field: show closes any earlier spinner before
 * creating a new one that cannot be cancelled, and dismiss clears the field so a repeat call does
 * nothing.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * One app-wide progress spinner.
 */
public class ProgressDialog {
    private static Dialog dialog;

    public static void show(Activity activity) {
        dismiss();
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
