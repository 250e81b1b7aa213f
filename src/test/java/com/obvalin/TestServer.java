package com.obvalin;

import android.content.Context;

import com.obvalin.appdata.Config;
import com.obvalin.utility.Prefs;

import java.io.IOException;

import stubserver.StubServer;

/**
 * One stand-in server for all tests, which the app's server, maps, geocoder and file store settings point at.
 */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    /**
     * The server is made once per process and reused. The four settings are saved on every call,
     * so each test's new application points at it.
     */
    public static synchronized StubServer start(Context context) throws IOException {
        if (server == null) {
            server = new StubServer();
        }
        Prefs.with(context).save(Config.SERVER_URL, server.url());
        Prefs.with(context).save(Config.MAPS_URL, server.url());
        Prefs.with(context).save(Config.GEOCODER_URL, server.url());
        Prefs.with(context).save(Config.FILE_STORE_URL, server.url());
        return server;
    }
}
