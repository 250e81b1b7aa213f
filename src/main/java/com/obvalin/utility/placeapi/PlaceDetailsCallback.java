/*
 * Handles a place-details response for one chosen prediction and closes the search activity with
 * the place's location and an address string as its OK result. The activity's list container is
 * hidden first on both success and failure. A failed call clears the activity's list through
 * onListRefreshed and leaves the activity open. A status other than OK is shown as a snackbar.
 */
package com.obvalin.utility.placeapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.obvalin.model.subtask.Location;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PlaceDetailsCallback implements Callback<PlaceDetails> {
    final PlaceSearchActivity activity;
    final Predictions predictions;

    PlaceDetailsCallback(final PlaceSearchActivity activity, final Predictions predictions) {
        this.activity = activity;
        this.predictions = predictions;
    }

    @Override
    public void onResponse(@NonNull final Call<PlaceDetails> call, @NonNull final Response<PlaceDetails> response) {
        // Any exception below, such as from a missing result or geometry, is only printed, so the
        // activity stays open with the list hidden.
        activity.llAddressListParent.setVisibility(View.INVISIBLE);
        try {
            if (response.body() != null) {
                final PlaceDetails placeDetails = response.body();
                // The status must equal OK exactly, case included; a null body does nothing
                // further.
                if (placeDetails.getStatus().equals("OK")) {
                    final Location location = placeDetails.getResult().getGeometry().getLocation();
                    final Bundle bundle = new Bundle();
                    String address = predictions.getStructuredFormatting().getSecondaryText();
                    // The main text is prefixed unless the secondary text already contains it,
                    // e.g. Central Park and New York, NY give Central Park, New York, NY.
                    if (address != null && !address.isEmpty() &&
                            !address.contains(predictions.getStructuredFormatting().getMainText())) {
                        address = predictions.getStructuredFormatting().getMainText() + ", " + address;
                    }
                    bundle.putParcelable(Location.class.getName(), location);
                    bundle.putString("address", address);
                    final Intent intent = new Intent();
                    intent.putExtras(bundle);
                    activity.setResult(Activity.RESULT_OK, intent);
                    Transition.exit(activity);

                } else {
                    Utils.snackBar(activity, placeDetails.getStatus());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NonNull final Call<PlaceDetails> call, @NonNull final Throwable t) {
        activity.llAddressListParent.setVisibility(View.INVISIBLE);
        activity.onListRefreshed(null);
    }
}
