/*
 * Performs a blocking GET with 40-second connect and read timeouts and returns the whole body
 * decoded as UTF-8, whether the server answered with a success or an error status.
 */
package com.obvalin.metering.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A plain GET that hands back the answer's body.
 */
public class HttpRequester {

    public String getJSONFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(40000);
        connection.setReadTimeout(40000);
        // For status 400 and above the body comes from the error stream, so the caller gets the
        // error body as text instead of an exception.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
