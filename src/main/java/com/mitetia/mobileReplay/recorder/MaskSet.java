/*
 * Holds the native and web mask rectangles from one getMasks call along with the time they were
 * taken, and can merge them or compare two sets.
 */
package com.mitetia.mobileReplay.recorder;

import android.graphics.Rect;

/**
 * Contains collections of native and web-based rects.
 */
public class MaskSet {
    private Rect[] nativeMasks;
    private Rect[] webMasks;
    private long timestamp;

    public MaskSet(Rect[] nativeMasks, Rect[] webMasks, long timestamp) {
        this.nativeMasks = nativeMasks;
        this.webMasks = webMasks;
        this.timestamp = timestamp;
    }

    public Rect[] getNativeMasks() {
        return nativeMasks;
    }

    public Rect[] getWebMasks() {
        return webMasks;
    }

    /**
     * Native rects come first, then web rects. If either array is null, the other is returned as
     * is, with no copy.
     */
    public Rect[] getAllMasks() {
        Rect[] nativeRects = getNativeMasks();
        Rect[] webRects = getWebMasks();
        if (webRects == null)
            return nativeRects;
        if (nativeRects == null)
            return webRects;
        Rect[] all = new Rect[nativeRects.length + webRects.length];
        System.arraycopy(nativeRects, 0, all, 0, nativeRects.length);
        System.arraycopy(webRects, 0, all, nativeRects.length, webRects.length);
        return all;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Two sets match only if their web arrays and their native arrays each have equal length and
     * equal rects in the same order, so [A,B] and [B,A] differ.
     */
    public boolean sameAs(MaskSet maskSet) {
        if(maskSet == this)
            return true;
        return !(Mask.maskSetsAreDifferent(getWebMasks(), maskSet.getWebMasks())
                || Mask.maskSetsAreDifferent(getNativeMasks(), maskSet.getNativeMasks()));
    }
}
