/*
 * Turns a touch gesture on the record button into calls on AudioRecorderFragment. A down event
 * starts a recording, and an up or cancel event stops it only while fragment.recorder is non-null,
 * so a release without a started recorder never calls stopRecording.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hold to record: pressing starts a recording, lifting the finger (or a cancelled touch) stops it.
 */
final class RecordButtonTouchListener implements View.OnTouchListener {
    final AudioRecorderFragment fragment;

    RecordButtonTouchListener(AudioRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The masked action drops the pointer-index bits, so events from multi-touch gestures
        // still match the constants.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            fragment.startRecording();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && fragment.recorder != null) {
            fragment.stopRecording();
        }
        // Consuming the down event is what makes the view deliver the later up or cancel event of
        // the same gesture.
        return true;
    }
}
