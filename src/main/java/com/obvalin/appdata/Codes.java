/*
 * Pairs each status the app handles with its numeric code, for example ACTION_COMPLETE with 200
 * and INVALID_ACCESS_TOKEN with 101, which getStatusCode returns.
 */
package com.obvalin.appdata;

public class Codes {

    /**
     * Status codes that the server answers with.
     */
    public enum StatusCode {
        ACTION_COMPLETE(200),
        INVALID_ACCESS_TOKEN(101),
        REQUEST_ERROR(400);

        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
