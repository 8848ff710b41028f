package com.mitetia.mobileReplay.recorder;

import android.util.Log;

import java.util.Timer;

/**
 * Scheduled hands-off capture that also walks the view hierarchy whenever
 * the layout changes.
 */
public class LayoutAwareCaptureStrategy extends ScheduledHandsOffCaptureStrategy {
    protected Timer queuedWalkRequestTimer = new Timer();

    LayoutAwareCaptureStrategy(CaptureStrategyContext context, ScheduledTouchSensitiveCaptureStrategy.StrategyContext strategyContext, HierarchyWalker walker) {
        super(context, strategyContext, walker);
    }

    /**
     * A false return covers resting, walking and a missing walker. The state decides what to do
     * with the dropped layout change.
     */
    @Override
    void onLayoutChange() {
        // Ask the walker to walk if it is ready, otherwise let the state handle it.
        if (!requestWalk()) {
            state.onLayoutChangeWhileWalkerBusy();
        }
    }

    /**
     * Returns true only when a walk was started. The walk runs synchronously on the calling
     * thread.
     */
    @Override
    public boolean requestWalk() {
        if (this.walker != null) {
            if (walker.isResting()) {
                Log.d("FORESEE_STRATEGY", "walker is resting");
                // Walker is resting.
                return false;
            } else if (walker.isWalking()) {
                Log.d("FORESEE_STRATEGY", "walker is already walking: ");
                // Walker is already walking, bail
                return false;
            } else {
                Log.d("FORESEE_STRATEGY", "walker ready");
                this.walker.walk();
                return true;
            }
        } else {
            // No walker available.
            return false;
        }
    }

    @Override
    void onDetach() {
        state.onDetach();
        queuedWalkRequestTimer.cancel();
    }

    @Override
    void startCapture() {
        // The state is set before super.startCapture, so the strategy begins in the running state
        // that allows captures.
        setState(new ScheduledHandsOffCaptureRunning(this));
        super.startCapture();
    }



}
