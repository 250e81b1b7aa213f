/*
 * Message strings keyed by name; java.util.Map here shadows the model Map.
 */
package com.obvalin.model;

import java.util.Map;

public class Translation {
    private Map<String, String> messages;

    public Map<String, String> getMessages() {
        return messages;
    }
}
