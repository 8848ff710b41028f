/*
 * Serialises every call into the current capture state behind one fair reentrant lock. Each
 * package method wraps a call on stateDelegate in a command and runs it through
 * execWithCaptureStateCommand, passing this proxy as the CaptureStateContext and, for most calls,
 * the ScreenRecorderContext. A state switches the active state by calling setCaptureState on that
 * context. Because the lock is reentrant, a state can make that call from inside its own command
 * on the same thread without deadlocking. In debug mode the lock logs acquisition, release and
 * contention, and logs a stack trace when the main thread has to wait.
 */
package com.mitetia.mobileReplay.recorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.mitetia.mobileReplay.domain.DeviceRotationEventData;
import com.mitetia.mobileReplay.domain.SessionEvent;

import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadSafeCaptureStateProxy implements CaptureStateContext {
    private final DebuggableReentrantLock monitor;
    /**
     * Replaced only by setCaptureState under monitor, and read by the commands while monitor is
     * held, so a transition cannot interleave with a state call.
     */
    private CaptureState stateDelegate;
    private ScreenRecorderContext contextDelegate;

    public ThreadSafeCaptureStateProxy(CaptureState startState, ScreenRecorderContext screenRecorderContext,
                                       boolean debugEnabled) {
        stateDelegate = startState;
        contextDelegate = screenRecorderContext;
        // The fair lock (super(true) below) hands the lock to waiting threads roughly in arrival
        // order, so queued capture events keep their order.
        monitor = new DebuggableReentrantLock(debugEnabled);
    }

    void attachActivity(final Activity activity) {
        execWithCaptureStateCommand(new CaptureStateCommand() {
            @Override
            public void exec(CaptureStateContext context) {
                // stateDelegate is read inside the command, after the lock is taken, so whichever
                // state is current at that moment handles the call, not the state that was current
                // when the method was entered.
                stateDelegate.attachActivity(activity, context, contextDelegate);
            }
        });
    }

    void onReady() {
        execWithCaptureStateCommand(new CaptureStateCommand() {
            @Override
            public void exec(CaptureStateContext context) {
                stateDelegate.onReady(context, contextDelegate);
            }
        });
    }

    void requestCapture(final View viewToCapture, final CaptureViewCallback callback) {
        execWithCaptureStateCommand(new CaptureStateCommand() {
            @Override
            public void exec(CaptureStateContext context) {
                stateDelegate.requestCapture(viewToCapture, callback, context, contextDelegate);
            }
        });
    }

    void onViewCaptured(final String sessionGroupId, final String sessionId, final Bitmap capturedBitmap,
                        final long time, final MaskSet masks, final View view) {
        execWithCaptureStateCommand(new CaptureStateCommand() {
            @Override
            public void exec(CaptureStateContext context) {
                stateDelegate.onViewCaptured(sessionGroupId, sessionId, capturedBitmap, time, masks, view,
                                             context, contextDelegate);
            }
        });
    }

    /**
     * Aborts and detaches pass only the proxy context; the state gets no ScreenRecorderContext for
     * these two calls.
     */
    void onViewCaptureAborted() {
        execWithCaptureStateCommand(new CaptureStateCommand() {
            @Override
            public void exec(CaptureStateContext context) {
                stateDelegate.onViewCaptureAborted(context);
            }
        });
    }

    void onOrientationCaptured(final String sessionGroupId,
                               final String sessionId,
                               final SessionEvent<DeviceRotationEventData> deviceRotationEvent) {
        execWithCaptureStateCommand(new CaptureStateCommand() {
            @Override
            public void exec(CaptureStateContext context) {
                stateDelegate.onOrientationCaptured(sessionGroupId, sessionId, deviceRotationEvent,
                                                    context, contextDelegate);
            }
        });
    }

    void detachActivity() {
        execWithCaptureStateCommand(new CaptureStateCommand() {
            @Override
            public void exec(CaptureStateContext context) {
                stateDelegate.detachActivity(context);
            }
        });
    }

    @Override
    public Void setCaptureState(CaptureState newState) {
        monitor.lock();
        try {
            stateDelegate = newState;
        } finally {
            monitor.unlock();
        }

        return null;
    }

    private void execWithCaptureStateCommand(CaptureStateCommand cmd) {
        // lock() comes before try, so finally unlocks only a lock that was actually acquired, and
        // it still unlocks if the state throws.
        monitor.lock();
        try {
            // Passing this lets the running state replace itself through setCaptureState.
            cmd.exec(this);
        } finally {
            monitor.unlock();
        }
    }

    @Override
    public String toString() {
        return String.format("%s [%s]", super.toString(), stateDelegate.toString());
    }

    interface CaptureStateCommand {
        void exec(CaptureStateContext context);
    }

    private static class DebuggableReentrantLock extends ReentrantLock {
        private final boolean debug;

        private DebuggableReentrantLock(boolean debug) {
            super(true);

            this.debug = debug;
        }

        @Override
        public void lock() {
            if (debug) {
                // getOwner() is non-null while another thread holds the lock, so this thread is
                // about to block. The else branch covers a free lock or a reentrant acquisition,
                // and it logs before super.lock() really takes the lock.
                if (!isHeldByCurrentThread() && getOwner() != null) {
                    Log.v("FORESEE_DEBUG",
                          String.format("Lock currently held by [%s] at %d. [%s] blocking pending lock acquisition",
                                        getOwner(),
                                        new Date().getTime(),
                                        Thread.currentThread().toString()));

                    // Waiting on the main looper's thread stalls the UI, so this case also logs
                    // where the call came from.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        Log.w("FORESEE_CAPTURE", "Ruh-roh! We're blocking on the main thread, waiting for " +
                                "a lock!");

                        StringBuilder builder = new StringBuilder();
                        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
                            builder.append(element.toString() + "\n");
                        }

                        Log.w("FORESEE_CAPTURE", builder.toString());
                    }
                } else {
                    Log.v("FORESEE_DEBUG", String.format("Lock acquired by [%s] at %d",
                                                         Thread.currentThread().toString(), new Date().getTime()));
                }
            }

            // Acquisition happens whether or not debug logging is on, and the logging above never
            // changes the locking behaviour.
            super.lock();
        }

        @Override
        public void unlock() {
            if (debug) {
                Log.v("FORESEE_DEBUG", String.format("Lock released by [%s] at %d",
                                                     Thread.currentThread().toString(), new Date().getTime()));
            }

            // ReentrantLock.unlock throws IllegalMonitorStateException if the calling thread does
            // not hold the lock, and that happens after the release message has been logged.
            super.unlock();
        }
    }
}
