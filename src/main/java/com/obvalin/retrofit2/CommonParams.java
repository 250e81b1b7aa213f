/*
 * Builds a map of form fields with string values, converting each value with String.valueOf and
 * dropping nulls.
 */
package com.obvalin.retrofit2;

import java.util.HashMap;
import java.util.Map;

/**
 * Form fields of a request; null values are left out.
 */
public class CommonParams {
    private final Map<String, String> map;

    /**
     * Shares the builder's map, so add calls made on the builder after build still change this
     * object.
     */
    private CommonParams(Builder builder) {
        map = builder.map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public static class Builder {
        private final Map<String, String> map = new HashMap<>();

        /**
         * Adding an existing key replaces its earlier value.
         */
        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, String.valueOf(value));
            }
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
