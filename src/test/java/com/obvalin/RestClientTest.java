/*
 * Checks the Retrofit client built by RestClient against the local stub server. A synchronous
 * fleetLogin call must arrive as exactly one logged POST. That POST carries the saved language as
 * accept-language and only the non-null parameter. Asynchronous fleetLogout calls report failure
 * through ResponseResolver: 404 from the regular interface and NETWORK_FAILURE from the test
 * interface.
 */
package com.obvalin;

import android.content.Context;
import android.os.Looper;

import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.ApiInterface;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    @Test
    public void callsReachTheConfiguredServerWithTheLanguageHeader() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = TestServer.start(context);
        // The log is shared with earlier calls, so only the entries added after this index belong
        // to this test.
        int before = server.log().size();
        // The language saved in Prefs is sent as the accept-language header of every call the
        // client makes here.
        Prefs.with(context).save("language", "fr");

        RestClient.getApiInterface(context)
                .fleetLogin(new CommonParams.Builder().add("email", "agent@obvalin.example").add("skip", null).build().getMap())
                .execute();

        List<String> log = server.log();
        assertEquals(before + 1, log.size());
        String line = log.get(before);
        // Passing the line as the message prints the actual request whenever the prefix does not
        // match.
        assertTrue(line, line.startsWith("POST /fleet_login accept-language=fr [email]"));
    }

    @Test
    public void unansweredAndRefusedCallsFail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.start(context);
        // The stub server answers the logout path with 404, and the resolver hands that status to
        // failure().
        assertEquals(404, failureOf(RestClient.getApiInterface(context)).getStatusCode());
        // The test server's address is on no network here.
        assertEquals(ResponseResolver.NETWORK_FAILURE, failureOf(RestClient.getApiTestInterface(context)).getStatusCode());
    }

    /**
     * Enqueues a logout and polls up to 400 times at 50 ms, about 20 seconds, idling the main
     * looper each round so that resolver callbacks delivered there can run. It returns null if no
     * failure arrived in that time.
     */
    private static APIError failureOf(ApiInterface api) throws InterruptedException {
        AtomicReference<APIError> failure = new AtomicReference<>();
        api.fleetLogout(new CommonParams.Builder().build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(null, false, true) {
                    @Override
                    public void success(CommonResponse response) {
                    }

                    @Override
                    public void failure(APIError error) {
                        failure.set(error);
                    }
                });
        // The loop stops as soon as a failure is recorded, so a quick error costs one 50 ms pause.
        for (int i = 0; i < 400 && failure.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return failure.get();
    }
}
