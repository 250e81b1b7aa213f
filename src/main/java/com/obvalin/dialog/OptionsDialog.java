/*
 * Builds a yes/no platform alert dialog from a fluent Builder and routes each button to the
 * matching Listener method. The message is a string resource id, not text. Both callbacks pass
 * dialog id 0 and a null bundle, so a listener shared by several dialogs cannot tell them apart
 * from these arguments.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A question with a yes and a no, each handed to the listener.
 */
public class OptionsDialog {
    private final AlertDialog dialog;

    public interface Listener {
        void performPositiveAction(int dialogId, android.os.Bundle bundle);

        void performNegativeAction(int dialogId, android.os.Bundle bundle);
    }

    private OptionsDialog(Builder builder) {
        // The lambdas read builder.listener only when a button is pressed, so a listener set on
        // the builder after build still takes effect, but one must be set before either button is
        // tapped.
        dialog = new AlertDialog.Builder(builder.activity)
                .setMessage(builder.message)
                .setPositiveButton(android.R.string.yes, (d, which) -> builder.listener.performPositiveAction(0, null))
                .setNegativeButton(android.R.string.no, (d, which) -> builder.listener.performNegativeAction(0, null))
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        private int message;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(int message) {
            this.message = message;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public OptionsDialog build() {
            return new OptionsDialog(this);
        }
    }
}
