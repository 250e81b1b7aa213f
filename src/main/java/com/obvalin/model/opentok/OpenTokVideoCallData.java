package com.obvalin.model.opentok;

import com.google.gson.annotations.SerializedName;

/**
 * A video call's recording as the server started it.
 */
public class OpenTokVideoCallData {
    /**
     * The annotation strings are the JSON keys; renaming the field is harmless, changing the
     * string is not.
     */
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("archive_id")
    private String archiveId;

    public String getVideoId() {
        return videoId;
    }

    public String getArchiveId() {
        return archiveId;
    }
}
