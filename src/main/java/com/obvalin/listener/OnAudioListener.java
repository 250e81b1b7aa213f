package com.obvalin.listener;

/**
 * What the audio player reports as it starts.
 */
public interface OnAudioListener {

    void onStartListener();

    void onMediaPlayerStarted();

    /**
     * Whether the player started.
     */
    void onStatusListener(boolean bSuccess);
}
