/*
 * Records the microphone as AAC in an MPEG-4 container, to a file named after the id in the audio
 * directory. Only one MediaRecorder exists at a time: starting releases any earlier one, and a
 * failed start releases the new one, so a later stop does nothing.
 */
package com.obvalin.plugin;

import android.app.Activity;
import android.media.MediaRecorder;

import com.obvalin.appdata.Constants;
import com.obvalin.utility.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into the audio folder, one file per id.
 */
public class AudioRecorder {
    private MediaRecorder mediaRecorder;

    public AudioRecorder(Activity activity) {
    }

    public void startRecording(String id) {
        releaseMediaRecorder();
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs the source before the format, and the format before the encoder and
        // output file, or it throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // With id "abc", the file is the audio directory, a separator, "abc" and then the audio
        // extension.
        mediaRecorder.setOutputFile(Utils.getDirectory(Constants.FileType.AUDIO_FILE) + File.separator + id
                + Constants.FileType.AUDIO_FILE.extension);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            releaseMediaRecorder();
        }
    }

    public void stopRecording(String id) {
        if (mediaRecorder != null) {
            try {
                // Throws IllegalStateException when the recorder is not recording; the exception
                // is logged, and the recorder is still released below.
                mediaRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        releaseMediaRecorder();
    }

    public void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
