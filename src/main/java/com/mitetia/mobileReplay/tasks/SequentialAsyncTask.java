/*
 * Each instance wraps its own doInBackground call in a FutureTask and queues it on a static
 * executor with one core thread, one maximum thread and an unbounded queue, so tasks start in the
 * order execute was called. A task runs at most once. execute moves status from PENDING to RUNNING
 * and stores the parameters, and the worker sets FINISHED after doInBackground returns. cancel
 * delegates to the FutureTask.
 */
package com.mitetia.mobileReplay.tasks;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs background tasks in series on a single worker thread shared by all
 * instances of this class.
 */
public abstract class SequentialAsyncTask<Param> {
    /**
     * Idle timeout in seconds; with core and maximum size both one and no core timeout set, it
     * does not retire the single worker.
     */
    private static final int KEEP_ALIVE = 10;
    /**
     * Unbounded, so submissions are never rejected for lack of room; queued tasks wait behind the
     * one that is running.
     */
    private static final BlockingQueue<Runnable> workQueue =
            new LinkedBlockingQueue<Runnable>();
    private static final ThreadFactory threadFactory =
            new ThreadFactory() {
        // Numbers threads from 1 for their names, e.g. "SequentialAsyncTask #1".
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "SequentialAsyncTask "
                    + "#" + count.getAndIncrement());
        }
    };
    private static ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, KEEP_ALIVE, TimeUnit.SECONDS,
                    workQueue, threadFactory);

    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished.
         */
        FINISHED
    }

    private volatile Status status = Status.PENDING;

    private WorkerRunnable<Param> worker =
            new WorkerRunnable<Param>() {
        @Override
        public Void call() throws Exception {
            // Lowers the shared worker thread's priority so background work competes less with the
            // UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            doInBackground(params);
            // An exception from doInBackground skips this line and leaves status RUNNING;
            // FutureTask keeps the exception.
            status = Status.FINISHED;
            return null;
        }
    };
    private FutureTask future = new FutureTask<Void>(worker);

    public final void execute(Param... params) {
        // Only a PENDING task may start; a second call throws IllegalArgumentException naming
        // RUNNING or FINISHED.
        if (status == Status.PENDING) {
            status = Status.RUNNING;
            // Params are set before the future is handed to the executor, so the worker sees them
            // when call runs.
            worker.params = params;
            executor.execute(future);
        } else {
            String message = "Cannot execute task:";
            switch (status) {
                case RUNNING:
                    message += " the task is already running";
                    break;
                case FINISHED:
                    message += " the task is has already been executed";
                    break;
                default:
                    message += " " + status;
                    break;
            }
            throw new IllegalArgumentException(message);
        }
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling a queued task stops it from running, but status stays RUNNING because only
        // the worker changes it.
        return future.cancel(mayInterruptIfRunning);
    }

    public final Status getStatus() {
        return status;
    }

    protected abstract void doInBackground(Param... params);

    private static abstract class WorkerRunnable<Params> implements Callable<Void> {
        Params[] params;
    }
}
