/*
 * Holds the state shared by masking policies: the current masks, weak lists of views marked to be
 * masked or left unmasked, and a padding value. Mask rectangles are gathered in two groups, split
 * on whether a mask's view is a WebView, so native and web content can be handled apart. Both
 * gatherers and every change to masks lock on the masks list. The view lists use weak references,
 * so listing a view does not keep it from being garbage-collected.
 */
package com.mitetia.mobileReplay.recorder;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractMaskingPolicy  implements MaskingPolicy {

    protected List<Mask> masks = new ArrayList<Mask>();
    protected List<WeakReference<View>> maskedViews = new ArrayList<WeakReference<View>>();
    protected List<WeakReference<View>> unMaskedViews = new ArrayList<WeakReference<View>>();
    protected int maskPadding;

    /**
     * Gathers the rectangles of each non-WebView mask, passing the Paint on to each one; null
     * slots a mask returns, as EditTextMask does for empty or clipped lines, are copied in as
     * nulls.
     */
    public ArrayList<Rect> getNativeMaskRects(Paint paint) {
        ArrayList<Rect> rects = new ArrayList<Rect>();
        synchronized (masks){
            for (Mask m : masks) {
                if(!(m.view instanceof WebView)) {
                    Rect[] r = m.getRects(paint);
                    rects.addAll(Arrays.asList((r)));
                }
            }
            return rects;
        }
    }

    public ArrayList<Rect> getWebMaskRects(Paint paint) {
        ArrayList<Rect> rects = new ArrayList<Rect>();
        synchronized (masks){
            for (Mask m : masks) {
                if(m.view instanceof WebView) {
                    Rect[] r = m.getRects(paint);
                    rects.addAll(Arrays.asList(r));
                }
            }
            return rects;
        }
    }

    /**
     * Returns the live list rather than a copy, and the lock covers only the return, so callers
     * that iterate it while other threads change masks must hold the same lock themselves.
     */
    public List<Mask> getMasks() {
        synchronized (masks){
            return masks;
        }
    }

    public void clearMasks() {
        synchronized (masks){
            masks.clear();
        }
    }

    public void setMaskPadding(int maskPadding) {
        this.maskPadding = maskPadding;
    }

    public List<WeakReference<View>> getMaskedViews() {
        return maskedViews;
    }

    public List<WeakReference<View>> getUnMaskedViews() {
        return unMaskedViews;
    }

    /**
     * The two view lists are cleared without a lock; only masks is cleared under its monitor.
     */
    public void clear() {
        maskedViews.clear();
        unMaskedViews.clear();
        synchronized (masks){
            masks.clear();
        }
    }

    protected boolean inMaskedViews(View view) {
        return inWeakViewList(maskedViews, view);
    }

    protected boolean inUnMaskedViews(View view) {
        return inWeakViewList(unMaskedViews, view);
    }

    /**
     * Matches by identity; entries whose view has been collected are skipped but stay in the list.
     */
    private boolean inWeakViewList(List<WeakReference<View>> list, View view) {
        for(WeakReference<View> weakRef : list) {
            View someView = weakRef.get();
            if(someView != null) {
                if(someView == view) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The tag must be exactly this String; a tag of any other type fails equals.
     */
    protected boolean isTaggedMasked(View view) {
        return "fs_masked".equals(view.getTag());
    }

    protected boolean isTaggedUnMasked(View view) {
        return "fs_unmasked".equals(view.getTag());
    }
}
