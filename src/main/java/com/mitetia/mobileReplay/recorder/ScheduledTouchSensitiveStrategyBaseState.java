package com.mitetia.mobileReplay.recorder;

public abstract class ScheduledTouchSensitiveStrategyBaseState implements ScheduledTouchSensitiveCaptureStrategy.ScheduledTouchSensitiveStrategyState {
    ScheduledTouchSensitiveCaptureStrategy captureStrategy;

    protected ScheduledTouchSensitiveStrategyBaseState(ScheduledTouchSensitiveCaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
    }

    @Override
    public void onLayoutChangeWhileWalkerBusy() {
        // Only LayoutAwareCaptureStrategy reports layout changes, so the cast holds here.
        // Passing this lets the burst record the state it interrupted.
        captureStrategy.setState(new ScheduledHandsOffLayoutChangeBurst((LayoutAwareCaptureStrategy) captureStrategy, this));
    }

    @Override
    public void onEnterState() {
        // no-op
    }
}
