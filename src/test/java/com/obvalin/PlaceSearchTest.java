/*
 * Exercises the place search screen against a local stub server started by TestServer, with login
 * data saved beforehand so the screen finds a map key. Setting text in the search box sends
 * prediction requests. Results fill a RecyclerView, an empty answer shows a no-results panel, and
 * picking a row can look up the place before the screen finishes with an address and a Location.
 * The tests prove that no request was sent by comparing the size of the server's request log
 * before and after. Replies arrive asynchronously, so waits use VideoCallTest's polling await.
 */
package com.obvalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jungle.safepas.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.LoginData;
import com.obvalin.model.subtask.Location;
import com.obvalin.utility.placeapi.PlaceSearchActivity;
import com.obvalin.utility.placeapi.Predictions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

import static com.obvalin.VideoCallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private PlaceSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server and the saved key come before the activity is built, so both are in place
        // when setup() runs the activity's lifecycle callbacks.
        server = TestServer.start(app);
        saveMapKey("local");
        activity = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
    }

    @Test
    public void typedQueryListsPredictionsAndAPickReturnsItsLocation() throws Exception {
        RecyclerView list = activity.findViewById(R.id.rvSearchList);
        type("cl");
        // The count is read at once without waiting. Only the longer query is then awaited, until
        // the stub's two predictions have arrived.
        assertEquals(0, list.getAdapter().getItemCount());
        type("clinic");
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivDelete).getVisibility());

        // RecyclerView creates no row views until it is measured and laid out, so without this
        // explicit 480 by 800 pass findViewHolderForAdapterPosition would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("City Clinic", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.performClick();

        // A row that has a place id needs a server lookup before the result is set, so the test
        // waits for the screen to finish instead of checking at once.
        await(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("City Clinic, 12 Harbour Road, Port Town", result.getStringExtra("address"));
        Location location = result.getParcelableExtra(Location.class.getName());
        // The coordinates come from the stub server's place reply; the 1e-9 tolerance compares the
        // doubles almost exactly.
        assertEquals(18.5204, location.getLatLng().latitude, 1e-9);
        assertEquals(73.8567, location.getLatLng().longitude, 1e-9);
    }

    @Test
    public void noMatchShowsTheNoResultsPanel() throws Exception {
        type("zzzz");
        View panel = activity.findViewById(R.id.rlNoSearchResult);
        await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("No results for zzzz", ((TextView) activity.findViewById(R.id.tvNoSearchResults)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rvSearchList).getVisibility());
    }

    @Test
    public void pickWithoutAPlaceIdReturnsAtOnceAndAnUnknownOneIsDropped() throws Exception {
        // Snapshot of the request log, so the next assertion can prove that a prediction without a
        // place_id is answered without any request.
        int requests = server.log().size();
        activity.onAddressSelected(prediction("{\"name\":\"Gate 4\",\"address\":\"Gate 4, Port\"}"));
        assertEquals(requests, server.log().size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Gate 4, Port", shadowOf(activity).getResultIntent().getStringExtra("address"));
        // With no place id there are no coordinates, so the result carries only the address and
        // the Location extra is absent.
        assertNull(shadowOf(activity).getResultIntent().getParcelableExtra(Location.class.getName()));

        // A new activity is needed because the first one has already finished with its result.
        PlaceSearchActivity other = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
        other.onAddressSelected(prediction("{\"place_id\":\"place-99\",\"name\":\"Nowhere\"}"));
        // The unknown place id is still sent exactly once. The reply then hides the search bar,
        // and the screen stays open without returning a result.
        await(() -> server.log().size() == requests + 1);
        await(() -> other.findViewById(R.id.llSearch).getVisibility() == View.INVISIBLE);
        assertTrue(!other.isFinishing());
    }

    @Test
    public void offlineOrWithoutAMapKeyNothingIsAsked() throws Exception {
        int requests = server.log().size();
        // A null active network makes the screen treat the device as offline, which it reports in
        // a snackbar instead of searching.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type("clinic");
        await(() -> "Not connected to internet".equals(snackbarText()));

        // Restores a connected Wi-Fi network, so the second half can fail only because the saved
        // map key is blank.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
        saveMapKey("");
        type("station");
        await(() -> "Google map key is empty".equals(snackbarText()));
        // Neither query reached the server: the log has the same size as before the offline query.
        assertEquals(requests, server.log().size());
    }

    @Test
    public void deleteClearsTheSearchAndBackCancels() throws Exception {
        type("clinic");
        RecyclerView list = activity.findViewById(R.id.rvSearchList);
        await(() -> list.getAdapter().getItemCount() == 2);
        // Delete empties both the text box and the list, and it also forgets the last query, as
        // the next step shows.
        activity.findViewById(R.id.ivDelete).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.etSearch)).getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
        // The same query typed again is searched again.
        type("clinic");
        await(() -> list.getAdapter().getItemCount() == 2);

        activity.findViewById(R.id.llBack).performClick();
        // Back returns RESULT_CANCELED and finishes without picking anything.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * setText fires the box's text watchers just as typing would, so one call stands for a whole
     * typed query.
     */
    private void type(String text) {
        ((EditText) activity.findViewById(R.id.etSearch)).setText(text);
    }

    /**
     * The snackbar's message view is found by its library id; null means no snackbar is on screen.
     */
    private String snackbarText() {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Builds LoginData with one fleet whose map.google_key is the given key, plus a fixed
     * map_config, and stores it through Dependencies. The blank-key test shows this is where the
     * search screen reads its key.
     */
    private void saveMapKey(String key) {
        Dependencies.saveLoginData(app, new Gson().fromJson("{\"fleet_info\":[{\"map\":{\"google_key\":\"" + key
                + "\"},\"map_config\":{\"type\":2,\"jungle_map\":{\"skip_cache\":0,\"android_fm_key\":\"local\"},\"google_map\":{\"api_key\":\"local\"}}}]}", LoginData.class));
    }

    /**
     * Parses a Predictions object from JSON, so tests can pass onAddressSelected a row with or
     * without a place_id.
     */
    private static Predictions prediction(String json) {
        return new Gson().fromJson(json, Predictions.class);
    }
}
