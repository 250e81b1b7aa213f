/*
 * Credentials for joining a video call session: api key, session id, token and a call log id. The
 * SerializedName annotations map snake_case JSON keys onto camelCase fields.
 */
package com.obvalin.model.opentok;

import com.google.gson.annotations.SerializedName;

/**
 * A video call's session as the server issues it.
 */
public class OpentokData {
    @SerializedName("api_key")
    private String apiKey;
    @SerializedName("session_id")
    private String sessionId;
    /**
     * No annotation, since the JSON key and the field name already match.
     */
    private String token;
    @SerializedName("call_log_id")
    private String callLogId;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The call log id has a getter only and no setter.
     */
    public String getCallLogId() {
        return callLogId;
    }
}
