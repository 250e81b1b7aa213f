/*
 * Drives the video call screen under Robolectric against the shared stub server, whose
 * per-call-log status lists and recording flags are what most tests check. Each test starts the
 * activity from an intent, either an outgoing call marked is_ongoing or an incoming one carrying a
 * session, token and key, then clicks its buttons. A Peer joins the same session to play the other
 * side, counting the streams it receives and drops. Between steps, await and idle run the main
 * looper on a simulated clock so server answers, timers and broadcasts land before the assertions.
 */
package com.obvalin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jungle.safepas.R;
import com.obvalin.activities.OpenTokActivity;
import com.obvalin.services.ForceDisconnectionService;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * The application Robolectric builds for the current test; permissions, services and settings
     * are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Repoints the app's server, maps, geocoder and file store settings at the stub server
        // before any activity reads them.
        server = TestServer.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Any media player the screen prepares reports 600,000 ms of length and zero preparation
        // delay, so it is ready at once with no real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    @Test
    public void outgoingCallAnsweredByTheCallee() throws Exception {
        // The intent carries no session, so the session id is learned from the server through the
        // call log id the watchdog service is started with.
        Activity activity = start(new Intent(app, OpenTokActivity.class).putExtra("is_ongoing", true)
                .putExtra("name", "Dispatcher").putExtra("job_id", "17").putExtra("user_id", "3"));
        Intent watchdog = awaitWatchdog();
        // The outgoing call starts the watchdog with status 10, the same status the server records
        // when a call goes unanswered in the forty-second test.
        assertEquals("10", watchdog.getStringExtra("opentok_status"));
        String callLogId = watchdog.getStringExtra("call_log_id");
        String sessionId = server.sessionOf(callLogId);

        // The callee joins the session the server created; received reaching one means it got the
        // screen's published stream.
        Peer callee = new Peer(sessionId);
        callee.connectAndPublish();
        await(() -> callee.received.size() == 1);
        // Once the callee's stream is up, fragment_view hides, ltr shows, and each of the two
        // frames holds exactly one view.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ltr).getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frameRideStarted)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frameBottomSheet)).getChildCount());
        TextView duration = activity.findViewById(R.id.tvCaptions);
        // The label is polled while each await round moves the clock 200 ms, so two simulated
        // seconds into the call show as 00:00:02.
        await(() -> "00:00:02".equals(duration.getText().toString()));
        // A second stream in the session changes nothing on screen.
        new Peer(sessionId).connectAndPublish();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frameRideStarted)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frameBottomSheet)).getChildCount());
        // hangUp waits for the screen to finish so it does not outlive the test.
        hangUp(activity);
    }

    @Test
    public void incomingCallAcceptedThenHungUp() throws Exception {
        // The caller publishes first, so the session already holds a stream when the screen joins
        // it.
        Peer caller = new Peer("incoming-accept");
        caller.connectAndPublish();
        // The controller is kept so the test can destroy the screen itself and check the audio
        // state afterwards.
        ActivityController<OpenTokActivity> call = Robolectric.buildActivity(OpenTokActivity.class, incoming("incoming-accept", "501")).setup();
        Activity activity = call.get();
        assertEquals("Dispatcher", ((TextView) activity.findViewById(R.id.tvMsgRight)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivDelete).getVisibility());

        // ivDelete answers here: the caller then receives the screen's stream and the server's
        // list for call log 501 becomes exactly status 4.
        activity.findViewById(R.id.ivDelete).performClick();
        await(() -> caller.received.size() == 1);
        await(() -> server.callStatuses("501").equals(Arrays.asList("4")));
        // Answering stops the watchdog service; getNextStoppedService takes that stop off the
        // shadow's queue.
        assertEquals(ForceDisconnectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ghost_view).getVisibility());

        // Mute and unmute; switch the camera.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // forever toggles microphone mute, read back from the system AudioManager; folder_info
        // below has no assertion beyond not throwing.
        activity.findViewById(R.id.forever).performClick();
        assertTrue(audio.isMicrophoneMute());
        activity.findViewById(R.id.forever).performClick();
        assertFalse(audio.isMicrophoneMute());
        activity.findViewById(R.id.folder_info).performClick();

        // ivDeleteAudio hangs up: status 5 is appended after 4, and the caller sees the screen's
        // stream dropped exactly once.
        activity.findViewById(R.id.ivDeleteAudio).performClick();
        await(() -> server.callStatuses("501").contains("5"));
        await(() -> caller.dropped == 1);
        await(activity::isFinishing);
        // Closed, the call gives the audio back as it was.
        call.destroy();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void incomingCallRejected() throws Exception {
        // No peer joins; ivFileDownload declines, leaving status 7 as the only entry for call log
        // 502.
        Activity activity = start(incoming("incoming-reject", "502"));
        activity.findViewById(R.id.ivFileDownload).performClick();
        await(() -> server.callStatuses("502").equals(Arrays.asList("7")));
        await(activity::isFinishing);
    }

    @Test
    public void recordingStartsAndStops() throws Exception {
        Peer caller = new Peer("incoming-record");
        caller.connectAndPublish();
        Activity activity = start(incoming("incoming-record", "503"));
        activity.findViewById(R.id.ivDelete).performClick();
        await(() -> caller.received.size() == 1);

        activity.findViewById(R.id.iv_rec_aud).performClick();
        await(() -> activity.findViewById(R.id.iv_rec_aud).getVisibility() == View.VISIBLE);
        assertTrue(server.isRecording("incoming-record"));
        activity.findViewById(R.id.iv_rec_aud).performClick();
        await(() -> activity.findViewById(R.id.iv_rec_aud).getVisibility() == View.VISIBLE);
        assertFalse(server.isRecording("incoming-record"));
        hangUp(activity);
    }

    @Test
    public void statusBroadcastEndsTheCallAndOthersAreIgnored() throws Exception {
        ActivityController<OpenTokActivity> call = Robolectric.buildActivity(OpenTokActivity.class, incoming("incoming-broadcast", "504")).setup();
        // Pausing and resuming once more means the screen has resumed twice before any broadcast
        // is sent.
        Activity activity = call.pause().resume().get();
        // Status 3 on the opentok local broadcast must leave the call open, even after two
        // simulated seconds.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("opentok").putExtra("status", 3));
        idle(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());

        // Heard once, though resumed twice, and not at all once the screen is gone.
        while (shadowOf(app).getNextStoppedService() != null) ;
        // The loop above empties the shadow's queue of stopped services, so the counts below see
        // only what status 8 causes: exactly one stop, and none after destroy.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("opentok").putExtra("status", 8));
        await(activity::isFinishing);
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStoppedService());
        call.destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("opentok").putExtra("status", 8));
        idle(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void unansweredCallIsRejectedAfterFortySeconds() throws Exception {
        Activity activity = start(new Intent(app, OpenTokActivity.class).putExtra("is_ongoing", true)
                .putExtra("name", "Dispatcher").putExtra("job_id", "17").putExtra("user_id", "3"));
        String callLogId = awaitWatchdog().getStringExtra("call_log_id");
        // At 39 simulated seconds nothing has been reported; one more second crosses the
        // forty-second timeout, after which the list becomes exactly status 10 and the screen
        // closes.
        idle(Duration.ofSeconds(39));
        assertTrue(server.callStatuses(callLogId).isEmpty());
        idle(Duration.ofSeconds(1));
        await(() -> server.callStatuses(callLogId).equals(Arrays.asList("10")));
        await(activity::isFinishing);
    }

    @Test
    public void watchdogSendsItsStatusWhenTheTaskIsRemoved() throws Exception {
        // The watchdog is built directly with the ids and status 11 it would otherwise receive
        // from the call screen.
        Intent intent = new Intent(app, ForceDisconnectionService.class).putExtra("user_id", "3")
                .putExtra("call_log_id", "505").putExtra("job_id", "17").putExtra("opentok_status", "11");
        ForceDisconnectionService service = Robolectric.buildService(ForceDisconnectionService.class, intent)
                .create().startCommand(0, 1).get();
        // Removing the task makes it report status 11 for call log 505 and then stop itself.
        service.onTaskRemoved(new Intent());
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(Arrays.asList("11"), server.callStatuses("505"));
    }

    /**
     * Incoming intents carry no is_ongoing; they name the session to join, a token and the same
     * key local the Peer uses.
     */
    private Intent incoming(String sessionId, String callLogId) {
        return new Intent(app, OpenTokActivity.class).putExtra("name", "Dispatcher").putExtra("job_id", "17")
                .putExtra("user_id", "3").putExtra("call_log_id", callLogId).putExtra("session_id", sessionId)
                .putExtra("token", "token").putExtra("api_key", "local");
    }

    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(OpenTokActivity.class, intent).setup().get();
    }

    /**
     * Takes services off the shadow's started queue until one is the watchdog; any other started
     * service taken on the way is lost from the queue. The watchdog's intent is returned for its
     * status and call log id extras.
     */
    private Intent awaitWatchdog() throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        await(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(ForceDisconnectionService.class.getName())) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        return started.get(0);
    }

    private void hangUp(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.ivDeleteAudio).performClick();
        await(activity::isFinishing);
    }

    private static void idle(Duration duration) {
        // Moves the simulated clock forward by the duration on the main looper, running every task
        // due in it with no real waiting; Duration.ZERO runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Runs the main looper until the condition holds, letting the server's answers arrive.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks once before waiting, so a condition already true costs no clock time. Each of up
        // to 200 rounds sleeps 20 ms of real time for answers from other threads, then moves the
        // simulated clock 200 ms, so at most 4 s real and 40 s simulated pass before the assertion
        // fails.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /**
     * The other side of the call.
     */
    private class Peer implements Session.SessionListener {
        final Session session;
        /**
         * Streams from other publishers in the session; the screen's published stream lands here.
         */
        final List<Stream> received = new ArrayList<>();
        /**
         * Count of streams reported dropped by onStreamDropped, such as the screen's when it hangs
         * up.
         */
        int dropped;

        Peer(String sessionId) {
            // Built with the key local and the given session id, the same pair the screen's
            // incoming intents carry.
            session = new Session.Builder(app, "local", sessionId).build();
            session.setSessionListener(this);
        }

        void connectAndPublish() throws InterruptedException {
            session.connect("token");
            session.publish(new Publisher.Builder(app).build());
            // Runs whatever connecting and publishing queued on the main looper, without moving
            // the clock.
            idle(Duration.ZERO);
        }

        /**
         * Connection, disconnection and errors are ignored; the tests read only received and
         * dropped.
         */
        @Override
        public void onConnected(Session session) {
        }

        @Override
        public void onDisconnected(Session session) {
        }

        @Override
        public void onStreamReceived(Session session, Stream stream) {
            received.add(stream);
        }

        @Override
        public void onStreamDropped(Session session, Stream stream) {
            dropped++;
        }

        @Override
        public void onError(Session session, OpentokError error) {
        }
    }
}
