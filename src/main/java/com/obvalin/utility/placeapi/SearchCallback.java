/*
 * Applies an autocomplete response for one keyword to the search activity, hiding its list
 * container first in every case. Statuses are compared ignoring case. OK with predictions
 * refreshes the list, ZERO_RESULTS shows the no-results panel and clears the list, REQUEST_DENIED
 * shows a connectivity message, and any other status is shown as its raw text. A failed call hides
 * the list, shows the error message and clears the list.
 */
package com.obvalin.utility.placeapi;

import android.support.annotation.NonNull;
import android.view.View;

import com.obvalin.R;
import com.obvalin.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SearchCallback implements Callback<AutoComplete> {
    final PlaceSearchActivity activity;
    final String searchKeyword;

    SearchCallback(final PlaceSearchActivity activity, final String searchKeyword) {
        this.activity = activity;
        this.searchKeyword = searchKeyword;
    }

    @Override
    public void onResponse(@NonNull final Call<AutoComplete> call, @NonNull final Response<AutoComplete> response) {
        activity.llAddressListParent.setVisibility(View.INVISIBLE);
        try {
            if (response.body() != null) {
                final AutoComplete autoComplete = response.body();
                if (autoComplete.getStatus().equalsIgnoreCase("OK")) {
                    // An OK answer with null or empty predictions leaves the current list
                    // untouched.
                    if (autoComplete.getPredictions() != null && !autoComplete.getPredictions().isEmpty()) {
                        activity.onListRefreshed(autoComplete.getPredictions());
                    }
                } else if (autoComplete.getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                    activity.rvSearchList.setVisibility(View.GONE);
                    activity.llAddressListParent.setVisibility(View.GONE);
                    activity.rlNoSearchResult.setVisibility(View.VISIBLE);
                    // The keyword is appended, after a space, to the no_location_found string.
                    activity.tvNoSearchResults.setText(activity.getString(R.string.no_location_found) + " " + searchKeyword);
                    activity.onListRefreshed(null);
                } else if (autoComplete.getStatus().equalsIgnoreCase("REQUEST_DENIED")) {
                    Utils.snackBar(activity, activity.getString(R.string.internet_connectivity_issue_text));
                } else {
                    Utils.snackBar(activity, autoComplete.getStatus());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NonNull final Call<AutoComplete> call, @NonNull final Throwable t) {
        activity.llAddressListParent.setVisibility(View.INVISIBLE);
        activity.rvSearchList.setVisibility(View.GONE);
        Utils.snackBar(activity, t.getMessage());
        activity.onListRefreshed(null);
    }
}
