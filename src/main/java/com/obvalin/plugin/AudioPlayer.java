/*
 * Plays through one MediaPlayer at a time and remembers the last position after it is released.
 * startPlayAudio first tears down any earlier player, then prepares asynchronously, seeks to the
 * given start, and reports start or failure through the listener. reset releases the player like
 * stopPlay and also clears the position.
 */
package com.obvalin.plugin;

import android.app.Activity;
import android.media.MediaPlayer;

import com.obvalin.listener.OnAudioListener;

import java.io.File;

/**
 * Plays a recording, the local file when there is one, else its stored URL. Stopping remembers
 * where it was.
 */
public class AudioPlayer {
    private MediaPlayer mediaPlayer;
    private int position;

    public AudioPlayer(Activity activity) {
    }

    public void startPlayAudio(int startPosition, String url, String localPath, MediaPlayer.OnCompletionListener onCompletion,
                               OnAudioListener listener) {
        // Releasing the earlier player first keeps only one player alive and saves its position.
        stopPlay();
        listener.onStartListener();
        mediaPlayer = new MediaPlayer();
        try {
            // Uses the url whenever no file exists at localPath.
            mediaPlayer.setDataSource(new File(localPath).exists() ? localPath : url);
            mediaPlayer.setOnCompletionListener(onCompletion);
            // Seeking and starting wait for asynchronous preparation to finish, because a player
            // that is not prepared cannot start.
            mediaPlayer.setOnPreparedListener(player -> {
                player.seekTo(startPosition);
                player.start();
                listener.onMediaPlayerStarted();
            });
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                listener.onStatusListener(false);
                // Returning true marks the error as handled, so MediaPlayer does not then call the
                // completion listener.
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onStatusListener(false);
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            // Read before release, because a released player can no longer report its position.
            position = getCurrentPosition();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * True from a start until the player is stopped, which completion and failure do too.
     */
    public boolean isPlaying() {
        return mediaPlayer != null;
    }

    public int getCurrentPosition() {
        try {
            // Once the player is released, or when it throws IllegalStateException in a bad state,
            // this returns the remembered position.
            return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : position;
        } catch (IllegalStateException e) {
            return position;
        }
    }

    public int getDuration() {
        // Returns 0 while no player exists.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public void setCurrentPosition(int position) {
        // Stored even without a player, so getCurrentPosition reports it until the next start.
        this.position = position;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public void reset() {
        stopPlay();
        position = 0;
    }
}
