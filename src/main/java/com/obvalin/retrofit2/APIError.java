package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * A failed request: the server's status and message, or the network's failure.
 */
public class APIError {
    /**
     * The server's status, the HTTP code, or NETWORK_FAILURE (900) when no answer came.
     */
    private final int statusCode;
    private final String message;
    /**
     * Null for network failures and errors without a readable body.
     */
    private final JsonElement data;

    public APIError(int statusCode, String message, JsonElement data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The error's data read as the given model; null when it has none or it is not an object.
     */
    public <T> T toResponseModel(Class<T> type) {
        return data == null || !data.isJsonObject() ? null : new Gson().fromJson(data, type);
    }
}
