package com.obvalin.plugin;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.listener.OnRecordListener;

/**
 * What the record button's holding means: pressing starts, releasing finishes with the time held
 * (or reports less than a second), and sliding a third of the screen away cancels.
 */
public class RecordView extends TextView {
    /**
     * Must be set before the first press; the listener is called without a check.
     */
    private OnRecordListener listener;
    private long startTime;
    private boolean recording;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.hold_to_record);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    void onActionDown() {
        // elapsedRealtime is not moved by changes to the wall clock.
        startTime = SystemClock.elapsedRealtime();
        recording = true;
        setText(R.string.slide_to_cancel);
        listener.onStart();
    }

    void onActionMove(float slidBy) {
        // For example, on a screen 1080 px wide, a slide of more than 360 px either way cancels.
        if (recording && Math.abs(slidBy) > getResources().getDisplayMetrics().widthPixels / 3f) {
            // Cleared so cancel fires once and the release that follows does nothing.
            recording = false;
            setText(R.string.hold_to_record);
            listener.onCancel();
        }
    }

    void onActionUp() {
        if (!recording) return;
        recording = false;
        setText(R.string.hold_to_record);
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        // For example, held 800 ms reports less than a second; held exactly 1000 ms finishes with
        // 1000.
        if (recordTime < 1000) {
            listener.onLessThanSecond();
        } else {
            listener.onFinish(recordTime);
        }
    }
}
