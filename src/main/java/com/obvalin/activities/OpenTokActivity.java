package com.obvalin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.model.opentok.OpenTokVideoCallData;
import com.obvalin.model.opentok.OpentokData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.services.ForceDisconnectionService;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;
import com.obvalin.utility.opentok.OpenTokPermission;
import com.obvalin.utility.opentok.OpenTokPermissionCallback;

import java.text.DecimalFormat;

/**
 * Activity takes the charge of performing all video and audio call operations
 */
public class OpenTokActivity extends BaseActivity implements View.OnClickListener,
        Session.SessionListener, PublisherKit.PublisherListener, OpenTokPermissionCallback {

    private static final long MAX_CALLING_TIME = 40000;
    private FrameLayout mPublisherViewContainer;
    private FrameLayout mSubscriberViewContainer;
    private String name;
    private String jobId;
    private String callLogId;
    private String token;
    private String userId;
    private ImageView ivCallRejected;
    private ImageView ivCallAccepted;
    private ImageView ivRecord;
    private ImageView ivMicrophone;
    private String videoId;
    private volatile boolean isVideoCallStarted;
    private TextView tvCallDuration;
    private int hh = 0;
    private int mm = 0;
    private int ss = 0;
    private Thread callDurationThread;
    private Handler callTimer = new Handler();
    private String image;
    private Session mSession;
    private Publisher mPublisher;
    private Subscriber mSubscriber;
    private MediaPlayer player;
    private boolean isMute;
    private String archiveId;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status 10 and 11 are the same codes sent to ForceDisconnectionService for outgoing
            // and incoming calls. Any of 8, 10 or 11 ends the call here. A missing extra reads as
            // 0, which is ignored.
            switch (intent.getIntExtra("status", 0)) {
                case 10:
                case 11:
                    clearAndFinish(null);
                    break;
                case 8:
                    // clearAndFinish also clears callTimer, so a pending 40 second auto-reject can
                    // never fire once status 8 arrives.
                    callTimer.removeCallbacksAndMessages(null);
                    clearAndFinish(null);
                    break;
            }
        }
    };
    private boolean isOutGoingCall;
    private boolean isRecording;

    /**
     * Left empty so the back key cannot leave an active or ringing call. The call ends only
     * through the call buttons or session events.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        // Keeps the screen on and shows this activity over the lock screen, so a call can be
        // answered without unlocking the device.
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        initData();
        initViews();
        initVideoCall();
        setStrings();
    }

    private void setStrings() {
        ((TextView) findViewById(R.id.tvContactAdmin)).setText(Restring.getString(this, R.string.task_en));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status broadcasts are local only and use the action "opentok". The receiver is
        // registered on every resume, once: an earlier registration is dropped first.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("opentok"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Microphone mute is set on the shared AudioManager, not on this session. It is cleared
        // here so a mute chosen during the call does not stay on after the activity is gone.
        changeMicrophoneStatus(false);
        // The audio mode and the speaker that the call's tones switched on are put back, and
        // the receiver and the player are let go.
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (player != null) {
            player.release();
            player = null;
        }
        // mSession is set to null before any later callback runs, so onStreamDestroyed skips
        // reporting status 5 during teardown.
        if (mSession != null) {
            mSession.disconnect();
            mSession = null;
        }
        if (mSubscriber != null) {
            mSubscriber = null;
            mSubscriberViewContainer.removeAllViews();
        }
        if (mPublisher != null) {
            mPublisher = null;
            mPublisherViewContainer.removeAllViews();
        }
    }

    /**
     * Forwards the permission results to the opentok permission handler
     *
     * @param requestCode  the request code of the permission request
     * @param permissions  {@code String}[] permissions requested
     * @param grantResults {@code int}[] results of the request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OpenTokPermission.getInstance().onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConnected(Session session) {
        // An incoming call publishes as soon as it connects, because connecting only happens after
        // the user accepts. An outgoing call waits in onStreamReceived until the callee's stream
        // shows up.
        if (!isOutGoingCall) {
            stopService(new Intent(this, ForceDisconnectionService.class));
            mPublisher = new Publisher.Builder(this).build();
            mPublisher.setPublisherListener(this);
            mPublisherViewContainer.addView(mPublisher.getView());
            mSession.publish(mPublisher);
        }
    }

    @Override
    public void onDisconnected(Session session) {
        clearAndFinish(Restring.getString(this,R.string.task_without_location));
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // A later remote stream leaves the call as it is, with no second publisher or view.
        if (mSubscriber != null) return;
        // For an outgoing call, the first remote stream means the callee answered. The auto-reject
        // timer and the force-disconnection service are stopped, the ringback tone ends, and only
        // then is the local camera published.
        if (isOutGoingCall) {
            callTimer.removeCallbacksAndMessages(null);
            stopService(new Intent(this, ForceDisconnectionService.class));
            stopPlayer();
            setVisibilityFor(R.id.fragment_view, View.GONE);
            setVisibilityFor(R.id.ghost_view, View.VISIBLE);
            mPublisher = new Publisher.Builder(this).build();
            mPublisher.setPublisherListener(this);
            mPublisherViewContainer.addView(mPublisher.getView());
            mSession.publish(mPublisher);
        } else {
            // For an incoming call, the publisher was created in onConnected. The duration timer
            // starts here instead of in onStreamCreated.
            isVideoCallStarted = true;
            startCallDurationTimer();
        }

        // Only the first remote stream gets a subscriber. Later streams in the same session are
        // not shown.
        if (mSubscriber == null) {
            mSubscriber = new Subscriber.Builder(this, stream).build();
            mSession.subscribe(mSubscriber);
        }

        // Needs mSubscriber to be non-null, and the check above guarantees that.
        configViewWRTVersion();
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        clearAndFinish(Restring.getString(this,R.string.task_without_location));
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        clearAndFinish(Restring.getString(this,R.string.task_without_location));
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivDelete:
                onCallAccepted();
                break;

            case R.id.ivDeleteAudio:
                disconnectSession();
                break;

            case R.id.ivFileDownload:
                onCallRejected();
                break;

            case R.id.folder_info:
                // The publisher exists only after the call is connected, so a tap on this button
                // before that does nothing.
                if (mPublisher != null) {
                    mPublisher.cycleCamera();
                }
                break;

            case R.id.iv_rec_aud:
                // The record button is hidden and the progress view shown until the API replies.
                // Both callbacks restore them, which prevents a second request while one is
                // pending.
                setVisibilityFor(R.id.iv_rec_aud, View.GONE);
                setVisibilityFor(R.id.price_txt, View.VISIBLE);
                // isRecording flips only on a successful reply, so a failed request leaves the
                // toggle where it was.
                if (!isRecording)
                    apiHitRecordVideo();
                else
                    apiHitStopVideoRecording();
                break;

            case R.id.forever:
                performMicrophoneOperation();
                break;
        }
    }

    /**
     * Work to be performed in case call is accepted
     */
    private void onCallAccepted() {
        stopPlayer();
        setVisibilityFor(R.id.fragment_view, View.GONE);
        setVisibilityFor(R.id.ghost_view, View.VISIBLE);
        // Status 4 is sent with emptyBody true, so its success does not close the screen. The
        // session connect then proceeds right away.
        apiHitChangeStatus(4, true);
        connectSession(token);
    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    public void onPermissionDenied(int requestCode, String[] perms) {
        // Without camera and microphone access the call cannot go ahead, so a denial is treated
        // like pressing reject.
        onCallRejected();
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        setVisibilityFor(R.id.llNoDataFound, View.GONE);
        setVisibilityFor(R.id.ltr, View.VISIBLE);
        if (isOutGoingCall) {
            isVideoCallStarted = true;
            startCallDurationTimer();
        }
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        if (mSession != null) {
            // Reached only while mSession is still set, meaning the publisher stream ended during
            // the call rather than in onDestroy.
            apiHitChangeStatus(5, true);
            clearAndFinish(Restring.getString(this,R.string.task_without_location));
        }
    }

    /**
     * Configure the subscriber and publisher view according with respect to Android versions
     */
    private void configViewWRTVersion() {
        // Children of a FrameLayout are drawn in the order they were added. On Android O and later
        // the publisher view is removed and added again after the subscriber view, so the local
        // preview stays on top of the remote video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mSubscriberViewContainer.addView(mSubscriber.getView());
            if (mPublisher != null) {
                mPublisherViewContainer.removeAllViews();
                mPublisherViewContainer.addView(mPublisher.getView());
            }
        } else {
            mSubscriberViewContainer.addView(mSubscriber.getView());
        }
    }

    /**
     * Start the force disconnection service for the call
     */
    private void startForceDisconnectionService() {
        Intent serviceIntent = new Intent(this, ForceDisconnectionService.class);
        // Every extra is passed as a String. userId + "" turns a null into the text "null" rather
        // than leaving the extra null.
        serviceIntent.putExtra("access_token", Dependencies.getAccessToken(this));
        serviceIntent.putExtra("user_id", userId + "");
        serviceIntent.putExtra("call_log_id", callLogId + "");
        serviceIntent.putExtra("job_id", jobId);
        // 10 marks an outgoing call and 11 an incoming one. These are the same codes the broadcast
        // receiver treats as ending the call.
        serviceIntent.putExtra("opentok_status", (isOutGoingCall ? 10 : 11) + "");
        startService(serviceIntent);
    }

    /**
     * Used to call the api to stop the audio and video recording
     */
    private void apiHitStopVideoRecording() {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        builder.add("user_id", userId);
        builder.add("video_id", videoId);
        builder.add("archive_id", archiveId);

        RestClient.getApiInterface(this).stopRecording(Dependencies.getStringLocale(this),
                builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                ivRecord.setImageResource(R.drawable.ic_phone);
                setVisibilityFor(R.id.price_txt, View.GONE);
                setVisibilityFor(R.id.iv_rec_aud, View.VISIBLE);
                isRecording = false;
                Utils.snackBar(OpenTokActivity.this, Restring.getString(OpenTokActivity.this, R.string.tax_id_cannot_be_empty));
            }

            @Override
            public void failure(APIError error) {
                ivRecord.setImageResource(R.drawable.ic_small_search);
                setVisibilityFor(R.id.price_txt, View.GONE);
                setVisibilityFor(R.id.iv_rec_aud, View.VISIBLE);
            }
        });
    }

    /**
     * Used for the api to start the video recording
     */
    private void apiHitRecordVideo() {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        // Needs mSession to be non-null. The record button is only usable after a session has been
        // built.
        builder.add("session_id", mSession.getSessionId());
        builder.add("user_id", userId);

        RestClient.getApiInterface(this).recordVideoCall(Dependencies.getStringLocale(this),
                builder.build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // videoId and archiveId are kept so apiHitStopVideoRecording can stop this
                        // same archive.
                        OpenTokVideoCallData response = commonResponse.toResponseModel(OpenTokVideoCallData.class);
                        videoId = response.getVideoId();
                        archiveId = response.getArchiveId();
                        ivRecord.setImageResource(R.drawable.ic_small_search);
                        setVisibilityFor(R.id.price_txt, View.GONE);
                        setVisibilityFor(R.id.iv_rec_aud, View.VISIBLE);
                        isRecording = true;
                        Utils.snackBar(OpenTokActivity.this, Restring.getString(OpenTokActivity.this, R.string.taxi));
                    }

                    @Override
                    public void failure(APIError error) {
                        ivRecord.setImageResource(R.drawable.ic_phone);
                        setVisibilityFor(R.id.price_txt, View.GONE);
                        setVisibilityFor(R.id.iv_rec_aud, View.VISIBLE);
                    }
                });
    }

    /**
     * Method to initiate the timer for the call duration
     */
    private void startCallDurationTimer() {
        // A Java Thread can be started only once. The isAlive check stops a second start when both
        // the publisher and subscriber callbacks try to start the timer.
        if (!callDurationThread.isAlive())
            callDurationThread.start();
    }

    /**
     * Perform the call duration and timer according to the format
     */
    private void performCallDuration() {
        // This runs on callDurationThread, once per second, so the text update is posted to the UI
        // thread. Example: at 00:59:59 the next tick makes ss 60, which becomes 0 with mm 60,
        // which becomes 0 with hh 1, shown as 01:00:00.
        final DecimalFormat formatter = new DecimalFormat("00");
        ss++;
        if (ss == 60) {
            ss = 0;
            mm++;
        }
        // This is checked on every tick, but mm can only reach 60 right after a seconds rollover.
        if (mm == 60) {
            mm = 0;
            hh++;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String time = formatter.format(hh) + ":" + formatter.format(mm) + ":" + formatter.format(ss);
                tvCallDuration.setText(time);
            }
        });
    }

    /**
     * Request for the permission to use microphone and camera for the video call
     */
    private void requestPermissions() {
        OpenTokPermission.getInstance().requestPermission(this, Restring.getString(this, R.string.error_login_request_unsuccessful_text));
        // The callback is set after the request. A result that arrives synchronously would
        // therefore not reach this activity.
        OpenTokPermission.getInstance().setPermissionCallback(this);
    }

    /**
     * Set timer if there is nothing happen for 40 seconds than call automatically gets disconnected
     */
    private void initCallTimer() {
        // If no remote stream arrives within MAX_CALLING_TIME (40000 ms), the call is rejected.
        // onStreamReceived and clearAndFinish cancel this timer.
        callTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSession != null)
                    onCallRejected();
            }
        }, MAX_CALLING_TIME);
    }

    /**
     * Perform the call rejected work
     */
    private void onCallRejected() {
        // Removes every pending callTimer task, including the auto-reject, so that rejecting
        // cannot run twice.
        callTimer.removeCallbacksAndMessages(null);
        stopPlayer();
        ivCallRejected.setEnabled(false);
        ivCallAccepted.setEnabled(false);
        setTextFor(R.id.tvChangeLanguage, R.string.tasks);
        if (mSession != null) {
            // 10 reports a cancelled outgoing call and 7 a declined incoming one. emptyBody false
            // makes a successful reply close the screen. The disconnect also triggers
            // onDisconnected, which closes it as well.
            apiHitChangeStatus(isOutGoingCall ? 10 : 7, false);
            mSession.disconnect();
        } else {
            setTextFor(R.id.tvChangeLanguage, R.string.task_completed);
            finish();
        }
    }

    /**
     * Api hit to change the status of the opentok conference
     *
     * @param status    the opentok status code to be set
     * @param emptyBody know whether to publish an empty flow or not to do work upon onSuccess of api
     */
    private void apiHitChangeStatus(int status, final boolean emptyBody) {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        builder.add("user_id", userId);
        builder.add("call_log_id", callLogId);
        builder.add("job_id", jobId);
        builder.add("opentok_status", status);
        // Needs mSession to be non-null. Every caller reaches this only after a session was built.
        builder.add("session_id", mSession.getSessionId());
        // The duration sent is the text on screen in hh:mm:ss form, and it is sent only after the
        // call was actually started.
        if (isVideoCallStarted)
            builder.add("call_duration", tvCallDuration.getText().toString());

        RestClient.getApiInterface(this).changeOpenTokStatus(Dependencies.getStringLocale(this), builder.build().getMap()).
                enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void success(CommonResponse responseBody) {
                        if (!emptyBody) {
                            setTextFor(R.id.tvChangeLanguage, R.string.task_completed);
                            setVisibilityFor(R.id.ivFileDownload, View.GONE);
                            setVisibilityFor(R.id.ivDelete, View.GONE);
                            clearAndFinish(Restring.getString(OpenTokActivity.this,R.string.task_without_location));
                        }
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }

    /**
     * Initialise the media player for the outGoing calls when actually the call is outGoing
     */
    private void initSoundForOutGoingCall() {
        setMediaPlayer(false, R.raw.map_style_black);
        startPlayer();
    }

    /**
     * Initialise the media player for the incoming calls
     */
    private void initSoundForIncomingCall() {
        setMediaPlayer(true, 0);
        startPlayer();
    }

    private void setMediaPlayer(boolean isIncoming, int resource) {
        // The tone that this one replaces is let go.
        if (player != null) player.release();
        if (isIncoming) {
            // The same tone is used for every incoming call. For outgoing calls the resource comes
            // from the caller.
            player = MediaPlayer.create(getApplicationContext(), R.raw.record_start);
        } else {
            player = MediaPlayer.create(getApplicationContext(), resource);
        }
        // The audio mode is switched to in-call with the speaker on, so the tone and the later
        // call audio play through the loudspeaker.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(true);
        }
        player.setVolume(1f, 1f);
        // The tone loops until stopPlayer is called. Callers are responsible for stopping it.
        player.setLooping(true);
    }

    /**
     * Stop the playing media player if it is in running state
     */
    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Start the playing of media player for the call states of video calls
     */
    private void startPlayer() {
        if (player != null)
            player.start();
    }

    /**
     * To do the microphone operation and change the status of the calling
     */
    private void performMicrophoneOperation() {
        if (isMute) {
            ivMicrophone.setImageResource(R.drawable.ic_user);
            changeMicrophoneStatus(false);
        } else {
            ivMicrophone.setImageResource(R.drawable.ic_more);
            changeMicrophoneStatus(true);
        }
        // isMute flips after the audio change and tracks the icon shown. The initial false matches
        // the unmuted state that onDestroy restores.
        isMute = !isMute;
    }

    /**
     * Method to change the microphone status of the calling it can be of two type mute {true} or Un-mute {false}
     *
     * @param mute key to know what state of microphone is to be changed
     */
    private void changeMicrophoneStatus(boolean mute) {
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setMicrophoneMute(mute);
        }
    }

    /**
     * Api hit to generate the session id and init the session according to that
     */
    private void apiHitInitiateSession() {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        builder.add("user_id", userId + "");
        builder.add("job_id", jobId);
        RestClient.getApiInterface(this).generateOpentokSession(Dependencies.getStringLocale(this),
                builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The server's response supplies the api key, session id and token that are used
                // to build and connect the session.
                OpentokData result = commonResponse.toResponseModel(OpentokData.class);
                onSessionIdGenerated(result);
            }

            @Override
            public void failure(APIError error) {
                onSessionIdGenerationFailed(error.getMessage());
            }
        });
    }

    /**
     * clear the opentok activity completely and finish the call
     */
    private void clearAndFinish(final String description) {
        isVideoCallStarted = false;
        // Also stops the 40 second auto-reject, so it cannot run on an activity that is closing.
        if (callTimer != null)
            callTimer.removeCallbacksAndMessages(null);
        // The service only handles calls that never got answered. Stopping it here keeps it from
        // reporting again after this call ends.
        stopService(new Intent(this, ForceDisconnectionService.class));
        stopPlayer();
        // A null or empty description skips the snackbar. Callers pass null when another screen
        // already reports the reason.
        if (description != null && !description.isEmpty()) {
            Utils.snackBar(this, description);
        }

        // The one second delay lets the snackbar be seen before the activity closes.
        // finishAndRemoveTask needs Lollipop or later, so older versions fall back to finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
            }
        }, 1000);
    }

    /**
     * Callback for when opentok session id generation has been failed
     */
    private void onSessionIdGenerationFailed(String errorMessage) {
        clearAndFinish(errorMessage);
    }

    /**
     * Callback for the generation of the session id from the server
     *
     * @param data the data that has been received from the call back
     */
    private void onSessionIdGenerated(OpentokData data) {
        // The server's call log id replaces any value from the intent. The status calls that
        // follow use this new id.
        callLogId = data.getCallLogId() + "";
        stopPlayer();
        // The first tone is stopped and replaced by another one that plays while the callee is
        // being rung.
        setMediaPlayer(false, R.raw.notification);
        startPlayer();
        // startSession must come first, because connectSession uses mSession.
        startSession(data);
        connectSession(data.getToken());
        // The watchdog service and the 40 second timer both start only once a session exists. For
        // incoming calls the service starts in initVideoCall instead.
        startForceDisconnectionService();
        initCallTimer();
    }

    /**
     * Start the session for the video call using opentok
     */
    private void startSession(OpentokData data) {
        // The session is only built here. Connecting is done separately, so an incoming call can
        // wait for the user to accept.
        mSession = new Session.Builder(this, data.getApiKey(), data.getSessionId()).build();
        token = data.getToken();
        mSession.setSessionListener(this);
    }

    /**
     * Used to connect the session to start the video and audio connection
     */
    private void connectSession(String token) {
        // Needs startSession to have run first, otherwise mSession is null.
        mSession.connect(token);
    }

    /**
     * Disconnect the session of the video and audio call when any one side disconnects {cut the call}
     */
    private void disconnectSession() {
        setVisibilityFor(R.id.ltr, View.GONE);
        player.stop();
        if (mSession != null)
            mSession.disconnect();
    }

    /**
     * Initialise the video call as per the requirement
     */
    private void initVideoCall() {
        requestPermissions();
        // Outgoing calls must first get a session from the server. Incoming calls already carry
        // the session id, token and api key in the intent, and they connect only once the user
        // accepts.
        if (isOutGoingCall) {
            initSoundForOutGoingCall();
            apiHitInitiateSession();
        } else {
            startForceDisconnectionService();
            initSoundForIncomingCall();
            OpentokData data = new OpentokData();
            data.setSessionId(getIntent().getStringExtra("session_id"));
            data.setToken(getIntent().getStringExtra("token"));
            data.setApiKey(getIntent().getStringExtra("api_key"));
            startSession(data);
        }
    }

    /**
     * Initialise the views and bind the listeners to them
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tvMsgRight)).setText(name);
        tvCallDuration = findViewById(R.id.tvCaptions);
        ImageView ivUserImage = findViewById(R.id.ivPreview);
        startImageAnimation();
        ivCallRejected = findViewById(R.id.ivFileDownload);
        ivCallRejected.setOnClickListener(this);
        ivCallAccepted = findViewById(R.id.ivDelete);
        ivCallAccepted.setOnClickListener(this);
        findViewById(R.id.ivDeleteAudio).setOnClickListener(this);
        ivRecord = findViewById(R.id.iv_rec_aud);
        ivRecord.setOnClickListener(this);
        ivMicrophone = findViewById(R.id.ivVideoView);
        findViewById(R.id.folder_info).setOnClickListener(this);
        findViewById(R.id.forever).setOnClickListener(this);

        if (!isOutGoingCall) {
            setTextFor(R.id.tvChangeLanguage, R.string.tax_document);
            ivCallAccepted.setVisibility(View.VISIBLE);
        }
        mPublisherViewContainer = findViewById(R.id.frameBottomSheet);
        mSubscriberViewContainer = findViewById(R.id.frameRideStarted);

        // The loop exits once isVideoCallStarted turns false, which clearAndFinish does, so the
        // thread ends when the call ends.
        callDurationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isVideoCallStarted) {
                        performCallDuration();
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setTextFor(int resId, int stringId) {
        ((TextView) findViewById(resId)).setText(Restring.getString(this, stringId));
    }

    /**
     * Start the animation for the background image container
     */
    private void startImageAnimation() {
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.right_in);
        findViewById(R.id.flContainer).startAnimation(slideUp);
    }

    /**
     * Set the visibility for a view
     *
     * @param id         id of the view
     * @param visibility visibility states of the view (one of the android.view.View.VISIBLE,GONE,INVISIBLE)
     */
    private void setVisibilityFor(final int id, int visibility) {
        findViewById(id).setVisibility(visibility);
    }

    /**
     * Initialise the data from the intent for name and {@link OpenTokActivity#isOutGoingCall}
     */
    private void initData() {
        name = getIntent().getStringExtra("name");
        jobId = getIntent().getStringExtra("job_id");
        // The extra "is_ongoing" is what marks an outgoing call. If it is missing, the call is
        // treated as incoming.
        isOutGoingCall = getIntent().getBooleanExtra("is_ongoing", false);
        image = getIntent().getStringExtra("image");
        callLogId = getIntent().getStringExtra("call_log_id");
        userId = getIntent().getStringExtra("user_id");
    }
}
