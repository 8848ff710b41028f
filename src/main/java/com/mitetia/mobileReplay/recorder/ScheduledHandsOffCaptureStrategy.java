/*
 * Touch-and-scroll-driven capture strategy that starts in a stopped state and registers itself
 * with the given context as the listener for touch, scroll and capture-rate events, so each
 * reaches its current state object. Starting capture installs the running state before the base
 * class schedules captures, and detaching is passed to the current state.
 */
package com.mitetia.mobileReplay.recorder;

class ScheduledHandsOffCaptureStrategy extends ScheduledTouchSensitiveCaptureStrategy implements ScheduledCaptureRateChangeListener, ScheduledTouchSensitiveStateContext
{
    static final int interfaceInactivityPeriod = 250;

    ScheduledHandsOffCaptureStrategy(CaptureStrategyContext contextParam, ScheduledTouchSensitiveCaptureStrategy.StrategyContext scheduledTouchSensitiveStrategyContext, HierarchyWalker hierarchyWalker)
    {
        super(contextParam, hierarchyWalker);

        state = new ScheduledHandsOffCaptureStopped(this);

        this.scheduledTouchSensitiveStrategyContext = scheduledTouchSensitiveStrategyContext;

        this.scheduledTouchSensitiveStrategyContext.setTouchEventListener(this);
        this.scheduledTouchSensitiveStrategyContext.setOnScrollListener(this);
        this.scheduledTouchSensitiveStrategyContext.setCaptureRateChangeListener(this);
    }

    @Override
    void onDetach()
    {
        state.onDetach();
    }

    @Override
    void startCapture()
    {
        // Set before super.startCapture so that the first tick, which fires with no delay, is
        // judged by the running state rather than the stopped one.
        setState(new ScheduledHandsOffCaptureRunning(this));
        super.startCapture();
    }
}
