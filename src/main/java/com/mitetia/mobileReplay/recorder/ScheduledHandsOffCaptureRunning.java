package com.mitetia.mobileReplay.recorder;

import android.view.MotionEvent;
import android.view.View;

/**
 * Represents the ScheduledHandsOffCaptureStrategy's state when not touching the screen.
 */
public class ScheduledHandsOffCaptureRunning extends ScheduledTouchSensitiveStrategyBaseState {
    ScheduledHandsOffCaptureStrategy captureStrategy;

    public ScheduledHandsOffCaptureRunning(ScheduledHandsOffCaptureStrategy captureStrategy) {
        super(captureStrategy);
        this.captureStrategy = captureStrategy;
    }

    @Override
    public void onTouch(View view, MotionEvent event, ScheduledTouchSensitiveStateContext context) {
        // In this strategy, touches are only interesting as a way to prevent additional captures
        // from occurring.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // getAction is compared unmasked, so only a first-pointer ACTION_DOWN stops capture.
            // Extra fingers going down do not.
            captureStrategy.setState(new ScheduledHandsOffCaptureStopped(captureStrategy));
        }
    }

    @Override
    public void onInterfaceActivity() {
        // Interface activity takes priority over running: captures are blocked until it settles.
        captureStrategy.setState(new ScheduledHandsOffCaptureInterfaceActive(captureStrategy));
    }

    @Override
    public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext context) {

    }

    @Override
    public void onDetach() { }

    @Override
    public boolean shouldAllowCapture() {
        return true;
    }
}
