package com.obvalin.model;

import com.obvalin.appdata.Constants;

/**
 * An audio field's recording: where it is, and how far its save has got.
 */
public class AddAudioItem {
    private String audio;
    /**
     * Null until set.
     */
    private Constants.ActionEvent event;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }
}
