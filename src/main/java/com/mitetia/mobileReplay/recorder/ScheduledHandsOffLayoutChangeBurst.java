/*
 * Strategy state entered when the layout changes while the hierarchy walker is busy. It refuses
 * scheduled captures and ignores touch, rate and activity events. It waits for 250 ms without
 * further layout changes, and each new change restarts the wait. It then asks the strategy for a
 * walk. If the walk is accepted it switches to the interface-active state; if not, it waits again.
 * For example, changes at 0, 100 and 200 ms lead to a walk request at about 450 ms.
 */
package com.mitetia.mobileReplay.recorder;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduledHandsOffLayoutChangeBurst extends ScheduledTouchSensitiveStrategyBaseState
{
    /**
     * This first Timer is cancelled and replaced when the constructor calls restartTimer.
     */
    Timer layoutActivityTimer = new Timer();
    LayoutAwareCaptureStrategy captureStrategy;
    ScheduledTouchSensitiveCaptureStrategy.ScheduledTouchSensitiveStrategyState previousState;

    public ScheduledHandsOffLayoutChangeBurst(LayoutAwareCaptureStrategy captureStrategy, ScheduledTouchSensitiveCaptureStrategy.ScheduledTouchSensitiveStrategyState previousState)
    {
        super(captureStrategy);
        this.captureStrategy = captureStrategy;

        // don't preserve ourself as the previous state
        if (!(previousState instanceof ScheduledHandsOffLayoutChangeBurst))
        {
            // When the interrupted state was itself a burst, previousState stays null.
            this.previousState = previousState;
        }

        restartTimer();
    }

    @Override
    public boolean shouldAllowCapture() {
        return false;
    }

    @Override
    public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext context) {

    }

    @Override
    public void onTouch(View v, MotionEvent event, ScheduledTouchSensitiveStateContext context) {

    }

    @Override
    public void onInterfaceActivity() {

    }

    @Override
    public void onDetach() {
        // Cancelling the timer means no walk is requested, and no state change made, after detach.
        stopTimer();
    }

    @Override
    public void onLayoutChangeWhileWalkerBusy() {
        restartTimer();
    }

    private void stopTimer()
    {
        if (layoutActivityTimer != null)
        {
            layoutActivityTimer.cancel();
        }
    }

    private void restartTimer() {
        // A cancelled java.util.Timer cannot schedule again, so a fresh Timer is created on every
        // restart.
        if (layoutActivityTimer != null) {
            layoutActivityTimer.cancel();
        }
        layoutActivityTimer = new Timer();
        layoutActivityTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer's own thread. A false result means the walk was refused,
                // so the wait starts over instead of leaving the strategy stuck in this state.
                boolean requested = captureStrategy.requestWalk();
                if (requested) {
                    captureStrategy.setState(new ScheduledHandsOffCaptureInterfaceActive(captureStrategy));
                } else {
                    restartTimer();
                }
            }
        }, ScheduledHandsOffCaptureStrategy.interfaceInactivityPeriod);
    }
}
