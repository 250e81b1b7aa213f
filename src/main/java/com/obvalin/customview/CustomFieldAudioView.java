/*
 * Shows one audio field of a task as a small panel that can record, upload, play back and delete a
 * single recording. A hold-to-record view drives recording; when it finishes, the file is saved
 * under a name built from the field label and job id, size-checked, uploaded to remote storage and
 * then sent to the API. When caching is required, the local path is stored in the local database
 * instead. Playback goes through a lazily created AudioPlayer, with a Handler loop that moves the
 * seek bar and timer. The constructor must inflate and bind the views before render, and render
 * must set mInstance before any recorder, player or upload call, because file names and request
 * fields read it.
 */
package com.obvalin.customview;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.activities.EditTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.listener.AWSUploadListener;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.listener.OnAudioListener;
import com.obvalin.listener.OnRecordListener;
import com.obvalin.model.AddAudioItem;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.model.UniversalPojo;
import com.obvalin.plugin.AudioPlayer;
import com.obvalin.plugin.AudioRecorder;
import com.obvalin.plugin.RecordButton;
import com.obvalin.plugin.RecordView;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements CustomField.Listener, so the bound CustomField can call render, getStatus, reflect,
 * getView and getItemView on this object.
 */
public class CustomFieldAudioView implements CustomField.Listener {

    /**
     * Compared with Utils.getFileSizeInKB using a strict less-than, so a 4,499 KB file is accepted
     * and a 4,500 KB file is rejected.
     */
    private static final int AUDIO_SIZE = 4500;
    final String TAG = CustomFieldAudioView.class.getName();
    /**
     * Cast from the listener passed to the constructor, so that listener must also be an Activity
     * or construction fails with a ClassCastException.
     */
    private final Activity mActivity;
    private ImageButton ibStartPlayer;
    private TextView tvCustomFieldLabel;

    private View view;
    private Task mCurrentTask;
    /**
     * Field currently shown. Set by render and swapped by reflect; the unique file id, the request
     * labels and the stored data all come from it.
     */
    private CustomField mInstance;
    /**
     * Recreated on each render. It holds the current audio path and the event that getStatus
     * reports.
     */
    private AddAudioItem addAudioItem;
    private ImageView ivDeleteAudio;
    private int uploadRetryCount = 0;
    private AudioRecorder mAudioRecorder;
    private SeekBar sbAudioProgress;
    private TextView tvAudioTimer;
    private AudioPlayer mAudioPlayer;
    /**
     * Playback offset in milliseconds where the next play starts. It is kept on pause, set by user
     * seeks and set to 0 by a resetting stop.
     */
    private int playerCurrentPosition = 0;
    private Handler handler;
    private RelativeLayout rlAudioPlayer, rlAudioRecorder, rlAudioUploading;
    /**
     * True when the host is EditTaskActivity. It is passed to the task's required and editable
     * checks, and init starts with the delete icon hidden when it is true.
     */
    boolean isEditTask = false;

    TextView tvRequired;

    private RelativeLayout llAudio;
    private LinearLayout llParentLayout;
    private CustomViewListener customViewListener;
    /**
     * Written only as side effects of getConditionalItemPosition, and used only when that method
     * returns something other than -1.
     */
    private int parentItemPosition, childItemPosition;

    private Runnable mRunnable;
    private RecordView mRecordView;

    /**
     * Order matters: the layout must be inflated before init looks up its children, and init must
     * run before setDefault, because stopAudioPlayer touches those views and sets the play button
     * tag.
     */
    public CustomFieldAudioView(CustomViewListener customViewListener) {
        this.mActivity = (Activity) customViewListener;
        this.mCurrentTask = customViewListener.getCurrentTask();
        this.customViewListener = customViewListener;
        if (customViewListener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        // Inflated with no parent, so the view is not attached here; the host adds the view
        // returned by render or getItemView.
        view = LayoutInflater.from(mActivity).inflate(R.layout.layout_custom_field_audio, null);
        init();
        setDefault();
    }

    /**
     * This method sets listener to the record button
     */
    private void setListener() {
        mRecordView.setOnRecordListener(new OnRecordListener() {
            // Computed once, when the listener object is created in setListener, and then reused
            // by all four callbacks below.
            int tempPosition = getConditionalItemPosition();

            @Override
            public void onStart() {
                Log.e("RecordView", "onStart");
                // Before acting, the callback reports to the host which field is active: the
                // top-level index when tempPosition is -1, otherwise the parent, child and item
                // coordinates.
                if (tempPosition == -1) {
                    customViewListener.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
                } else {
                    customViewListener.setConditionalItemPosition(parentItemPosition, childItemPosition, tempPosition);
                }
                // Recording starts first, and then the host is asked to stop any other player.
                startRecording();
                customViewListener.stopPlayer();
            }

            @Override
            public void onCancel() {
                Log.e("RecordView", "onCancel");
                if (tempPosition == -1) {
                    customViewListener.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
                } else {
                    customViewListener.setConditionalItemPosition(parentItemPosition, childItemPosition, tempPosition);
                }

                // Ends through stopRecording(false), which calls the recorder's stopRecording with
                // the unique id. onLessThanSecond releases the recorder instead.
                stopRecording(false);
                showRecorder();
            }

            @Override
            public void onFinish(long recordTime) {
                if (tempPosition == -1) {
                    customViewListener.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
                } else {
                    customViewListener.setConditionalItemPosition(parentItemPosition, childItemPosition, tempPosition);
                }

                // The formatted time is only logged; the upload path does not use it.
                String time = getHumanTimeText(recordTime);
                Log.e("RecordView", "onFinish");
                Log.e("RecordTime", time);
                // Switches to the player panel first; saveRecorder then stops the recorder with
                // the unique id and starts the upload of the file at getAudioFilePath.
                showPlayer();
                saveRecorder();
            }

            @Override
            public void onLessThanSecond() {
                if (tempPosition == -1) {
                    customViewListener.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
                } else {
                    customViewListener.setConditionalItemPosition(parentItemPosition, childItemPosition, tempPosition);
                }
                Log.e("RecordView", "onLessThanSecond");
                // A recording shorter than a second is released rather than stopped, and the
                // recorder panel comes back.
                stopRecording(true);
                showRecorder();
            }
        });

        // This sets listeners to various button and views.
        ivDeleteAudio.setOnClickListener(v -> {
            // Deleting first reports the position, then asks for confirmation. Only the positive
            // action deletes and returns to the recorder panel; the negative action does nothing.
            int position = getConditionalItemPosition();
            if (position == -1) {
                customViewListener.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
            } else {
                customViewListener.setConditionalItemPosition(parentItemPosition, childItemPosition, position);
            }


            new OptionsDialog.Builder(mActivity).message(R.string.delete_this_audio_text).listener( new OptionsDialog.Listener() {
                @Override
                public void performPositiveAction(int dialogId, Bundle bundle) {
                    deleteAudio();
                    showRecorder();
                }
                @Override
                public void performNegativeAction(int dialogId, Bundle bundle) {
                }
            }).build().show();
        });

        ibStartPlayer.setOnClickListener(v -> {
            int position = getConditionalItemPosition();
            if (position == -1) {
                customViewListener.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
            } else {
                customViewListener.setConditionalItemPosition(parentItemPosition, childItemPosition, position);
            }
            // The tag holds the drawable id of the current icon; ic_pause means audio is playing,
            // so the click pauses and keeps the position. The int cast works because setDefault
            // already set the tag through stopAudioPlayer.
            if ((int) ibStartPlayer.getTag() == R.drawable.ic_pause) {
                stopAudioPlayer(false);
            } else {
                customViewListener.stopPlayer();
                startAudioPlayer();
            }
        });
    }

    /**
     * This method starts process to save audio into external storage.
     */
    private void saveRecorder() {
        // Without the storage and microphone permissions nothing happens; checkPermission also
        // asks the user for them.
        if (!checkPermission()) {
            return;
        }

        if (!AppManager.getInstance().isNetworkOrCacheEnable(mActivity)) {
            // The recording is dropped, and the recorder and the microphone are let go.
            getAudioRecorder().releaseMediaRecorder();
            return;
        }

        // Stopping with the same unique id that getAudioFilePath uses ties the recorded file to
        // the path uploaded next. The player is reset first so a play from an earlier file does
        // not go on.
        getAudioRecorder().stopRecording(getUniqueId());
        stopAudioPlayer(true);
        uploadCustomFieldAudio(getAudioFilePath());
    }

    /**
     * This method starts recorder and voice will be recorded after this method is called.
     */
    private void startRecording() {
        if (!checkPermission()) {
            return;
        }
        // The file name comes from getUniqueId, so render must have set mInstance before the
        // record view can start.
        getAudioRecorder().startRecording(getUniqueId());
    }

    /**
     * This method stops the voice recording.
     */
    private void stopRecording(boolean isReleaseRecorder) {
        if (!checkPermission()) {
            return;
        }

        // false stops the recording with its id; true only releases the recorder.
        if (!isReleaseRecorder) {
            getAudioRecorder().stopRecording(getUniqueId());
        } else {
            getAudioRecorder().releaseMediaRecorder();
        }
    }

    /**
     * This method starts player and recorded audio will be played after this method is called.
     */
    private void startAudioPlayer() {
        if (!checkPermission()) {
            return;
        }

        Log.e(TAG, "Start Player");
        // Resumes at playerCurrentPosition and passes both the stored fleet data and the local
        // file path; AudioPlayer decides which one to play. On completion the player stops with a
        // full reset.
        getAudioPlayer().startPlayAudio(playerCurrentPosition, mInstance.getFleet_data(), getAudioFilePath(), mediaPlayer -> {
            stopAudioPlayer(true);
        }, new OnAudioListener() {
            @Override
            public void onStartListener() {
                // The player callbacks are wrapped in runOnUiThread, so the views change on the
                // main thread whichever thread the player calls from. While the player prepares,
                // the upload spinner stands in for a loading indicator and the play button is
                // hidden.
                mActivity.runOnUiThread(() -> {
                    rlAudioUploading.setVisibility(View.VISIBLE);
                    ibStartPlayer.setVisibility(View.GONE);
                });
            }

            @Override
            public void onMediaPlayerStarted() {
                mActivity.runOnUiThread(() -> {
                    ibStartPlayer.setImageResource(R.drawable.ic_pause);
                    ibStartPlayer.setTag(R.drawable.ic_pause);
                    ibStartPlayer.setVisibility(View.VISIBLE);
                    rlAudioUploading.setVisibility(View.GONE);
                    // The progress loop starts only once playback has really begun, so getDuration
                    // gives the seek bar a usable maximum.
                    setAudioProgress();
                });
            }

            @Override
            public void onStatusListener(boolean bSuccess) {
                // Only failure is handled, by a full stop and reset; success needs nothing more
                // here.
                if (!bSuccess) {
                    mActivity.runOnUiThread(() -> stopAudioPlayer(true));
                }
            }
        });
    }

    /**
     * This will stop the audio player.
     */
    public void stopAudioPlayer(boolean isProgressReset) {
        // Public so the host can stop this player when another field starts playing. It always
        // shows the play icon and tag, and it removes the progress loop before the player stops so
        // the loop cannot write the timer again.
        Log.e(TAG, "Stop Player");
        rlAudioUploading.setVisibility(View.GONE);
        ibStartPlayer.setVisibility(View.VISIBLE);
        ibStartPlayer.setImageResource(R.drawable.ic_play);
        ibStartPlayer.setTag(R.drawable.ic_play);
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }

        getAudioPlayer().stopPlay();
        // Reset sends the seek bar, position and timer back to the start. Otherwise the position
        // is kept; a pause at 75,000 ms shows "01:15", and the next play resumes at 75,000.
        if (isProgressReset) {
            sbAudioProgress.setProgress(0);
            playerCurrentPosition = 0;
            tvAudioTimer.setText(R.string.initial_timer_state);
        } else {
            playerCurrentPosition = getAudioPlayer().getCurrentPosition();
            tvAudioTimer.setText(getHumanTimeText(playerCurrentPosition));
        }
    }

    @Override
    public View render(final CustomField customField) {
        // Binds the field and registers this object as its listener. Then it chooses the panel
        // from the stored data and applies the editable and required rules.
        mInstance = customField;
        mInstance.setListener(this);
        setListener();
        /*Check data is there in custom field or not.*/
        String data = Utils.assign(customField.getFleet_data(), customField.getData());

        // Shows the required marker only when the task reports this field as required for the
        // current mode.
        tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(customField.getLabelName(mActivity));
        tvRequired.setText(Restring.getString(mActivity, R.string.required));
        ArrayList<String> audioPaths;

        // Stored data may be a JSON array of paths or a single plain path. A plain path fails the
        // array parse and becomes the only entry; for example, ["a.mp3","b.mp3"] gives two
        // entries, and only the first is used. Gson returns null for null or empty input, which
        // leads to the recorder panel.
        try {
            audioPaths = new Gson().fromJson(data, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception ignore) {
            audioPaths = new ArrayList<>();
            audioPaths.add(data);
        }

        addAudioItem = new AddAudioItem();
        // With no audio, fleet data is cleared and the recorder is shown. Otherwise the first path
        // is written to both fleet data and data, with event NONE, and the player is shown.
        if (audioPaths == null || audioPaths.isEmpty()) {
            customField.setFleet_data("");
            showRecorder();
        } else {
            addAudioItem.setAudio(audioPaths.get(0));
            addAudioItem.setEvent(Constants.ActionEvent.NONE);
            customField.setFleet_data(addAudioItem.getAudio());
            customField.setData(addAudioItem.getAudio());
            showPlayer();
        }

        // When render runs on the main thread, runOnUiThread in showPlayer and showRecorder runs
        // at once, so the visibility checks below see the panel just chosen.
        if (mCurrentTask.isEditable(mInstance, isEditTask)) {
            llAudio.setVisibility(View.VISIBLE);

            if (rlAudioPlayer.getVisibility() == View.VISIBLE) {
                ivDeleteAudio.setVisibility(View.VISIBLE);
            }
        } else {
            // A field that cannot be edited keeps an existing recording playable, with the delete
            // icon taking space but hidden. Without a recording, the whole audio area is removed.
            if (rlAudioPlayer.getVisibility() == View.VISIBLE) {
                ivDeleteAudio.setVisibility(View.INVISIBLE);
            } else {
                llAudio.setVisibility(View.GONE);
            }
        }

        // When the audio area is gone, the parent gets 16 dp of bottom padding in place of the
        // missing controls.
        if (llAudio.getVisibility() == View.GONE) {
            llParentLayout.setPadding(0, 0, 0, Utils.dpToPx(mActivity, 16));
        }
        setListener();
        return view;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        // Reports NONE before the first render. After that it reports the event of the current
        // item: NONE, UPLOADING or SUCCESSFULLY_UPLOADED.
        if (addAudioItem != null)
            return addAudioItem.getEvent();
        else
            return Constants.ActionEvent.NONE;
    }

    @Override
    public void reflect(CustomField customField) {
        // Only swaps the field object; no view is redrawn.
        this.mInstance = customField;
    }

    /**
     * Shows the player panel and hides the recorder; showRecorder does the opposite, so at most
     * one of the two is visible after either call.
     */
    private void showPlayer() {
        mActivity.runOnUiThread(() -> {
            rlAudioPlayer.setVisibility(View.VISIBLE);
            rlAudioRecorder.setVisibility(View.GONE);

        });
    }

    final void showRecorder() {
        mActivity.runOnUiThread(() -> {
            rlAudioPlayer.setVisibility(View.GONE);
            rlAudioRecorder.setVisibility(View.VISIBLE);
        });
    }

    /**
     * This method sets the views.
     */
    private void init() {
        mRecordView = view.findViewById(R.id.record_view);

        rlAudioPlayer = view.findViewById(R.id.rlAudioPlayer);
        rlAudioRecorder = view.findViewById(R.id.rlAudioRecorder);

        RecordButton ibRecord = view.findViewById(R.id.recordBtn);
        ivDeleteAudio = view.findViewById(R.id.ivDeleteAudio);

        ibStartPlayer = view.findViewById(R.id.ibStartPlayer);
        sbAudioProgress = view.findViewById(R.id.sbAudioProgress);
        tvAudioTimer = view.findViewById(R.id.tvAudioTimer);
        tvRequired = view.findViewById(R.id.tvRequired);
        rlAudioUploading = view.findViewById(R.id.rlAudioUpload);

        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        llAudio = view.findViewById(R.id.llAudio);
        llParentLayout = view.findViewById(R.id.llParentLayout);


        // Links the record button to the record view, so press gestures on the button reach the
        // OnRecordListener set in setListener.
        ibRecord.setRecordView(mRecordView);
        // In edit mode the delete icon starts hidden; render shows it again when the field is
        // editable and a recording exists.
        if (isEditTask)
            ivDeleteAudio.setVisibility(View.INVISIBLE);
    }


    /**
     * This at the launch of activity and make the default state of the views.
     */
    private void setDefault() {
        // Puts the player in its stopped, reset state, which also sets the ic_play tag that the
        // play button click reads.
        stopAudioPlayer(true);

        Utils.setVisibility(View.GONE, rlAudioUploading);
        Utils.setVisibility(View.VISIBLE, ibStartPlayer);
    }

    /**
     * This will delete audio from the server.
     */
    final void deleteAudio() {
        // Does nothing when neither network nor cache is available. Otherwise the field is cleared
        // at once, before the server answers.
        if (!AppManager.getInstance().isNetworkOrCacheEnable(mActivity)) {
            return;
        }

        AppManager.getInstance().logFirebaseEvent("delete_custom_field_audio");
        // The old path is captured before the field is cleared, so it can be sent as the data to
        // delete and restored if the request fails.
        final String audioPath = Utils.assign(mInstance.getFleet_data());
        updateCustomField("");
        stopAudioPlayer(true);
        tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.VISIBLE : View.GONE);
        // With caching required, the delete is stored as a local "delete" record and the task is
        // saved locally; no request is made.
        if (AppManager.getInstance().isCachingRequired(mActivity)) {
            com.obvalin.utility.Log.e(TAG, "Delete" + audioPath + " " + mInstance.getLabel() + " " + mCurrentTask.getJob_id());
            RealmOperations.deleteAudio(mActivity, audioPath, mInstance, "delete", Utils.assign(mCurrentTask.getJob_id()), audioPath);
            RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
            return;
        }

        // Sends the parent or own label, the child label and the item label, so the server can
        // find the field even when it sits inside a conditional child item.
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("custom_field_label", Utils.assign(mInstance.getParentLabel(), mInstance.getLabel()))
                .add("job_id", mCurrentTask.getJob_id())
                .add("status", "delete")
                .add("data", audioPath)
                .add("child_label", mInstance.getChildLabel())
                .add("item_label", mInstance.getLabel())
                .build();

        RestClient.getApiInterface(mActivity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(mActivity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                RealmOperations.updateTaskIfExist(mActivity, mCurrentTask);
                // Removes the local copy at getAudioFilePath, the same label-and-job name the next
                // recording will use.
                File file = new File(getAudioFilePath());
                Utils.deleteFile(file);
            }

            @Override
            public void failure(APIError error) {
                // A failure status that calls for caching stores the delete locally; any other
                // failure restores the old path, the required marker and the player panel.
                if (AppManager.getInstance().isCachingRequired(mActivity, error.getStatusCode())) {
                    updateCustomField("");
                    RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
                    Log.e(TAG, "Delete" + audioPath + " " + mInstance.getLabel() + " " + mCurrentTask.getJob_id());
                    RealmOperations.deleteAudio(mActivity, audioPath, mInstance, "delete", Utils.assign(mCurrentTask.getJob_id()), audioPath);
                } else {
                    updateCustomField(audioPath);
                    tvRequired.setVisibility((mCurrentTask.isShowRequired(mInstance, isEditTask)) ? View.VISIBLE : View.GONE);
                    showPlayer();
                    // The error body is read as UniversalPojo; if it says the job was removed, the
                    // host is told through onTaskDeleted.
                    UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                    if (universalPojo != null && mActivity != null) {
                        if (universalPojo.isJobRemoved()) {
                            customViewListener.onTaskDeleted(error.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the same value to fleet data and data; an empty string clears the recording.
     */
    final void updateCustomField(String data) {
        mInstance.setFleet_data(data);
        mInstance.setData(data);
    }


    /**
     * This method returns the human readable time string
     *
     * @param milliSeconds audio duration.
     * @return String
     */
    private String getHumanTimeText(long milliSeconds) {
        // Minutes, then the seconds left over after them, each padded to at least two digits. For
        // example, 75,000 ms gives 1 minute and 75 − 60 = 15 seconds, shown as "01:15"; 6,000,000
        // ms gives "100:00".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliSeconds), TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
    }

    /**
     * This will upload audio to AWS server.
     *
     * @param filePath Audio url locally.
     */
    private void uploadCustomFieldAudio(final String filePath) {
        File file = new File(filePath);
        Log.e(TAG, "File Size :: " + Utils.getFileSizeInKB(file));

        // An oversized file is never uploaded. Only the error snackbar appears, and no upload
        // state is set, because this check comes before any view change.
        if (!isFileSizeValid(file)) {
            startSnackbar();
            return;
        }

        // Delete stays disabled while uploading. The success, caching and final-failure paths each
        // enable it again.
        ivDeleteAudio.setEnabled(false);
        AppManager.getInstance().logFirebaseEvent("add_custom_field_audio");
        rlAudioUploading.setVisibility(View.VISIBLE);
        ibStartPlayer.setVisibility(View.GONE);
        tvRequired.setVisibility((!mCurrentTask.isShowRequired(mInstance, isEditTask)) ? View.GONE : View.VISIBLE);
        // While the upload runs, getStatus reports UPLOADING.
        addAudioItem.setEvent(Constants.ActionEvent.UPLOADING);

        if (AppManager.getInstance().isCachingRequired(mActivity)) {
            cacheUploadAudioField(filePath);
        } else {
            //upload to AWS.
            AppManager.getInstance().updateImage(mActivity, filePath, "task_images", new AWSUploadListener() {

                @Override
                public void onUploaded(String url) {
                    apiUploadAudioField(url);
                }

                @Override
                public void onError(String message) {
                    // Caching is checked again at failure time, so a network loss during the
                    // upload still ends with the file stored locally.
                    if (AppManager.getInstance().isCachingRequired(mActivity)) {
                        cacheUploadAudioField(filePath);
                    } else {
                        uploadRetryCount = 0;
                        rlAudioUploading.setVisibility(View.GONE);
                        ibStartPlayer.setVisibility(View.VISIBLE);
                        ivDeleteAudio.setEnabled(true);
                        Utils.snackBar(mActivity, Restring.getString(mActivity, R.string.failed_to_upload), Snackbar.LENGTH_LONG);
                        tvRequired.setVisibility(!mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * This method will upload audio to the api
     *
     * @param fileUrl audio path on the server.
     */
    private void apiUploadAudioField(final String fileUrl) {
        // Registers an uploaded URL on the task field. The server's returned data, not fileUrl
        // itself, becomes the stored value.
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("custom_field_label", Utils.assign(mInstance.getParentLabel(), mInstance.getLabel()))
                .add("job_id", mCurrentTask.getJob_id())
                .add("custom_url", fileUrl)
                .add("child_label", mInstance.getChildLabel())
                .add("item_label", mInstance.getLabel())
                .build();

        RestClient.getApiInterface(mActivity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(mActivity, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                uploadRetryCount = 0;
                // The path returned by the server is written to the field and to the item, the
                // item is marked SUCCESSFULLY_UPLOADED, and the local copy of the task is updated
                // if it exists.
                updateCustomField(commonResponse.getData());
                AppManager.getInstance().logFirebaseEvent("audio_successfully_uploaded");
                rlAudioUploading.setVisibility(View.GONE);
                ibStartPlayer.setVisibility(View.VISIBLE);
                addAudioItem.setAudio(commonResponse.getData());
                addAudioItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                ivDeleteAudio.setEnabled(true);

                RealmOperations.updateTaskIfExist(mActivity, mCurrentTask);
                tvRequired.setVisibility(!mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void failure(APIError error) {
                if (AppManager.getInstance().isCachingRequired(mActivity, error.getStatusCode())) {
                    cacheUploadAudioField(fileUrl);
                } else {
                    // Up to three retries, only for a network failure or a request error.
                    // uploadRetryCount counts attempts, and success, caching or final failure
                    // reset it to 0.
                    if (uploadRetryCount < 3 && (error.getStatusCode() == ResponseResolver.NETWORK_FAILURE || error.getStatusCode() == Codes.StatusCode.REQUEST_ERROR.getStatusCode())) {
                        AppManager.getInstance().logFirebaseEvent("audio_upload_failed");
                        uploadRetryCount += 1;
                        apiUploadAudioField(fileUrl);
                        return;
                    }

                    uploadRetryCount = 0;
                    rlAudioUploading.setVisibility(View.GONE);
                    ibStartPlayer.setVisibility(View.VISIBLE);
                    ivDeleteAudio.setEnabled(true);
                    Utils.snackBar(mActivity, Restring.getString(mActivity, R.string.failed_to_upload), Snackbar.LENGTH_LONG);
                    tvRequired.setVisibility(!mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.GONE : View.VISIBLE);
                }

                // Runs after both the caching and the final-failure branches; a retry returns
                // before reaching it.
                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                if (universalPojo != null && mActivity != null) {
                    if (universalPojo.isJobRemoved()) {
                        customViewListener.onTaskDeleted(error.getMessage());
                    }
                }
            }
        });
    }


    private void cacheUploadAudioField(final String filePath) {
        // Caching marks the field as not needing an update and the item as SUCCESSFULLY_UPLOADED,
        // so getStatus reports it as a finished upload. It then saves the task and adds a local
        // "audio_added" record holding the path.
        mInstance.setNeedsUpdate(false);
        addAudioItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
        Log.e(TAG, "Insert" + filePath + " " + mInstance.getLabel() + " " + mCurrentTask.getJob_id());
        uploadRetryCount = 0;
        updateCustomField(filePath);
        RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
        RealmOperations.insertAudio(mActivity, mInstance, "audio_added", mCurrentTask.getJob_id(), filePath, filePath);
        rlAudioUploading.setVisibility(View.GONE);
        ibStartPlayer.setVisibility(View.VISIBLE);
        ivDeleteAudio.setEnabled(true);
        tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows an error when the audio file is too large.
     */
    private void startSnackbar() {
        // The snackbar is anchored on this field's view and lasts 2000 ms. Its text may wrap to
        // three lines and is centered; text alignment exists only from API 17, so it is set only
        // there.
        Snackbar snackbar = Snackbar.make(view, Restring.getString(mActivity, R.string.file_size_is_too_large), Snackbar.LENGTH_SHORT).setDuration(2000);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        textView.setTextAppearance(mActivity, R.style.CustomTextAppearance_Light);
        textView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        snackbarView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_bg_color_error));
        snackbar.show();
    }

    /**
     * This return the path of the saved audio.
     *
     * @return String file path
     */
    private String getAudioFilePath() {
        // Audio directory + label + "_" + job id + ".mp3"; a field labelled voice on job 42 gives
        // ".../voice_42.mp3". Each new recording of the field uses the same name.
        return Utils.getDirectory(Constants.FileType.AUDIO_FILE) + File.separator + getUniqueId() + ".mp3";
    }

    /**
     * This returns the lazily created instance of {@link AudioRecorder}
     *
     * @return AudioRecorder
     */
    private AudioRecorder getAudioRecorder() {
        // Created on first use; start, stop and release all act on this one recorder.
        if (mAudioRecorder == null) {
            mAudioRecorder = new AudioRecorder(mActivity);
        }
        return mAudioRecorder;
    }

    /**
     * This method returns whether file size is valid or not.
     *
     * @param file Audio file.
     * @return true or false
     */
    private boolean isFileSizeValid(File file) {
        return Utils.getFileSizeInKB(file) < AUDIO_SIZE;
    }

    /**
     * This method ask for permission at the run time.
     *
     * @return true or false
     */
    private boolean checkPermission() {
        // Asks for storage read/write and microphone access with request code 7. The returned flag
        // lets every recorder and player action return quietly when access is not granted.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        return AppManager.getInstance().askUserToGrantPermission(mActivity, permissions, null, 7);
    }

    /**
     * This method returns the unique id constant.
     *
     * @return String
     */
    private String getUniqueId() {
        // Depends only on the field label and the task's job id, so the file name stays the same
        // across recordings and across renders of the same field.
        return mInstance.getLabel() + "_" + mCurrentTask.getJob_id();
    }

    /**
     * This return the instance of {@link AudioPlayer} class.
     *
     * @return AudioPlayer
     */
    public AudioPlayer getAudioPlayer() {
        // Created on first use and reset once at creation; after that the same player is reused.
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer(mActivity);
            mAudioPlayer.reset();
        }
        return mAudioPlayer;
    }

    /**
     * This method set progress and timer of the audio player
     */
    private void setAudioProgress() {
        Log.e(TAG, "Duration :: " + getAudioPlayer().getDuration());
        // The maximum is the duration in milliseconds, so seek bar progress and getCurrentPosition
        // use the same unit.
        sbAudioProgress.setMax(getAudioPlayer().getDuration());
        // Any earlier loop is removed before a new Handler replaces it, so two loops never update
        // the bar at once.
        if (handler != null && mRunnable != null) {
            handler.removeCallbacks(mRunnable);
        }
        // The Handler binds to the looper of the calling thread; this method is reached from
        // onMediaPlayerStarted inside runOnUiThread, so it is the main thread.
        handler = new Handler();
        mRunnable = () -> {
            sbAudioProgress.setProgress(getAudioPlayer().getCurrentPosition());
            tvAudioTimer.setText(getHumanTimeText(getAudioPlayer().getCurrentPosition()));
            // The loop re-posts itself every 100 ms and keeps going until stopAudioPlayer removes
            // it.
            handler.postDelayed(mRunnable, 100);
        };
        // The first tick runs right away, then the loop repeats.
        handler.postDelayed(mRunnable, 0);

        sbAudioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only seeks made by the user move playback, so the updates from the loop don't
                // seek. The field keeps the place too, so play after a seek while paused starts
                // there.
                if (fromUser) {
                    getAudioPlayer().setCurrentPosition(progress);
                    playerCurrentPosition = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public Object getView() {
        // Returns this object rather than a View; the inflated layout comes from getItemView.
        return this;
    }

    @Override
    public View getItemView() {
        return view;
    }

    /**
     * This method returns the position of this field among the items of its parent's child item.
     *
     * @return position inside the child item, or -1 if the field is not a conditional item
     */
    private int getConditionalItemPosition() {
        // Returns -1 when no match is found, and also when the parent and child match but the list
        // does not hold this field. For example, a parent at index 2, a child at index 1 and this
        // field third in its items give parentItemPosition 2, childItemPosition 1 and a result of
        // 2.
        int itemPosition = -1;
        // If several items match, the last match sets the positions. parentItemPosition and
        // childItemPosition are also written as side effects.
        for (int i = 0; i < mCurrentTask.getFields().getCustom_field().size(); i++) {
            // A top-level field matches only when it has child items and its label equals this
            // field's parent label, ignoring case. A null parent label never matches.
            if (Utils.hasData(mCurrentTask.getFields().getCustom_field().get(i).getChildItemList()) && mInstance.getParentLabel() != null && (mCurrentTask.getFields().getCustom_field().get(i).getLabel().equalsIgnoreCase(mInstance.getParentLabel()))) {
                parentItemPosition = i;
                for (int j = 0; j < mCurrentTask.getFields().getCustom_field().get(i).getChildItemList().size(); j++) {
                    if (!Utils.isEmpty(mInstance.getChildLabel()) && (mCurrentTask.getFields().getCustom_field().get(i).getChildItemList().get(j).getValue().equalsIgnoreCase(mInstance.getChildLabel()))) {
                        childItemPosition = j;
                        // indexOf compares with equals, so the item must be equal to mInstance,
                        // not just share its label.
                        itemPosition = mCurrentTask.getFields().getCustom_field().get(i).getChildItemList().get(j).getItems().indexOf(mInstance);
                    }
                }
            }
        }
        return itemPosition;
    }
}
