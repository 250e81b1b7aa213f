/*
 * Passes press, drag and release on this button to its RecordView, measuring the drag as
 * horizontal distance from where the press began. setRecordView must be called before the first
 * touch, because each handled action calls into it.
 */
package com.obvalin.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * The button held to record; it hands its touches to the RecordView.
 */
public class RecordButton extends ImageButton {
    private RecordView recordView;
    private float downX;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the offset does not depend on where the view itself
                // sits.
                downX = event.getRawX();
                recordView.onActionDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                // For example, a press at x=500 dragged to x=200 passes -300, and RecordView
                // compares its absolute value.
                recordView.onActionMove(event.getRawX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
                recordView.onActionUp();
                return true;
            // ACTION_CANCEL and other actions go to ImageButton's default handling, so they never
            // reach RecordView.
            default:
                return super.onTouchEvent(event);
        }
    }
}
