/*
 * Blocks captures while a touch is held. An up or cancel event returns the strategy to the running
 * state, and interface activity moves it to the interface-active state, even mid-touch.
 */
package com.mitetia.mobileReplay.recorder;

import android.view.MotionEvent;
import android.view.View;

/**
 * Represents the ScheduledHandsOffCaptureStrategy's state when touching the screen.
 */
public class ScheduledHandsOffCaptureStopped extends ScheduledTouchSensitiveStrategyBaseState {
    ScheduledHandsOffCaptureStrategy captureStrategy;

    public ScheduledHandsOffCaptureStopped(ScheduledHandsOffCaptureStrategy captureStrategy) {
        super(captureStrategy);
        this.captureStrategy = captureStrategy;
    }

    @Override
    public void onTouch(View view, MotionEvent event, ScheduledTouchSensitiveStateContext context) {
        // ACTION_UP or ACTION_CANCEL resumes capturing. Other actions leave it
        // blocked.
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // getAction() includes pointer index bits, so a secondary pointer lifting reports
            // ACTION_POINTER_UP and does not resume capturing; only the final ACTION_UP does.
            captureStrategy.setState(new ScheduledHandsOffCaptureRunning(captureStrategy));
        }
    }

    @Override
    public void onInterfaceActivity() {
        captureStrategy.setState(new ScheduledHandsOffCaptureInterfaceActive(captureStrategy));
    }

    @Override
    public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext context) {
    }

    @Override
    public void onDetach() { }

    @Override
    public boolean shouldAllowCapture() {
        return false;
    }
}
