/*
 * Touch listener for the record button that starts recording when the finger goes down and stops
 * it when the finger is lifted, through SoundRecorderFragment's static methods.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records while the button is held down.
 */
final class RecordTouchListener implements View.OnTouchListener {
    final SoundRecorderFragment fragment;

    RecordTouchListener(SoundRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                SoundRecorderFragment.startRecording(fragment);
                // Consuming ACTION_DOWN is what makes the view deliver the matching ACTION_UP to
                // this listener.
                return true;
            case MotionEvent.ACTION_UP:
                SoundRecorderFragment.stopRecording(fragment);
                return true;
            default:
                // Moves and any other actions are not consumed.
                return false;
        }
    }
}
