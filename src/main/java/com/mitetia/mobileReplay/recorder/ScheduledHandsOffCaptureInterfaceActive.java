/*
 * Blocks captures while the interface keeps changing without a touch, and returns the strategy to
 * the running state once REST_TIME ms pass with no further activity. Each activity event cancels
 * the pending timer and starts a new one, so the switch happens REST_TIME after the last event.
 * Touches change nothing in this state.
 */
package com.mitetia.mobileReplay.recorder;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Represents the ScheduledHandsOffCaptureStrategy's state when the interface is changing,
 * but the user isn't interacting with the screen.
 */
public class ScheduledHandsOffCaptureInterfaceActive extends ScheduledTouchSensitiveStrategyBaseState {
    ScheduledHandsOffCaptureStrategy captureStrategy;
    Timer inactivityTimer;

    public ScheduledHandsOffCaptureInterfaceActive(ScheduledHandsOffCaptureStrategy captureStrategy) {
        super(captureStrategy);
        this.captureStrategy = captureStrategy;
    }

    private void resetTimer() {
        if(inactivityTimer != null)
            inactivityTimer.cancel();
    }

    /**
     * Example: activity at 0, 100 and 200 ms moves the state to running at about 450 ms. The
     * switch runs on the timer's own thread, and each restart creates a new Timer.
     */
    void restartInactivityTimer() {
        resetTimer();
        inactivityTimer = new Timer();
        inactivityTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                captureStrategy.setState(new ScheduledHandsOffCaptureRunning(captureStrategy));
            }
        }, HierarchyWalker.REST_TIME);
    }

    @Override
    public void onInterfaceActivity() {
        restartInactivityTimer();
    }

    @Override
    public void onTouch(View view, MotionEvent event, ScheduledTouchSensitiveStateContext context) {
        // Touches are ignored in this state.
    }

    @Override
    public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext context) {

    }

    @Override
    public void onDetach() {
        resetTimer();
    }

    @Override
    public boolean shouldAllowCapture() {
        return false;
    }

    @Override
    public void onEnterState() {
        restartInactivityTimer();
    }
}
