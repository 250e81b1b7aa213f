/*
 * Wraps a platform alert dialog that is built once from a fluent Builder: callers set the message
 * and click listener, call build, then show. The dialog cannot be cancelled by the back key or an
 * outside touch, so the OK button is the only way to close it, and the listener receives that
 * click.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A message with an OK button that hands the click to the listener.
 */
public class AlertDialog {
    private final android.app.AlertDialog dialog;

    private AlertDialog(Builder builder) {
        dialog = new android.app.AlertDialog.Builder(builder.activity)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, builder.listener)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        private String message;
        /**
         * Stays null if listener is never called; the OK button then just closes the dialog.
         */
        private DialogInterface.OnClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder listener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog(this);
        }
    }
}
