/*
 * Builds multipart text parts: each value becomes a text/plain RequestBody, and null values are
 * dropped.
 */
package com.obvalin.retrofit2;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Text parts of a multipart request; null values are left out.
 */
public class MultipartParams {
    /**
     * Parsed once and reused for every part.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private final HashMap<String, RequestBody> map;

    /**
     * Shares the builder's map, so later add calls on the builder change this object too.
     */
    private MultipartParams(Builder builder) {
        map = builder.map;
    }

    public HashMap<String, RequestBody> getMap() {
        return map;
    }

    public static class Builder {
        private final HashMap<String, RequestBody> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                // For example, add("count", 3) stores a text/plain body "3"; adding a key again
                // replaces the earlier part.
                map.put(key, RequestBody.create(TEXT, String.valueOf(value)));
            }
            return this;
        }

        public MultipartParams build() {
            return new MultipartParams(this);
        }
    }
}
