/*
 * Capture strategy whose capture rate follows the user's finger. In the stopped state nothing is
 * captured. In the out-of-touch state captures run at the context's regular rate. ACTION_DOWN
 * captures at once, enters the in-touch state and reschedules at the in-touch rate. ACTION_UP or
 * ACTION_CANCEL captures again, returns to the out-of-touch state and reschedules at the regular
 * rate. External rate changes take effect only while out of touch.
 */
package com.mitetia.mobileReplay.recorder;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class ScheduledHandsOnCaptureStrategy
        extends ScheduledTouchSensitiveCaptureStrategy
        implements ScheduledCaptureRateChangeListener, View.OnTouchListener, ScheduledTouchSensitiveStateContext {
    /**
     * Second context that supplies the in-touch rate. The inherited context supplies the regular
     * rate and receives listener registration.
     */
    private StrategyContext scheduledTouchStrategyContext;

    ScheduledHandsOnCaptureStrategy(CaptureStrategyContext context, ScheduledTouchSensitiveCaptureStrategy.StrategyContext scheduledTouchSensitiveStrategyContext, StrategyContext scheduledTouchStrategyContext, HierarchyWalker hierarchyWalker) {
        super(context, hierarchyWalker);

        // Assigned directly rather than through setState, because setState logs the previous state
        // and would fail while state is still null.
        state = new ScheduledHandsOnCaptureStopped(this);

        this.scheduledTouchSensitiveStrategyContext = scheduledTouchSensitiveStrategyContext;
        this.scheduledTouchStrategyContext = scheduledTouchStrategyContext;
        this.scheduledTouchSensitiveStrategyContext.setTouchEventListener(this);
        this.scheduledTouchSensitiveStrategyContext.setCaptureRateChangeListener(this);
    }

    @Override
    void startCapture() {
        // Installed before super.startCapture so the immediate first tick is allowed.
        setState(new ScheduledHandsOnCaptureRunningOutOfTouch(this));
        super.startCapture();
    }

    @Override
    synchronized void stopCapture() {
        // Back to the stopped state, so a later touch or rate change schedules no capture.
        setState(new ScheduledHandsOnCaptureStopped(this));
        super.stopCapture();
    }

    @Override
    public void applyInTouchCaptureRate() {
        // The reschedule runs on the strategy's executor, the same thread as updateCaptureRate.
        // The in-touch rate is read when the task runs, not when it is queued.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v("FORESEE_STRATEGY", String.format("Updating capture rate to %d", scheduledTouchStrategyContext.getInTouchCaptureRate()));
                scheduleCapture(scheduledTouchStrategyContext.getInTouchCaptureRate());
            }
        });
    }

    /**
     * Inactive state: it allows no capture and ignores every event. Layout-change handling is
     * inherited from the base state.
     */
    private static class ScheduledHandsOnCaptureStopped extends ScheduledTouchSensitiveStrategyBaseState {

        public ScheduledHandsOnCaptureStopped(ScheduledTouchSensitiveCaptureStrategy captureStrategy) {
            super(captureStrategy);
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

        }
    }

    /**
     * Idle running state: it allows periodic capture and re-reads the regular rate when that rate
     * changes.
     */
    private static class ScheduledHandsOnCaptureRunningOutOfTouch extends ScheduledTouchSensitiveStrategyBaseState {
        public ScheduledHandsOnCaptureRunningOutOfTouch(ScheduledTouchSensitiveCaptureStrategy captureStrategy) {
            super(captureStrategy);
        }

        @Override
        public boolean shouldAllowCapture() {
            return true;
        }

        @Override
        public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext context) {
            context.updateCaptureRate();
        }

        @Override
        public void onTouch(View v, MotionEvent event, ScheduledTouchSensitiveStateContext context) {
            // Only ACTION_DOWN is handled here, so moves and other actions received out of touch
            // change nothing.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.v("FORESEE_CAPTURE", "TouchDrivenCaptureStrategy: capturing view");
                // The capture of the pressed screen comes first. The state then switches, so that
                // later touches are handled by the in-touch state, and the faster schedule is
                // applied last.
                context.captureView();
                context.setState(new ScheduledHandsOnCaptureRunningInTouch(captureStrategy));
                context.applyInTouchCaptureRate();
            }
        }

        @Override
        public void onInterfaceActivity() {

        }

        @Override
        public void onDetach() {

        }
    }

    /**
     * State while a finger is down. Captures run at the in-touch rate.
     */
    private static class ScheduledHandsOnCaptureRunningInTouch extends ScheduledTouchSensitiveStrategyBaseState {
        public ScheduledHandsOnCaptureRunningInTouch(ScheduledTouchSensitiveCaptureStrategy captureStrategy) {
            super(captureStrategy);
        }

        @Override
        public boolean shouldAllowCapture() {
            return true;
        }

        /**
         * Rate changes are ignored while touching, because the regular rate is re-read via
         * updateCaptureRate when the finger lifts.
         */
        @Override
        public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext context) {

        }

        @Override
        public void onTouch(View v, MotionEvent event, ScheduledTouchSensitiveStateContext context) {
            // ACTION_UP or ACTION_CANCEL leaves this state. Other actions keep the in-touch rate.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.v("FORESEE_CAPTURE", "TouchDrivenCaptureStrategy: capturing view");
                context.captureView();
                context.setState(new ScheduledHandsOnCaptureRunningOutOfTouch(captureStrategy));
                context.updateCaptureRate();
            }
        }

        @Override
        public void onInterfaceActivity() {

        }

        @Override
        public void onDetach() {

        }
    }

    /**
     * Adds the rate used between ACTION_DOWN and ACTION_UP or ACTION_CANCEL.
     */
    interface StrategyContext extends ScheduledTouchSensitiveCaptureStrategy.StrategyContext {
        int getInTouchCaptureRate();
    }
}
