package com.mitetia.mobileReplay.recorder;

public abstract class ScheduledTouchSensitiveStrategyBaseState implements ScheduledTouchSensitiveCaptureStrategy.ScheduledTouchSensitiveStrategyState {
    LayoutAwareCaptureStrategy captureStrategy;

    protected ScheduledTouchSensitiveStrategyBaseState(ScheduledTouchSensitiveCaptureStrategy captureStrategy) {
        // Every strategy passed to a state must be a LayoutAwareCaptureStrategy, or this cast
        // throws ClassCastException.
        this.captureStrategy = (LayoutAwareCaptureStrategy) captureStrategy;
    }

    @Override
    public void onLayoutChangeWhileWalkerBusy() {
        // Passing this lets the burst record the state it interrupted.
        captureStrategy.setState(new ScheduledHandsOffLayoutChangeBurst(captureStrategy, this));
    }

    @Override
    public void onEnterState() {
        // no-op
    }
}
