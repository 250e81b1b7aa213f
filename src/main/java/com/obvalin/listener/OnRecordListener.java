package com.obvalin.listener;

/**
 * What the record button reports: pressed, slid away, released with the time held, or released
 * too soon.
 */
public interface OnRecordListener {

    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    /**
     * Called for a press too short to count as a recording.
     */
    void onLessThanSecond();
}
