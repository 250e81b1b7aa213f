// Stand-in for OpenTok's Android SDK (not served): an in-process video service. Sessions built with
// the same session id in one process see each other's published streams. Callbacks arrive on the
// main thread, after the call that caused them, as the SDK's do. Disconnecting destroys the own
// published streams first (their publishers' onStreamDestroyed), then the peers get
// onStreamDropped, then the session itself onDisconnected.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {
    private static final Map<String, List<Session>> rooms = new HashMap<>();
    private final String sessionId;
    private final List<PublisherKit> publishers = new ArrayList<>();
    private SessionListener listener;
    private boolean connected;

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * Joins the session's room: onConnected, then onStreamReceived for each stream already there.
     */
    public void connect(String token) {
        // The token is never checked, whereas OpenTok's connect rejects an invalid or expired
        // token with an error instead of connecting.
        if (connected) return;
        connected = true;
        List<Session> room = room();
        room.add(this);
        post(() -> {
            if (listener != null) listener.onConnected(this);
            for (Session peer : new ArrayList<>(room)) {
                if (peer == this) continue;
                for (PublisherKit publisher : peer.publishers) {
                    if (listener != null) listener.onStreamReceived(this, publisher.stream);
                }
            }
        });
    }

    public void publish(PublisherKit publisher) {
        if (!connected) {
            post(() -> {
                if (listener != null) listener.onError(this, new OpentokError("Not connected"));
            });
            return;
        }
        publisher.stream = new Stream();
        publishers.add(publisher);
        post(() -> {
            if (publisher.listener != null) publisher.listener.onStreamCreated(publisher, publisher.stream);
            for (Session peer : peers()) {
                if (peer.listener != null) peer.listener.onStreamReceived(peer, publisher.stream);
            }
        });
    }

    /**
     * Empty body: nothing reaches the subscriber, whereas OpenTok's subscribe starts receiving the
     * stream's media into it.
     */
    public void subscribe(Subscriber subscriber) {
    }

    public void disconnect() {
        if (!connected) return;
        connected = false;
        List<Session> peers = peers();
        room().remove(this);
        List<PublisherKit> own = new ArrayList<>(publishers);
        publishers.clear();
        post(() -> {
            for (PublisherKit publisher : own) {
                if (publisher.listener != null) publisher.listener.onStreamDestroyed(publisher, publisher.stream);
                for (Session peer : peers) {
                    if (peer.listener != null) peer.listener.onStreamDropped(peer, publisher.stream);
                }
            }
            if (listener != null) listener.onDisconnected(this);
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private List<Session> room() {
        return rooms.computeIfAbsent(sessionId, id -> new ArrayList<>());
    }

    private List<Session> peers() {
        List<Session> peers = new ArrayList<>(room());
        peers.remove(this);
        return peers;
    }

    public static class Builder {
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            // The context and the API key are ignored, whereas an OpenTok session needs a valid
            // API key before it can connect.
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }
}
