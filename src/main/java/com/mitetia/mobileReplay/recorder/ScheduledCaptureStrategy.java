/*
 * Repeatedly asks the context for a capture on an executor, at the rate the strategy context
 * supplies, and registers itself in the constructor to hear rate changes. startCapture and
 * stopCapture toggle the capturing flag and the scheduled task under the object lock. Rate changes
 * are handed to the executor and reschedule only if capturing is still on when they run.
 */
package com.mitetia.mobileReplay.recorder;

import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Requests captures at a set interval instead of when the screen is being drawn.
 */
class ScheduledCaptureStrategy extends CaptureStrategy implements ScheduledCaptureRateChangeListener {
    private StrategyContext strategyContext;

    private ScheduledFuture<?> scheduledFuture;
    private boolean capturing;
    ScheduledThreadPoolExecutor executor = new ScheduledSingleThreadExecutor();

    ScheduledCaptureStrategy(CaptureStrategyContext context, StrategyContext strategyContext, HierarchyWalker walker) {
        super(context, walker);
        this.strategyContext = strategyContext;
        strategyContext.setCaptureRateChangeListener(this);
    }

    @Override
    synchronized void startCapture() {
        Log.d("FORESEE_CAPTURE", "Scheduling capture");
        capturing = true;
        scheduleCapture(strategyContext.getCaptureRate());
    }

    private void scheduleCapture(int captureRateMS) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                context.requestCapture();
            }
        };
        if(scheduledFuture != null) {
            // Passing false lets a capture that is already running finish while no further runs
            // start; stopCapture passes true to interrupt it.
            scheduledFuture.cancel(false);
        }
        // A zero initial delay requests the first capture at once; a non-positive rate makes
        // scheduleAtFixedRate throw IllegalArgumentException.
        scheduledFuture = executor.scheduleAtFixedRate(command, 0, captureRateMS, TimeUnit.MILLISECONDS);
        Log.d("FORESEE_CAPTURE", String.format("Updating capture rate to %d", captureRateMS));
    }

    @Override
    synchronized void stopCapture() {
        Log.d("FORESEE_CAPTURE", "Stopping scheduled capture");
        capturing = false;
        if(scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }

    @Override
    public void onCaptureRateChanged(final int captureRate) {
        // The rescheduling runs later on the executor, so a stopCapture that takes the lock first
        // wins and the queued change does nothing.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ScheduledCaptureStrategy.this) {
                    if (!capturing) {
                        return;
                    }
                    Log.d("FORESEE_CAPTURE", String.format("Updating capture rate to %d", captureRate));
                    scheduleCapture(captureRate);
                }
            }
        });
    }

    @Override
    void onInterfaceActivity() {
        // This strategy never makes changes based on interface activity.
    }

    @Override
    void onDetach() {}

    interface StrategyContext {
        int getCaptureRate();
        void setCaptureRateChangeListener(ScheduledCaptureRateChangeListener strategy);
    }
}
