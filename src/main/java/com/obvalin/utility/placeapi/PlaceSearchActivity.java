/*
 * Lets the user type a place query, lists autocomplete predictions from the maps API, and finishes
 * with the picked place's Location and address as the activity result. afterTextChanged debounces
 * typing through one shared runnable, which records the query in lastSearch before onSearchUpdate
 * sends it. Responses for any other query are dropped. Picking a prediction with a place id first
 * fetches details to fill in its coordinates; otherwise it is returned directly, and both paths
 * end in onSearchPicked. onListRefreshed is where the adapter's data is swapped, and a null list
 * there also resets lastSearch so the same text can be searched again.
 */
package com.obvalin.utility.placeapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.jungleworks.MapConfig;
import com.obvalin.model.subtask.Location;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Map;

public class PlaceSearchActivity extends BaseActivity implements PlaceSearchAdapter.OnItemListener, TextWatcher, View.OnClickListener {

    /**
     * Package-private, like the other non-private views here, because the runnables and callbacks
     * in this package read or change them directly.
     */
    AppCompatEditText etSearch;
    private AppCompatImageButton ivDelete;
    private PlaceSearchAdapter placeSearchAdapter;
    /**
     * Replaced wholesale by onListRefreshed and may hold null after a clear.
     */
    private ArrayList<Predictions> predictionList;
    RecyclerView rvSearchList;
    private Handler searchHandler;
    /**
     * Kept as one instance so afterTextChanged can cancel a pending search with removeCallbacks
     * before scheduling a new one.
     */
    private Runnable searchRunnable;
    RelativeLayout rlNoSearchResult;
    TextView tvNoSearchResults;
    private View vLogoSeparator;
    /**
     * Text of the last search actually sent, empty once the list is cleared; afterTextChanged
     * compares against it so an unchanged query is not sent again.
     */
    private	String lastSearch = "";
    LinearLayout llAddressListParent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_search);
        initViews();
    }


    /**
     * Shown while a search or details request is in flight and hidden again when it ends.
     */
    private LinearLayout llSearch;

    private void initViews() {
        predictionList = new ArrayList<>();
        rvSearchList = findViewById(R.id.rvSearchList);
        etSearch = findViewById(R.id.etSearch);
        ivDelete = findViewById(R.id.ivDelete);
        llSearch = findViewById(R.id.llSearch);
        rlNoSearchResult = findViewById(R.id.rlNoSearchResult);
        tvNoSearchResults = findViewById(R.id.tvNoSearchResults);
        vLogoSeparator = findViewById(R.id.vLogoSeperator);
        llAddressListParent = findViewById(R.id.llAddressListParent);
        // Starts with the list shown but empty, the no-results panel and separator gone, and
        // llSearch hidden until a request runs.
        vLogoSeparator.setVisibility(View.GONE);
        rvSearchList.setVisibility(View.VISIBLE);
        rlNoSearchResult.setVisibility(View.GONE);
        llSearch.setVisibility(View.INVISIBLE);
        etSearch.addTextChangedListener(this);
        Utils.setOnClickListener(this, ivDelete, findViewById(com.jungle.safepas.R.id.llBack));
        placeSearchAdapter = new PlaceSearchAdapter(this, predictionList);
        rvSearchList.setLayoutManager(new LinearLayoutManager(this));
        rvSearchList.setAdapter(placeSearchAdapter);
        // Reads the field's text when it runs, not when it was posted, and stores it in lastSearch
        // before sending so that responses can be matched to the newest query.
        searchRunnable = () -> {
            lastSearch = Utils.get(etSearch);
            onSearchUpdate(lastSearch);
        };

        searchHandler = new Handler();

        etSearch.requestFocus();
    }


    @Override
    public void onBackPressed() {
        // Backing out returns RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        Transition.exit(this);
    }


    @Override
    public void onAddressSelected(final Predictions predictions) {
        if (Utils.hasData(predictions.getPlaceID())) {
            getPlaceDetails(predictions);
        } else {
            onSearchPicked(predictions);
        }
    }


    /**
     * Always sends the text, the current coordinates from LocationUtils, offering 1 and type
     * android. The map config then adds provider credentials: type 1 adds app_id and app_code;
     * type 2 adds client_id and signature when both have data, or else api_key; type 3 adds
     * access_token; any other type adds none. With no map config only the base fields go out.
     */
    private Map<String, String> getSearchRequest(String search) {
        MapConfig mapConfig = AppManager.getInstance().getFleetInfo().getMapConfig();
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("text", search);
        builder.add("currentlatitude", LocationUtils.LATITUDE);
        builder.add("offering", 1);
        builder.add("type", "android");
        builder.add("currentlongitude", LocationUtils.LONGITUDE);
        if(mapConfig != null) {
            builder.add("skip_cache", mapConfig.getJungleMap().getSkip_cache());
            builder.add("fm_token", mapConfig.getJungleMap().getAndroid_fm_key());
            // options carries the provider type number that the branches below switch on.
            builder.add("options", mapConfig.getType());

            if(mapConfig.getType() == 1) {
                builder.add("app_id", mapConfig.getHereMap().getAppId());
                builder.add("app_code", mapConfig.getHereMap().getAppCode());
            } else if(mapConfig.getType() == 2) {
                if(Utils.hasData(mapConfig.getGoogleMap().getClientId()) && Utils.hasData(mapConfig.getGoogleMap().getSignature())) {
                    builder.add("client_id", mapConfig.getGoogleMap().getClientId());
                    builder.add("signature", mapConfig.getGoogleMap().getSignature());
                } else {
                    builder.add("api_key", mapConfig.getGoogleMap().getApiKey());
                }
            } else if(mapConfig.getType() == 3) {
                builder.add("access_token", mapConfig.getMapBox().getAccessToken());
            }
        }

        return builder.build().getMap();
    }

    private void onSearchUpdate(final String search) {
        // Stops before any view changes, so an offline device or missing map key leaves the
        // current list as it is. The query counts as not sent, so typing it again searches.
        if (isInternetAndMapKeyNotAvailable()) {
            lastSearch = "";
            return;
        }
        // The indicator, list and its container are shown and the no-results panel hidden before
        // the call, so each new query starts from the list view.
        llSearch.setVisibility(View.VISIBLE);
        rvSearchList.setVisibility(View.VISIBLE);
        llAddressListParent.setVisibility(View.VISIBLE);
        rlNoSearchResult.setVisibility(View.GONE);
        vLogoSeparator.setVisibility(View.GONE);

        RestClient.getJungleMapsApi()
                .getAddressFromJunglePlaceApi(getSearchRequest(search))
                .enqueue(new ResponseResolver<AutoComplete>(this, false, true) {
                    @Override
                    public void success(final AutoComplete autoComplete) {
                        // Hidden before the stale check, so an older answer also hides it while a
                        // newer request may still be running.
                        llSearch.setVisibility(View.INVISIBLE);
                        // An answer to an older query than the last one sent is dropped, here
                        // and on a failure.
                        if (!search.equals(lastSearch)) return;
                        try {
                            if (Utils.hasData(autoComplete.getPredictions())) {
                                onListRefreshed(autoComplete.getPredictions());
                            } else {
                                // Otherwise the list gives way to the no-results panel, whose text
                                // is the no_results_for string, a space and the query, e.g. that
                                // string followed by xyz.
                                rvSearchList.setVisibility(View.GONE);
                                llAddressListParent.setVisibility(View.GONE);
                                rlNoSearchResult.setVisibility(View.VISIBLE);
                                tvNoSearchResults.setText(String.format("%s %s", getString(R.string.no_results_for), search));
                                onListRefreshed(null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.snackBar(PlaceSearchActivity.this,  getString(R.string.some_error_occurred));
                        }
                    }

                    @Override
                    public void failure(final APIError error) {
                        llSearch.setVisibility(View.INVISIBLE);
                        if (!search.equals(lastSearch)) return;
                        // On failure for the current query the list is hidden and cleared, which
                        // also lets the same query be sent again.
                        rvSearchList.setVisibility(View.GONE);
                        Utils.snackBar(PlaceSearchActivity.this, error.getMessage());
                        onListRefreshed(null);

                    }
                });
    }


    void onListRefreshed(final ArrayList<Predictions> predictionList) {
        // Stores the given reference itself. Null and an empty list both hide the separator and
        // delete button, but only null clears lastSearch.
        this.predictionList = predictionList;
        // A cleared list has no search behind it, so the same query may be sent again.
        if (predictionList == null) lastSearch = "";
        vLogoSeparator.setVisibility((predictionList == null || predictionList.isEmpty()) ? View.GONE : View.VISIBLE);
        ivDelete.setVisibility((predictionList == null || predictionList.isEmpty()) ? View.INVISIBLE : View.VISIBLE);
        // The adapter is created here if it does not exist yet; otherwise it is refreshed with the
        // new data.
        if (placeSearchAdapter == null) {
            placeSearchAdapter = new PlaceSearchAdapter(this, predictionList);
            rvSearchList.setAdapter(placeSearchAdapter);
        } else {
            placeSearchAdapter.refreshAdapterDataSet(predictionList);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Every edit cancels the pending search first, even when the text is too short to schedule
        // a new one.
        searchHandler.removeCallbacks(searchRunnable);
        // Needs at least three characters: Par schedules a search, Pa schedules nothing and keeps
        // the current list, and empty text clears the list.
        if (s.toString().length() > 2) {
            // search only once typing has paused, and only if the text changed
            if(!lastSearch.equalsIgnoreCase(Utils.get(etSearch)) && searchHandler != null && searchRunnable != null
                    ) {
                // The text is compared with lastSearch ignoring case, so retyping Paris as paris
                // after it was sent schedules nothing.
                searchHandler.postDelayed(searchRunnable, 800);
            }
        } else if (s.toString().isEmpty()) {
            onListRefreshed(null);
        }
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        // The delete button clears the query; the back row behaves like the system back key.
        if (id == R.id.ivDelete) {
            onDeleteSearch();
        } else if (id == com.jungle.safepas.R.id.llBack) {
            onBackPressed();
        }
    }

    private void onDeleteSearch() {
        vLogoSeparator.setVisibility(View.GONE);
        // Setting empty text also runs afterTextChanged, whose empty-text branch clears the list
        // before the explicit call below.
        etSearch.setText("");
        onListRefreshed(null);
    }

    /**
     * Returns true, after a snackbar, when the device is offline or when the fleet map or its
     * Google key is missing. Connectivity is checked first, so an offline device shows only that
     * message. The key is checked for every provider type.
     */
    private boolean isInternetAndMapKeyNotAvailable() {
        if (!NetworkUtils.isDeviceOnline(this)) {
            Utils.snackBar(this,  getString(R.string.not_connected_to_internet_text));
            return true;
        }

        final com.obvalin.model.Map map = AppManager.getInstance().getFleetInfo().getMap();
        if (map == null || Utils.isEmpty(map.getGoogleKey())) {
            Utils.snackBar(this,  getString(R.string.google_map_key_is_empty));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Works like getSearchRequest but is keyed by place id, with api_key first set from the fleet
     * map's key and no skip_cache or options. Type 2 without client id and signature adds api_key
     * a second time from its own config.
     */
    private Map<String, String> getPlaceDetailsRequest(Predictions prediction) {
        MapConfig mapConfig = AppManager.getInstance().getFleetInfo().getMapConfig();
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("placeId", prediction.getPlaceID());
        // Calls getMap without a null check, so callers must first pass
        // isInternetAndMapKeyNotAvailable, as getPlaceDetails does.
        builder.add("api_key", AppManager.getInstance().getFleetInfo().getMap().getGoogleKey());
        builder.add("currentlatitude", LocationUtils.LATITUDE);
        builder.add("offering", 1);
        builder.add("type", "android");
        builder.add("currentlongitude", LocationUtils.LONGITUDE);
        if(mapConfig != null) {
            builder.add("fm_token", mapConfig.getJungleMap().getAndroid_fm_key());
            if(mapConfig.getType() == 1) {
                builder.add("app_id", mapConfig.getHereMap().getAppId());
                builder.add("app_code", mapConfig.getHereMap().getAppCode());
            } else if(mapConfig.getType() == 2) {
                if(Utils.hasData(mapConfig.getGoogleMap().getClientId()) && Utils.hasData(mapConfig.getGoogleMap().getSignature())) {
                    builder.add("client_id", mapConfig.getGoogleMap().getClientId());
                    builder.add("signature", mapConfig.getGoogleMap().getSignature());
                } else {
                    builder.add("api_key", mapConfig.getGoogleMap().getApiKey());
                }
            } else if(mapConfig.getType() == 3) {
                builder.add("access_token", mapConfig.getMapBox().getAccessToken());
            }

        }
        return builder.build().getMap();
    }

    private void getPlaceDetails(final Predictions prediction) {
        if (isInternetAndMapKeyNotAvailable()) {
            return;
        }

        // The keyboard is hidden 200 ms later on a new Handler, while the request below starts at
        // once.
        new Handler().postDelayed(() -> {
            Utils.hideSoftKeyboard(PlaceSearchActivity.this, etSearch);
        }, 200);

        llSearch.setVisibility(View.VISIBLE);
        RestClient.getJungleMapsApi()
                .getPlaceDetailsFromPlaceID(getPlaceDetailsRequest(prediction))
                .enqueue(new ResponseResolver<PlaceDetails>(this, true, true) {
                    @Override
                    public void success(final PlaceDetails placeDetails) {
                        // Only the first result's coordinates are used. The location is stored on
                        // the prediction so onSearchPicked can return it. With no result the pick
                        // is dropped, as on a failure.
                        if (!Utils.hasData(placeDetails.getResultData().getResults())) {
                            failure(null);
                            return;
                        }
                        prediction.setLatLng(placeDetails.getResultData().getResults().get(0).getGeometry().getLocation().getLatLng());
                        onSearchPicked(prediction);
                    }

                    @Override
                    public void failure(final APIError error) {
                        // A failed or empty details call hides the indicator and clears the list,
                        // leaving the activity open.
                        llSearch.setVisibility(View.INVISIBLE);
                        onListRefreshed(null);
                    }
                });

    }

    private void onSearchPicked(final Predictions predictions) {
        // Builds the OK result, with the Location under its class name and the address under
        // "address", then closes the activity.
        llSearch.setVisibility(View.INVISIBLE);
        final Bundle bundle = new Bundle();
        String address = predictions.getAddress();
        // The name is prefixed unless the address already contains it, e.g. Louvre with Rue de
        // Rivoli, Paris gives Louvre, Rue de Rivoli, Paris.
        if (Utils.hasData(address) && Utils.hasData(predictions.getName()) && !address.contains(predictions.getName())) {
            address = predictions.getName() + ", " + address;
        }
        bundle.putParcelable(Location.class.getName(), predictions.getLocation());
        bundle.putString("address", address);
        final Intent addressIntent = new Intent();
        addressIntent.putExtras(bundle);
        setResult(RESULT_OK, addressIntent);
        Transition.exit(this);
    }
}
