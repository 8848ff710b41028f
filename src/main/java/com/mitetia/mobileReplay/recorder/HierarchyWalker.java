/*
 * Walks a view tree from a root, attaching touch, scroll, picker and text-change listeners to the
 * views that need them, and hands each visited view to a MaskingPolicy, which later yields the
 * mask rectangles that getMasks returns. A walk starts at walk(), which marks the walker busy and
 * clears old masks. The recursion visits children before their parent, so reaching the root last
 * is what ends the walk. Each attachment is remembered in a per-kind set and paired with a cleanup
 * task, so repeat walks skip views already wired and cleanUp can detach them all. isResting,
 * isWalking and isReady let callers avoid starting a walk during one, or within REST_TIME ms of
 * the last start.
 */
package com.mitetia.mobileReplay.recorder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.mitetia.mobileReplay.annotations.CustomView;
import com.mitetia.mobileReplay.annotations.IgnoreTouches;
import com.mitetia.mobileReplay.interfaceActivity.InterfaceActivityHandler;
import com.mitetia.mobileReplay.touchTracking.TouchHandler;
import com.mitetia.sdk.instrumentation.ForeSeeGallery;
import com.mitetia.sdk.instrumentation.GlobalActivityListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * Attaches listeners to the views of a hierarchy and records it for masking.
 */
class HierarchyWalker {

    // The walker is considered resting for REST_TIME ms after a walk starts.
    public static final int REST_TIME = 250; // milliseconds

    // Pixels to extend the size of detected masks in all directions.
    public static final int MASK_PADDING = 3;

    /**
     * Created in the constructor and cancelled by cleanUp; once cancelled, a java.util.Timer
     * accepts no more tasks.
     */
    private Timer queuedWalkRequestTimer;
    private boolean walkRequestQueued;

    /**
     * Receives each visited view and the padding, and holds the collected masks that clearMasks
     * and getMasks act on.
     */
    private MaskingPolicy maskingPolicy;

    /**
     * Each task undoes one listener attachment made during a walk; cleanUp runs them in order and
     * then empties the list.
     */
    private List<Runnable> cleanUpTasks = new ArrayList<Runnable>();

    private View rootView;
    /**
     * Set to rootView when a walk begins and back to null when walk(View) finishes that same view,
     * so a non-null value means a walk is in progress.
     */
    private View currentWalkingRoot = null;

    private TouchHandler touchHandler;

    private InterfaceActivityHandler activityHandler;

    /**
     * Starts at construction time, so isResting is true for the first REST_TIME ms even before any
     * walk.
     */
    private Date timeLastWalkStarted = new Date();

    /**
     * A view found in the set for its kind is skipped, so repeated walks neither attach twice nor
     * queue duplicate cleanup tasks. Entries stay referenced until cleanUp clears them.
     */
    private Set<Object> attachedViews = new HashSet<Object>();
    private Set<Object> attachedScrollViews = new HashSet<Object>();
    private Set<Object> attachedTimePickers = new HashSet<Object>();
    private Set<Object> attachedDatePickers = new HashSet<Object>();
    private Set<Object> attachedViewPagers = new HashSet<Object>();
    private Set<Object> attachedGalleries = new HashSet<Object>();
    private Set<Object> attachedEditTexts = new HashSet<Object>();

    /**
     * Shared by every text watcher, so the 5 ms throttle applies across all EditTexts together,
     * not per field.
     */
    private long textChangeTimeStamp = 0;

    /**
     * Created lazily by the getters below, then shared by every picker this walker attaches to.
     */
    private TimePicker.OnTimeChangedListener onTimeChangedListener;
    private CalendarView.OnDateChangeListener onDateChangedListener;
    private View.OnTouchListener onTouchListener;
    private GlobalActivityListener activityListener;

    /**
     * Created once and reused for every getMasks call.
     */
    private Paint dummyPaint;

    HierarchyWalker(View rootView, TouchHandler touchHandler, InterfaceActivityHandler activityHandler, MaskingPolicy maskingPolicy) {
        this.rootView = rootView;
        this.queuedWalkRequestTimer = new Timer();
        this.touchHandler = touchHandler;
        this.activityHandler = activityHandler;
        this.maskingPolicy = maskingPolicy;
        maskingPolicy.setMaskPadding(MASK_PADDING);
        dummyPaint = new Paint();
    }

    /**
     * Takes effect at the next walk(); a walk already in progress keeps the root it recorded in
     * currentWalkingRoot.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Order matters: setWalking(true) records rootView before the recursion, so the recursion can
     * recognise it and end the walk. Masks are cleared first, so only views from this walk
     * contribute. rootView is typed View, so this calls walk(View).
     */
    public void walk() {
        setWalking(true);
        clearMasks();
        walk(rootView);
    }

    /**
     * Visits children in index order and rereads the child count on each iteration.
     */
    private void walk(ViewGroup viewGroup) {
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            walk(viewGroup.getChildAt(index));
        }
    }

    /**
     * Each time change is reported to the activity handler as a scroll.
     */
    public TimePicker.OnTimeChangedListener getOnTimeChangedListener() {
        if (onTimeChangedListener == null) {
            onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    activityHandler.onScroll();
                }
            };
        }
        return onTimeChangedListener;
    }

    /**
     * Selected-day changes on a DatePicker's calendar are likewise reported as scrolls.
     */
    public CalendarView.OnDateChangeListener getOnDateChangedListener() {
        if (onDateChangedListener == null) {
            onDateChangedListener = new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                    activityHandler.onScroll();
                }
            };
        }
        return onDateChangedListener;
    }

    /**
     * A view qualifies if it is clickable, long-clickable, or focusable in either mode, and its
     * class does not carry the IgnoreTouches annotation.
     */
    private boolean shouldListenToTouchesOnView(View view) {
        boolean annotationPresent = view.getClass().isAnnotationPresent(IgnoreTouches.class);
        boolean touchable = (view.isClickable() || view.isLongClickable() || view.isFocusable() || view.isFocusableInTouchMode());
        return touchable && !annotationPresent;
    }

    /**
     * Post-order: listeners are attached and children walked before the view itself is inspected,
     * so by the time the walk root is inspected the whole tree is done and walking is switched
     * off.
     */
    private void walk(View view) {
        if (shouldListenToTouchesOnView(view)) {
            listenToTouchesOnView(view);
        }
        // Only the first matching kind gets a listener, so a view gets at most one of the scroll,
        // time or date listeners; the EditText check below is independent.
        if (view instanceof AbsListView) {
            listenToScrollsOnView((AbsListView) view);
        } else if (view instanceof ForeSeeGallery) {
            listenToScrollsOnForeSeeGallery((ForeSeeGallery) view);
        } else if (view instanceof TimePicker) {
            listenToChangesOnTimePicker((TimePicker)view);
        } else if (view instanceof DatePicker) {
            listenToChangesOnDatePicker((DatePicker)view);
        }
        if (view instanceof EditText) {
            listenToTextChange((EditText)view);
        }
        // Pickers and WebViews are not descended into, so their internal child views get no
        // listeners and are not inspected.
        if (view instanceof ViewGroup && !isCompositeControl(view)) {
            walk((ViewGroup) view);
        }
        // Views whose class has the CustomView annotation get the touch handler on every walk,
        // regardless of the touchability test, with no entry in attachedViews and no cleanup task.
        if (view.getClass().isAnnotationPresent(CustomView.class)) {
            view.setOnTouchListener(touchHandler);
        }
        maskingPolicy.inspectView(view);
        // Identity comparison with the root recorded at walk start; only that view ends the walk.
        if (view == currentWalkingRoot) {
            setWalking(false);
        }
    }

    private boolean isCompositeControl(View view) {
        return view instanceof TimePicker || view instanceof DatePicker || view instanceof WebView;
    }

    /**
     * Replaces any existing OnTouchListener on the view; the cleanup task sets it to null rather
     * than restoring the previous one.
     */
    private void listenToTouchesOnView(final View view) {
        if (!attachedViews.contains(view)) {
            view.setOnTouchListener(touchHandler);
            attachedViews.add(view);
            cleanUpTasks.add(new Runnable() {
                @Override
                public void run() {
                    view.setOnTouchListener(null);
                }
            });
        }
    }

    private void listenToChangesOnTimePicker(final TimePicker timePicker) {
        if (!attachedTimePickers.contains(timePicker)) {
            timePicker.setOnTimeChangedListener(getOnTimeChangedListener());
            attachedTimePickers.add(timePicker);
            cleanUpTasks.add(new Runnable() {
                @Override
                public void run() {
                    timePicker.setOnTimeChangedListener(null);
                }
            });
        }
    }

    /**
     * The activity handler itself serves as the scroll listener for lists and galleries.
     */
    private void listenToScrollsOnView(final AbsListView view) {
        if (!attachedScrollViews.contains(view)) {
            view.setOnScrollListener(activityHandler);
            attachedScrollViews.add(view);
            cleanUpTasks.add(new Runnable() {
                @Override
                public void run() {
                    view.setOnScrollListener(null);
                }
            });
        }
    }

    private void listenToChangesOnDatePicker(final DatePicker datePicker) {
        // Below HONEYCOMB_MR1 the picker is neither attached nor recorded, so the check repeats on
        // each walk to no effect.
        if (!attachedDatePickers.contains(datePicker) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            datePicker.getCalendarView().setOnDateChangeListener(getOnDateChangedListener());
            attachedDatePickers.add(datePicker);
            cleanUpTasks.add(new Runnable() {
                @Override
                public void run() {
                    datePicker.getCalendarView().setOnDateChangeListener(null);
                }
            });
        }
    }

    private void listenToScrollsOnForeSeeGallery(final ForeSeeGallery gallery) {
        if (!attachedGalleries.contains(gallery)) {
            gallery.setOnScrollListener(activityHandler);
            attachedGalleries.add(gallery);
            cleanUpTasks.add(new Runnable() {
                @Override
                public void run() {
                    gallery.setOnScrollListener(null);
                }
            });
        }
    }

    /**
     * addTextChangedListener adds alongside existing watchers instead of replacing them, so the
     * cleanup removes exactly this watcher instance.
     */
    private void listenToTextChange(final EditText view) {
        if (attachedEditTexts.contains(view)) {
            return;
        }
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                long now = new Date().getTime();

                // Log at most one masked touch every 5 ms.
                if((now - textChangeTimeStamp) > 5) {
                    // Example: changes at 100, 103 and 106 ms log only at 100 and 106, since a 3
                    // ms gap is not above 5 but a 6 ms gap is.
                    textChangeTimeStamp = now;
                    touchHandler.logMaskedTouch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
        view.addTextChangedListener(watcher);
        attachedEditTexts.add(view);
        cleanUpTasks.add(new Runnable() {
            @Override
            public void run() {
                view.removeTextChangedListener(watcher);
            }
        });
    }

    /**
     * Two calls never run at once. The policy's lists are copied into fresh arrays and stamped
     * with the current time in ms.
     */
    public final synchronized MaskSet getMasks() {
        // Mask locations are collected using a dummy paint.
        ArrayList<Rect> nativeRects = maskingPolicy.getNativeMaskRects(dummyPaint);

        ArrayList<Rect> webRects = maskingPolicy.getWebMaskRects(dummyPaint);

        Rect[] nativeMaskRects = nativeRects.toArray(new Rect[nativeRects.size()]);
        Rect[] webMaskRects = webRects.toArray(new Rect[webRects.size()]);

        Log.d("FORESEE_EXP_DEBUG", String.format("Got %d native masks and %d  Masks", nativeMaskRects.length, webMaskRects.length));

        return new MaskSet(nativeMaskRects, webMaskRects, new Date().getTime());
    }

    public void applyRects(Canvas canvas, Rect[] maskRects, Paint paint) {
        applyRects(canvas, maskRects, paint, 1.f);
    }

    /**
     * Scaling writes back into the given Rects, so applying the same array twice with scale 0.5
     * halves them twice. Example: (10,20,110,220) at 0.5 becomes (5,10,55,110); the casts truncate
     * toward zero. Null entries, such as a slot Mask.getRects left empty, are skipped.
     */
    public void applyRects(Canvas canvas, Rect[] maskRects, Paint paint, float scale) {
        for (Rect rect : maskRects) {
            if (rect != null) {
                if (scale != 1.f) {
                    rect.top = (int)(rect.top * scale);
                    rect.left = (int)(rect.left * scale);
                    rect.right = (int)(rect.right *scale);
                    rect.bottom = (int)(rect.bottom *scale);
                }
                canvas.drawRect(rect, paint);
            }
        }
    }

    void clearMasks() {
        maskingPolicy.clearMasks();
    }

    /**
     * Runs every cleanup task to detach listeners, then empties the sets so a later walk attaches
     * afresh. The timer is cancelled for good, since a java.util.Timer cannot schedule after
     * cancel.
     */
    void cleanUp() {
        Log.v("FORESEE_CAPTURE", String.format("Executing %d cleanup tasks", cleanUpTasks.size()));
        for (Runnable task : cleanUpTasks) {
            task.run();
        }
        cleanUpTasks.clear();
        maskingPolicy.clear();
        attachedViews.clear();
        attachedScrollViews.clear();
        attachedTimePickers.clear();
        attachedGalleries.clear();
        attachedDatePickers.clear();
        attachedEditTexts.clear();
        queuedWalkRequestTimer.cancel();
    }

    /**
     * Example: a walk started at 1000 ms makes this true until 1249 ms and false from 1250 ms,
     * since the comparison is strict.
     */
    boolean isResting() {
        Date now = new Date();
        return (now.getTime() < (timeLastWalkStarted.getTime() + REST_TIME));
    }

    boolean isWalking() {
        return currentWalkingRoot != null;
    }

    /**
     * Only starting a walk updates timeLastWalkStarted, so the rest period counts from the start
     * of a walk, not its end.
     */
    void setWalking(boolean walking) {
        if (walking) {
            currentWalkingRoot = rootView;
            timeLastWalkStarted = new Date();
        } else {
            currentWalkingRoot = null;
        }
    }

    /**
     * True only when no walk is running and at least REST_TIME ms have passed since the last
     * start.
     */
    boolean isReady() {
        return !isWalking() && !isResting();
    }

    /**
     * Called when a new Fragment's view has been created. Currently does nothing.
     *
     * @param view A newly created View.
     */
    public void fragmentViewCreated(View view) {

    }
}
