package com.obvalin.model.SafeCurfewPass;

/**
 * The server's answer to the curfew pass export.
 */
public class SafeCurfewPassResponse {
    /**
     * Null when the answer carries no data; check before use.
     */
    private Data data;

    public Data getData() {
        return data;
    }
}
