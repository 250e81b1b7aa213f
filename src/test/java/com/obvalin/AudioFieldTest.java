/*
 * Drives an audio custom field on the task details screen: recording by holding the button,
 * uploading to the stub server, playing, pausing and seeking, deleting, refusing clips that are
 * too short or too large, keeping clips while offline, and retrying when the server URL fails.
 * Each test opens a task whose only custom field is this one. Because Robolectric has no
 * microphone, each test writes the clip file itself, and it moves time on by idling the main
 * looper. The stub server's request log shows what the app sent.
 */
package com.obvalin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jungle.safepas.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Constants;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import io.paperdb.Paper;
import stubserver.StubServer;

import static com.obvalin.VideoCallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioFieldTest {
    /**
     * Lacks its closing brace: callers append "}" for an empty field, or ,"fleet_data":"…"} to
     * give it a stored clip.
     */
    private static final String FIELD = "{\"label\":\"Voice_note\",\"data_type\":\"Audio\",\"app_side\":\"1\",\"required\":1";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test; its log and stored field values are what the
        // assertions read.
        server = TestServer.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Every clip reports 600000 ms, ten minutes, with no preparation delay, so no test's
        // idling reaches the end unless a test sets a shorter clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    @Test
    public void recordingIsUploadedAndTheFieldHoldsItsUrl() throws Exception {
        Activity activity = open("101", FIELD + "}");
        View field = field(activity);
        record(field, 2000, 2048);
        String url = server.url() + "obvalin/task_images/Voice_note_101.mp3";
        // The upload runs in the background, so the test waits until the stub server stores the
        // URL for job 101's Voice_note field before it checks the views.
        await(() -> url.equals(server.fieldValue("101", "Voice_note", null)));
        await(() -> field.findViewById(R.id.ibStartPlayer).getVisibility() == View.VISIBLE);
        CustomField customField = ((TaskDetailsActivity) activity).getCurrentTask().getFields().getCustom_field().get(0);
        assertEquals(url, customField.getData());
        assertEquals(Constants.ActionEvent.SUCCESSFULLY_UPLOADED, customField.getListener().getStatus());
        assertTrue(server.log().contains("PUT /obvalin/task_images/Voice_note_101.mp3 2048 bytes -> 200"));
        assertEquals(View.GONE, field.findViewById(R.id.tvRequired).getVisibility());
    }

    @Test
    public void recordingUnderASecondIsDropped() throws Exception {
        Activity activity = open("101", FIELD + "}");
        View field = field(activity);
        int requests = server.log().size();
        // A 400 ms hold is under one second, so nothing is sent and the recorder stays in place.
        record(field, 400, 512);
        assertEquals(requests, server.log().size());
        assertEquals(View.VISIBLE, field.findViewById(R.id.rlAudioRecorder).getVisibility());
    }

    @Test
    public void playAndPauseKeepThePlaceAndAFinishedClipPlaysFromTheStart() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        Activity activity = open("101", FIELD + ",\"fleet_data\":\"" + server.url() + "obvalin/task_images/Voice_note_101.mp3\"}");
        View field = field(activity);
        write(localRecording(), 1024);
        View play = field.findViewById(R.id.ibStartPlayer);
        TextView timer = field.findViewById(R.id.tvAudioTimer);

        // Trace on the 10 s clip: play for 3.1 s, then pause, shows 00:03; five paused seconds
        // change nothing; two more playing seconds reach 00:05, so pausing keeps the place.
        play.performClick();
        idle(Duration.ofMillis(3100));
        assertEquals(R.drawable.ic_pause, play.getTag());
        play.performClick();
        assertEquals("00:03", timer.getText().toString());
        idle(Duration.ofSeconds(5));
        assertEquals("00:03", timer.getText().toString());

        play.performClick();
        idle(Duration.ofMillis(2000));
        play.performClick();
        assertEquals("00:05", timer.getText().toString());
        SeekBar bar = field.findViewById(R.id.sbAudioProgress);
        // A touch at 80% of the track between its paddings seeks a 10 s clip to 8 s; a further 1.1
        // s of play then shows 00:09.
        float x = bar.getPaddingLeft()
                + 0.8f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
        play.performClick();
        idle(Duration.ofMillis(1100));
        play.performClick();
        assertEquals("00:09", timer.getText().toString());

        // From 9 s, six more seconds run past the 10 s end: the button returns to the play icon
        // and the timer to 00:00, and the next 1.1 s of play shows 00:01, so a finished clip
        // restarts from zero.
        play.performClick();
        idle(Duration.ofSeconds(6));
        assertEquals(R.drawable.ic_play, play.getTag());
        assertEquals("00:00", timer.getText().toString());
        play.performClick();
        idle(Duration.ofMillis(1100));
        play.performClick();
        assertEquals("00:01", timer.getText().toString());
    }

    @Test
    public void deleteAfterConfirmingAndAFailedDeleteKeepsTheRecording() throws Exception {
        String url = server.url() + "obvalin/task_images/Voice_note_101.mp3";
        Activity activity = open("101", FIELD + ",\"fleet_data\":\"" + url + "\"}");
        write(localRecording(), 1024);
        field(activity).findViewById(R.id.ivDeleteAudio).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        // After confirming, the last logged request is the custom field update, then the local
        // copy disappears and the recorder returns.
        await(() -> server.log().get(server.log().size() - 1).startsWith("POST /update_custom_fields"));
        await(() -> !localRecording().exists());
        assertEquals(View.VISIBLE, field(activity).findViewById(R.id.rlAudioRecorder).getVisibility());

        // Job 999 goes through the same steps, but here the screen finishes and the field keeps
        // both its stored URL and its player.
        Activity removed = open("999", FIELD + ",\"fleet_data\":\"" + url + "\"}");
        field(removed).findViewById(R.id.ivDeleteAudio).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(removed::isFinishing);
        CustomField kept = ((TaskDetailsActivity) removed).getCurrentTask().getFields().getCustom_field().get(0);
        assertEquals(url, kept.getFleet_data());
        assertEquals(View.VISIBLE, field(removed).findViewById(R.id.rlAudioPlayer).getVisibility());
    }

    @Test
    public void recordingOverTheSizeLimitIsRefused() throws Exception {
        Activity activity = open("101", FIELD + "}");
        int requests = server.log().size();
        // 4600 × 1024 bytes is 4600 KB; the app answers with a snackbar and sends nothing.
        record(field(activity), 2000, 4600 * 1024);
        idle(Duration.ZERO);
        TextView message = activity.findViewById(R.id.snackbar_text);
        assertNotNull(message);
        assertEquals("File size is too large", message.getText().toString());
        assertEquals(requests, server.log().size());
    }

    @Test
    public void offlineRecordingIsKeptForLater() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = open("102", FIELD + "}");
        int requests = server.log().size();
        record(field(activity), 2000, 1024);
        assertEquals(requests, server.log().size());
        // While offline, the task is saved in Paper's tasks book under its job id with the field
        // pointing at the local file path, and the audio queue holds an audio_added entry keyed by
        // job id and label.
        Task stored = new Gson().fromJson((String) Paper.book("tasks").read("102"), Task.class);
        assertEquals(localRecording("102").getPath(), stored.getFields().getCustom_field().get(0).getFleet_data());
        assertTrue(((String) Paper.book("audio_queue").read("102_Voice_note")).contains("\"action\":\"audio_added\""));
    }

    @Test
    public void uploadRetriesWhenTheServerCannotBeReached() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        try (ServerSocket unreachable = new ServerSocket(0)) {
            // Accepts each connection, counts it, reads once and closes without answering; the
            // loop ends once the server socket is closed and accept throws.
            Thread hangUp = new Thread(() -> {
                while (!unreachable.isClosed()) {
                    try (Socket socket = unreachable.accept(); InputStream in = socket.getInputStream()) {
                        attempts.incrementAndGet();
                        in.read(new byte[8192]);
                    } catch (Exception ignored) {
                    }
                }
            });
            hangUp.start();
            // Points the app's server URL at the hanging-up socket, while the stub server still
            // takes the file PUT.
            Prefs.with(app).save(Config.SERVER_URL, "http://127.0.0.1:" + unreachable.getLocalPort() + "/");
            Activity activity = open("103", FIELD + "}");
            record(field(activity), 2000, 1024);
            await(() -> activity.findViewById(R.id.snackbar_text) != null);
            assertEquals("Failed to upload", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        }
        // At least four connections reached the socket, yet the stub server logged the file PUT
        // only once, so the repeats were requests to the server URL and not new uploads of the
        // file.
        assertTrue(String.valueOf(attempts.get()), attempts.get() >= 4);
        assertEquals(1, server.log().stream().filter(line -> line.startsWith("PUT /obvalin/task_images/Voice_note_103.mp3")).count());
    }

    private Activity open(String jobId, String field) {
        // The task has job status 1 and the given field as the only custom_field entry; it goes in
        // as an extra keyed by Task's class name, and setup() runs the screen to resumed.
        Task task = new Gson().fromJson("{\"job_id\":\"" + jobId + "\",\"job_status\":1,\"fields\":{\"custom_field\":[" + field + "]}}", Task.class);
        return Robolectric.buildActivity(TaskDetailsActivity.class, new Intent(app, TaskDetailsActivity.class)
                .putExtra(Task.class.getName(), task)).setup().get();
    }

    private static View field(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.llCustomFields)).getChildAt(0);
    }

    private static File localRecording() {
        return localRecording("101");
    }

    private static File localRecording(String jobId) {
        // The local clip is Voice_note_<job id>.mp3 in the audio folder, e.g. Voice_note_101.mp3.
        return new File(Utils.getDirectory(Constants.FileType.AUDIO_FILE), "Voice_note_" + jobId + ".mp3");
    }

    /**
     * Holds the record button for the given time; the microphone (which Robolectric does not
     * have) records the given number of bytes meanwhile.
     */
    private static void record(View field, long heldMillis, int bytes) throws Exception {
        View button = field.findViewById(R.id.recordBtn);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling the main looper for the hold time moves the clock that the app's timers read, so
        // a 2000 ms hold counts as two seconds.
        idle(Duration.ofMillis(heldMillis));
        String jobId = ((TaskDetailsActivity) field.getContext()).getCurrentTask().getJob_id();
        // The file is written before the release event, so it is in place, at its given size, when
        // the app handles the release.
        write(localRecording(jobId), bytes);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void write(File file, int bytes) throws Exception {
        Files.write(file.toPath(), new byte[bytes]);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
