package com.mitetia.mobileReplay.recorder;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.Arrays;
import java.util.List;

/**
 * Masks one view. Its rect is taken relative to the root, padded by maskPadding and clipped to the
 * nearest scroll container.
 */
abstract class Mask<T extends View> {
    protected int maskPadding;
    protected final T view;

    Mask(T view) {
        this.view = view;
    }

    /**
     * For the given view, find the first scrollable parent view
     * containing it. When no scrollable parents exist in the hierarchy,
     * use the direct parent.
     *
     * @param view The view to constrain rects within.
     * @return A rect containing the bounds that mask rects should be
     * clipped by.
     */
    protected Rect getClippingRect(View view) {
        View rootView = view.getRootView();

        // Start mask rects at the first parent in the hierarchy.
        ViewGroup parent = (ViewGroup)view.getParent();

        // Start off the rect as if the parent is the lowest-in-hierachy
        // scrollView.
        Rect result = getRectForView(parent);

        // If we've found a ScrollView, change the clipping rect to the
        // lowest-in-hierachy scrollView bounds.
        while(parent != rootView && parent != null) {
            // We want to use the bounds of the lowest ScrollView for masking
            // that fall within the hierarchy of the provided view.
            if(parent.getClass().equals(ScrollView.class)
                    || parent.getClass().equals(HorizontalScrollView.class)) {
                // Only the exact ScrollView and HorizontalScrollView classes match, so subclasses
                // are passed over. If the search reaches the root, the direct parent's rect is
                // kept.
                result = getRectForView(parent);
                break;
            }
            parent = (ViewGroup)parent.getParent();
        }
        return result;
    }

    /**
     * Gets an array of mask rectangles for this view.
     *
     * @param paint A paint used to draw.
     * @return An array of Rects to draw and translate.
     */
    Rect[] getRects(Paint paint) {
        // This base method is only capable of handling one mask, but it
        // can be overridden to add more.
        Rect[] rects = new Rect[1];

        // Get a rectangle containing the view.
        Rect clippingRect = getClippingRect(view);
        // The array always has length 1. Its entry stays null when the view lies wholly outside
        // the clipping rect.
        Rect viewRect = getRectForView(view);

        if(viewRect != null) {
            Rect maskRect = getRectInsideBounds(viewRect, clippingRect);
            if(maskRect != null) {
                rects[0] = maskRect;
            }
        }
        return rects;

    }

    /**
     * Example: a view on screen at (50, 200) with the root at (0, 80), leftMargin 8 and topMargin
     * 0 gives (42, 120). Margins are subtracted here and added back in getRectForView.
     */
    protected static void getLocationInRoot(View targetView, final int[] outLocation) {
        int[] rootLocation = new int[2];
        View rootView = targetView.getRootView();
        rootView.getLocationOnScreen(rootLocation);
        targetView.getLocationOnScreen(outLocation);

        int leftMargin = 0;
        int topMargin = 0;
        // If the view has margins, as in a Fragment, adjust the offsets by them.
        if(targetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)targetView.getLayoutParams();

            leftMargin = layoutParams.leftMargin;
            topMargin = layoutParams.topMargin;
        }
        // Return the coordinates of the view in the root.
        outLocation[0] -= (rootLocation[0] + leftMargin);
        outLocation[1] -= (rootLocation[1] + topMargin);
    }
    /**
     * Get the rectangle for a given view relative to its root view.
     *
     * @param view The view to get the rect for.
     * @return A Rect object for the view, extended by the mask padding.
     */
    protected Rect getRectForView(View view) {
        // Calculate the top, left, right and bottom coordinates of the view.
        int[] locationInRoot = new int[2];
        getLocationInRoot(view, locationInRoot);
        // Layout params without margins are treated as having zero margins.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams layoutParams = params instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams)params : new ViewGroup.MarginLayoutParams(0, 0);
        // Example: location (42, 120), leftMargin 8, paddingLeft 2, width 100, paddingRight 2 and
        // maskPadding 3 give left 49 and right 151.
        int left = locationInRoot[0] + layoutParams.leftMargin + view.getPaddingLeft() - maskPadding;
        int top = locationInRoot[1] + layoutParams.topMargin + view.getPaddingTop() - maskPadding;
        int right = locationInRoot[0] + layoutParams.leftMargin + view.getWidth() - view.getPaddingRight() + maskPadding;
        int bottom = locationInRoot[1] + layoutParams.topMargin + view.getHeight() - view.getPaddingBottom() + maskPadding;

        return new Rect(left, top, right, bottom);
    }

    /**
     * Clips the mask in place and returns the same object. Edges that only touch count as outside
     * and yield null. Example: mask (0, -10, 100, 50) in bounds (0, 0, 200, 300) becomes (0, 0,
     * 100, 50).
     */
    protected Rect getRectInsideBounds(Rect mask, Rect bounds) {
        // If a view is scrolled above the scrolling parent's bounds, don't draw a rect.
        if(mask.bottom > bounds.top
                && mask.top < bounds.bottom
                && mask.left < bounds.right
                &&  mask.right > bounds.left ) {

            mask.top = Math.max(bounds.top, mask.top);
            mask.left = Math.max(bounds.left, mask.left);
            mask.right = Math.min(bounds.right, mask.right);
            mask.bottom = Math.min(bounds.bottom, mask.bottom);

            return mask;
        }
        return null;
    }

    /**
     * Determines if two sets of mask rects are different.
     *
     * @param before A List of mask rects from one frame.
     * @param after A List of mask rects from another frame.
     * @return True if the sets are different size or any rect
     * differs from its counterpart.
     */
    public static boolean maskSetsAreDifferent(List<Rect> before, List<Rect> after) {
        // Make sure both lists are the same length.
        if(before.size() != after.size()) {
            Log.d("FORESEE_DEBUG", "Mask sets are different in length");
            return true;
        } else {
            // Compare each rect to make sure it matches the other.
            for(int i = 0; i < before.size(); i++) {
                Rect rect1 = before.get(i);
                Rect rect2 = after.get(i);
                // Two null entries match. A null entry against a non-null entry counts as
                // different.
                if(rect1 == null ? rect2 != null : !rect1.equals(rect2)) {
                    Log.d("FORESEE_DEBUG", "Before/after masks are offset - skipping frame.");
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean maskSetsAreDifferent(Rect[] before, Rect[] after) {
        return maskSetsAreDifferent(Arrays.asList(before), Arrays.asList(after));
    }
}
