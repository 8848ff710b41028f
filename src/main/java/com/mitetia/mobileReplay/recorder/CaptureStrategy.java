/*
 * Base for capture strategies. It holds a hierarchy walker and a root view, and walks the view
 * hierarchy each time the root's tree reports a global layout pass. setRootView has to run before
 * layout passes trigger walks. Subclasses supply the start, stop, interaction and detach
 * behaviour.
 */
package com.mitetia.mobileReplay.recorder;

import android.view.View;
import android.view.ViewTreeObserver;

abstract class CaptureStrategy {

    protected CaptureStrategyContext context;
    protected HierarchyWalker walker;
    protected View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            onLayoutChange();
        }
    };

    protected CaptureStrategy(CaptureStrategyContext context, HierarchyWalker walker) {
        this.context = context;
        this.walker = walker;
    }

    /**
     * Removes the layout listener added in setRootView and clears references.
     */
    void detach() {
        // After this the walker is null, so setWalker must be called before requestWalk or a
        // layout pass is handled again.
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        walker = null;
        rootView = null;
    }

    /**
     * The listener is taken off the previous root before it is added to the new one, so only one
     * root drives walks. The view must not be null, and the walker receives the same root.
     */
    void setRootView(View view) {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        rootView = view;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        walker.setRootView(view);
    }

    /**
     * Walks synchronously and always reports true.
     */
    boolean requestWalk() {
        walker.walk();
        return true;
    }

    public void setWalker(HierarchyWalker walker) {
        this.walker = walker;
    }

    void onLayoutChange() {
        walker.walk();
    }

    abstract void onInterfaceActivity();
    abstract void onDetach();
    abstract void startCapture();
    abstract void stopCapture();
}
