/*
 * Shows the soft keyboard for the search field of the activity held by the given
 * SearchFocusHandler when run.
 */
package com.obvalin.utility.placeapi;

import com.obvalin.utility.Utils;

class ShowKeyboardRunnable implements Runnable {
    final SearchFocusHandler handler;

    ShowKeyboardRunnable(final SearchFocusHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Utils.showSoftKeyboard(handler.activity, handler.activity.etSearch);
    }
}
