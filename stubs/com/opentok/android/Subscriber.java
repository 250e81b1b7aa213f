// Stand-in for OpenTok's Subscriber (see Session.java): a peer's stream, shown in a plain view.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Subscriber {
    private final View view;

    private Subscriber(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
    }

    public View getView() {
        return view;
    }

    public static class Builder {
        private final Context context;

        /**
         * This ignores the stream, which the SDK plays.
         */
        public Builder(Context context, Stream stream) {
            this.context = context;
        }

        public Subscriber build() {
            return new Subscriber(context);
        }
    }
}
