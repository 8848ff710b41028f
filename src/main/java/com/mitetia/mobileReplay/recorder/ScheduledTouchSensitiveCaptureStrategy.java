/*
 * Base capture strategy that requests captures on a fixed-rate schedule and routes touch, scroll,
 * rate-change and interface-activity events to a replaceable state object. Each scheduled tick
 * asks the current state whether capture is allowed before calling context.requestCapture. States
 * respond by calling back through the ScheduledTouchSensitiveStateContext methods: captureView,
 * setState, updateCaptureRate and applyInTouchCaptureRate. Subclasses must assign state and
 * scheduledTouchSensitiveStrategyContext before any event or startCapture call arrives.
 */
package com.mitetia.mobileReplay.recorder;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.mitetia.sdk.instrumentation.GlobalActivityListener;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScheduledTouchSensitiveCaptureStrategy extends CaptureStrategy implements ScheduledCaptureRateChangeListener, GlobalActivityListener, View.OnTouchListener, ScheduledTouchSensitiveStateContext {
    protected StrategyContext scheduledTouchSensitiveStrategyContext;
    /**
     * Runs both the periodic capture ticks and the queued reschedule tasks.
     */
    ScheduledThreadPoolExecutor executor = new ScheduledSingleThreadExecutor();
    /**
     * Handle of the current periodic schedule. Each reschedule replaces it.
     */
    protected ScheduledFuture<?> scheduledFuture;

    // the capture interval can change in-flight, so we need to keep track of the state of the system beyond just neutral, touch, interface.
    protected ScheduledTouchSensitiveCaptureStrategy.ScheduledTouchSensitiveStrategyState state;

    ScheduledTouchSensitiveCaptureStrategy(CaptureStrategyContext contextParam, HierarchyWalker hierarchyWalker) {
        super(contextParam, hierarchyWalker);
    }

    @Override
    void startCapture() {
        Log.d("FORESEE_STRATEGY", "Starting capture");
        scheduleCapture(this.scheduledTouchSensitiveStrategyContext.getCaptureRate());
    }

    /**
     * Synchronized so that cancelling the old schedule and storing the new one cannot interleave
     * with stopCapture. A rate of zero or less makes scheduleAtFixedRate throw
     * IllegalArgumentException.
     */
    protected synchronized void scheduleCapture(final int captureRate) {
        Runnable requestCaptureRunnable = new Runnable() {
            @Override
            public void run() {
                // The state is read on every tick, so a state change takes effect at the next tick
                // without any rescheduling.
                if (state.shouldAllowCapture()) {
                    context.requestCapture();
                }
            }
        };

        // cancel any current schedule
        if (scheduledFuture != null) {
            // Passing false lets a tick that is already running finish. For example, a rate of 500
            // gives requests at about 0, 500 and 1000 ms after this call.
            scheduledFuture.cancel(false);
        }

        scheduledFuture = executor.scheduleAtFixedRate(requestCaptureRunnable, 0, captureRate, TimeUnit.MILLISECONDS); // 0 delay -> start immediately
        Log.d("FORESEE_STRATEGY", String.format("Scheduled capture at capture rate of %d", captureRate));
    }

    @Override
    synchronized void stopCapture() {
        Log.d("FORESEE_STRATEGY", "Stopping capture");
        if (scheduledFuture != null) {
            // Passing true also interrupts a tick that is running at that moment.
            scheduledFuture.cancel(true);
        }
    }

    @Override
    public void onCaptureRateChanged(int captureRate) {
        // The rate argument is not used here; a state that applies the change re-reads it from the
        // context.
        state.onCaptureRateChanged(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        state.onTouch(v, event, this);

        // return false so that we stay out of band of the normal event delivery system
        return false;
    }

    @Override
    public void captureView() {
        // Requests a capture directly, without checking shouldAllowCapture.
        context.requestCapture();
    }

    @Override
    public void applyInTouchCaptureRate() {
        // implemented in ScheduledHandsOnCaptureStrategy
    }

    @Override
    public void setState(ScheduledTouchSensitiveStrategyState state) {
        // The log line reads this.state, so a state must already be set before the first setState
        // call.
        Log.w("FORESEE_STRATEGY", String.format("Entering %s from %s", state.getClass().getSimpleName(), this.state.getClass().getSimpleName()));
        this.state = state;
        // onEnterState is called only after the field is updated, so any state it triggers is
        // handled by the new state.
        this.state.onEnterState();
    }

    @Override
    public void updateCaptureRate() {
        // The rate is read on the caller's thread and applied later on the executor thread.
        final int captureRate = scheduledTouchSensitiveStrategyContext.getCaptureRate();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v("FORESEE_STRATEGY", String.format("Updating capture rate to %d", captureRate));
                scheduleCapture(captureRate);
            }
        });
    }

    @Override
    public void onInterfaceActivity() {
        state.onInterfaceActivity();
    }

    @Override
    void onDetach() {
        // no-op
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll() {
        state.onInterfaceActivity();
    }

    @Override
    public void onScrollChanged() {
        state.onInterfaceActivity();
    }

    // called when a ListView is scrolled... lets any watchers know that the interface is active
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        state.onInterfaceActivity();
    }

    /**
     * Contract for the states that decide capture permission and react to each event.
     */
    interface ScheduledTouchSensitiveStrategyState {
        boolean shouldAllowCapture();

        void onCaptureRateChanged(ScheduledTouchSensitiveStateContext context);

        void onTouch(View v, MotionEvent event, ScheduledTouchSensitiveStateContext context);

        void onInterfaceActivity();

        /**
         * Called when the layout changes while the walker is busy.
         */
        void onLayoutChangeWhileWalkerBusy();

        void onEnterState();

        void onDetach();
    }

    /**
     * Extends the scheduled-strategy context with registration of the scroll and touch listeners.
     */
    interface StrategyContext extends ScheduledCaptureStrategy.StrategyContext {
        void setOnScrollListener(AbsListView.OnScrollListener onScrollListener);

        void setTouchEventListener(View.OnTouchListener touchEventListener);
    }
}
