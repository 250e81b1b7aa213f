package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * The server's {status, message, data} answer.
 */
public class CommonResponse {
    /**
     * Reads 0 when the answer has no status.
     */
    private int status;
    private String message;
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The data as text: a plain value as it is, an object as JSON.
     */
    public String getData() {
        if (data == null || data.isJsonNull()) return null;
        // For example, data "abc" gives abc without quotes; data {"a":1} gives {"a":1}.
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    /**
     * Package-private so ResponseResolver can pass the raw data on to APIError.
     */
    JsonElement getDataElement() {
        return data;
    }

    public <T> T toResponseModel(Class<T> type) {
        return data == null ? null : new Gson().fromJson(data, type);
    }
}
