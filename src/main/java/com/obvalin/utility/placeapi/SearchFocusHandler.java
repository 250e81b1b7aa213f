package com.obvalin.utility.placeapi;

import android.os.Handler;

/**
 * Posts keyboard work for the search screen, which it holds.
 */
class SearchFocusHandler extends Handler {
    /**
     * The screen stays reachable for as long as this handler or a message posted to it lives.
     */
    final PlaceSearchActivity activity;

    /**
     * Built without a Looper argument, so it must be made on a thread that has one, such as the
     * main thread.
     */
    SearchFocusHandler(final PlaceSearchActivity activity) {
        this.activity = activity;
    }
}
