/*
 * Draws a view into a caller-supplied bitmap and reports the outcome through Callback by executing
 * small SequentialAsyncTask instances. run first checks that the weakly held view is still alive
 * and that the capture was not cancelled. It then builds an orientation event from the context's
 * rotation and display size, and checks that the view size matches the canvas and that the screen
 * orientation matches the bitmap's shape. After drawing, it compares the hierarchy walker's masks
 * with a snapshot taken before the draw. Only if they are unchanged are the captured-bitmap and
 * orientation tasks executed; any failed check leads to an abort task instead. An OutOfMemoryError
 * is reported as a capture with a null bitmap and null masks.
 */
package com.mitetia.mobileReplay.recorder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.mitetia.mobileReplay.domain.DeviceRotationEventData;
import com.mitetia.mobileReplay.domain.DeviceRotationEventData.RotationType;
import com.mitetia.mobileReplay.domain.SessionEvent;
import com.mitetia.mobileReplay.tasks.SequentialAsyncTask;

import java.lang.ref.WeakReference;
import java.util.Date;

public class ViewCaptureRunnable implements Runnable {
    private final HierarchyWalker walker;
    private Bitmap bmp;
    /**
     * A weak reference, so a queued capture does not keep a detached view alive; if it has been
     * collected, run only logs.
     */
    private WeakReference<View> weakView;
    protected String sessionGroupId;
    protected String sessionId;
    private Callback callback;
    /**
     * Set by cancel() and checked once, near the start of run, so cancelling after that point does
     * not stop a capture already in progress.
     */
    private boolean cancelled = false;
    private ViewCaptureRunnableContext ctx;

    public ViewCaptureRunnable(String sessionGroupId,
                               String sessionId,
                               View view,
                               Bitmap bitmap,
                               HierarchyWalker hierarchyWalker,
                               Callback captureCallback,
                               ViewCaptureRunnableContext context) {
        this.callback = captureCallback;
        weakView = new WeakReference<View>(view);
        walker = hierarchyWalker;
        this.sessionGroupId = sessionGroupId;
        this.sessionId = sessionId;
        bmp = bitmap;
        ctx = context;
    }

    @Override
    public void run() {
        // One timestamp is taken before any work, and both the bitmap event and the orientation
        // event share it.
        long time = new Date().getTime();

        try {
            boolean isViewWeakReferenceValid = true;

            // When the view has been collected, no callback task runs at all, neither an abort nor
            // a capture.
            if (weakView.get() == null) {
                isViewWeakReferenceValid = false;
                Log.w("FORESEE_CAPTURE", "ViewCaptureRunnable - weak reference GC'd");
            } else if (cancelled) {
                isViewWeakReferenceValid = false;
                new OnCaptureAbortedTask(callback).execute();
            }

            if (isViewWeakReferenceValid) {
                View view = weakView.get();
                // The canvas draws straight into bmp, so the bitmap handed to the constructor is
                // the one delivered to onViewCaptured. Canvas rejects immutable bitmaps with
                // IllegalStateException.
                Canvas canvas = new Canvas(bmp);

                Point displayDimensions = ctx.getDisplayDimensions();
                int rotation = ctx.getRotation();

                SessionEvent<DeviceRotationEventData> orientationEvent = createOrientationEvent(time, displayDimensions.x, displayDimensions.y, rotation);

                // Derived from the default display size, separately from the rotation reported by
                // ctx.
                int orientation = getOrientationAccordingToScreenDimensions();
                // Snapshot taken before the draw; if masks change while the view redraws, the
                // bitmap may not line up with them.
                MaskSet maskSetBeforeRedraw = walker.getMasks();

                boolean captureCompleted = false;
                if (isCaptureAllowed(view, canvas, orientation, orientationEvent, maskSetBeforeRedraw)) {
                    captureCompleted = true;
                    view.draw(canvas);

                    // If the masks differ after the draw, the frame is dropped and reported as
                    // aborted instead.
                    boolean isMaskSetApplicable = maskSetBeforeRedraw.sameAs(walker.getMasks());
                    if (isMaskSetApplicable) {
                        // The captured-bitmap task is executed before the orientation task.
                        new OnViewCapturedTask(sessionGroupId, sessionId, bmp, time, callback, maskSetBeforeRedraw)
                            .execute();
                        new OnOrientationCapturedTask(sessionGroupId, sessionId, callback, orientationEvent).execute();
                    } else {
                        captureCompleted = false;
                    }
                }

                if (!captureCompleted) {
                    new OnCaptureAbortedTask(callback).execute();
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e("FORESEE_CAPTURE", "ViewCaptureRunnable - out of memory error");
            new OnViewCapturedTask(sessionGroupId, sessionId, null, time, callback, null).execute();
        }
    }

    /**
     * Example: a view of 1080x1920 on a canvas of 1080x1920, in portrait, is allowed. If the
     * screen has since turned landscape while the bitmap is still 1080x1920,
     * doesOrientationMatchBitmap rejects it.
     */
    private boolean isCaptureAllowed(View view, Canvas canvas, int orientation, SessionEvent<DeviceRotationEventData> orientationEvent, MaskSet maskSetBeforeRedraw) {
        boolean allowed = true;

        int viewBmpHeight = view.getHeight();
        int viewBmpWidth = view.getWidth();

        int canvasHeight = canvas.getHeight();
        int canvasWidth = canvas.getWidth();

        boolean matchViewWithCanvas = (viewBmpHeight == canvasHeight)
                && (viewBmpWidth == canvasWidth);

        allowed = matchViewWithCanvas;
        if (allowed) {
            int bitmapWidth = bmp.getWidth();
            int bitmapHeight = bmp.getHeight();

            boolean orientationOKWithBitmap = doesOrientationMatchBitmap(orientation, bitmapWidth, bitmapHeight);

            allowed = orientationOKWithBitmap;
        }

        return allowed;
    }

    private int getOrientationAccordingToScreenDimensions() {
        if (weakView.get() == null) {
            // UNDEFINED matches neither branch of doesOrientationMatchBitmap, so the capture is
            // refused.
            return Configuration.ORIENTATION_UNDEFINED;
        }

        WindowManager wm = (WindowManager) weakView.get().getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth;
        int screenHeight;

        // Display.getSize exists from API 13; older releases use the deprecated getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);

            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        }

        // Equal width and height count as portrait.
        if (screenWidth > screenHeight) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }

    }

    /**
     * Maps Surface.ROTATION_0/90/180/270 to PORTRAIT, RIGHT, DOWN and LEFT; any other value stays
     * PORTRAIT. x and y are the display dimensions that come from ctx.
     */
    private static SessionEvent<DeviceRotationEventData> createOrientationEvent(long time, int x, int y, int rotation) {
        RotationType type = RotationType.PORTRAIT;
        switch (rotation) {
            case Surface.ROTATION_0:
                type = RotationType.PORTRAIT;
                break;
            case Surface.ROTATION_90:
                type = RotationType.RIGHT;
                break;
            case Surface.ROTATION_180:
                type = RotationType.DOWN;
                break;
            case Surface.ROTATION_270:
                type = RotationType.LEFT;
                break;
        }

        DeviceRotationEventData eventData = new DeviceRotationEventData(y, type, x);
        SessionEvent<DeviceRotationEventData> sessionEvent = new SessionEvent<DeviceRotationEventData>(eventData, time);
        return sessionEvent;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Example: portrait with a 1080x1920 bitmap matches, and landscape with 1920x1080 matches. A
     * square bitmap never matches, whatever the orientation.
     */
    private boolean doesOrientationMatchBitmap(int orientation, int bitmapWidth, int bitmapHeight) {
        boolean match = false;

        if ((orientation == Configuration.ORIENTATION_PORTRAIT) && (bitmapWidth < bitmapHeight)) {
            match = true;
        } else if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && (bitmapWidth > bitmapHeight)) {
            match = true;
        }

        return match;
    }

    public interface Callback {
        public void onViewCaptured(String sessionGroupId, String sessionId, Bitmap capturedBitmap, long time,
                                   MaskSet maskSetPrecapture);

        public void onOrientationCaptured(String sessionGroupId, String sessionId, SessionEvent<DeviceRotationEventData> orientationEvent);

        public void onCaptureAborted();
    }

    /**
     * Each task stores its arguments at construction and forwards them unchanged to the callback
     * in doInBackground.
     */
    public static class OnCaptureAbortedTask extends SequentialAsyncTask<Void> {

        private Callback callback;

        public OnCaptureAbortedTask(Callback callback) {
            super();
            this.callback = callback;

        }

        @Override
        protected void doInBackground(Void... params) {
            callback.onCaptureAborted();
        }
    } //end of OnCaptureAbortedTask class

    public static class OnOrientationCapturedTask extends SequentialAsyncTask<Void> {

        private Callback callback;
        private SessionEvent<DeviceRotationEventData> orientationEvent;
        private String sessionGroupId;
        private String sessionId;

        public OnOrientationCapturedTask(String sessionGroupId, String sessionId, Callback callback, SessionEvent<DeviceRotationEventData> orientationEvent) {
            super();
            this.callback = callback;
            this.sessionGroupId = sessionGroupId;
            this.sessionId = sessionId;
            this.orientationEvent = orientationEvent;
        }

        @Override
        protected void doInBackground(Void... params) {
            callback.onOrientationCaptured(sessionGroupId, sessionId, orientationEvent);
        }
    } //end of OnOrientationCapturedTask class

    public static class OnViewCapturedTask extends SequentialAsyncTask<Void> {

        private final Bitmap bmp;
        private String sessionGroupId;
        private String sessionId;
        private long timestamp;
        private MaskSet masks = null;
        private Callback callback;

        public OnViewCapturedTask(String sessionGroupId, String sessionId, Bitmap capturedBitmap, long time,
                                  Callback captureCallback, MaskSet maskSet) {
            super();
            this.sessionGroupId = sessionGroupId;
            this.sessionId = sessionId;
            this.callback = captureCallback;
            this.bmp = capturedBitmap;
            timestamp = time;
            masks = maskSet;
        }

        @Override
        protected void doInBackground(Void... params) {
            callback.onViewCaptured(sessionGroupId, sessionId, bmp, timestamp, masks);
        }
    }//end of OnViewCapturedTask class

    /**
     * getRotation must return a Surface.ROTATION_* constant, because createOrientationEvent
     * switches on those values.
     */
    public interface ViewCaptureRunnableContext {
        int getRotation();

        Point getDisplayDimensions();
    }
}
