// Stand-in for OpenTok's PublisherKit (see Session.java): the camera's stream, shown in a plain
// view.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class PublisherKit {
    private final View view;
    private boolean backCamera;
    PublisherListener listener;
    Stream stream;

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    PublisherKit(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    /**
     * Switches between the front and the back camera.
     */
    public void cycleCamera() {
        // This only recolours the view; the SDK switches the device camera.
        backCamera = !backCamera;
        view.setBackgroundColor(backCamera ? Color.GRAY : Color.DKGRAY);
    }
}
