/*
 * Hides the soft keyboard for the search activity's text field when run, using the activity given
 * at construction.
 */
package com.obvalin.utility.placeapi;

import com.obvalin.utility.Utils;

class HideKeyboardRunnable implements Runnable {
    final PlaceSearchActivity searchActivity;

    HideKeyboardRunnable(final PlaceSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public void run() {
        Utils.hideSoftKeyboard(searchActivity, searchActivity.etSearch);
    }
}
