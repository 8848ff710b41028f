/*
 * Shows a mask bitmap as a half-transparent, full-screen overlay on top of an activity's window.
 * One shared instance is created lazily by sharedController. Each setMaskImage call swaps in the
 * new bitmap and moves the overlay onto the given activity's root view, first detaching it from
 * any other root. The context passed to setMaskImage must be an Activity, because reattaching
 * casts it to one.
 */
package com.mitetia.mobileReplay.visualizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MaskingVisualizationController extends RelativeLayout {

    private static MaskingVisualizationController maskingVisualizationController;

    private ImageView imageContainer;

    public MaskingVisualizationController(Context context) {
        super(context);

        // API 11 and up can set view alpha directly. Older versions fake it with an AlphaAnimation
        // from 0.5 to 0.5 that lasts 1 ms, and setFillAfter keeps the half-transparent result
        // after it ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setAlpha(.5f);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(.5f, .5f);
            alphaAnimation.setDuration(1);
            alphaAnimation.setFillAfter(true);
            this.startAnimation(alphaAnimation);
        }

        imageContainer = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageContainer.setLayoutParams(params);
        imageContainer.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(imageContainer);

        imageContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning false leaves the touch unconsumed, so it can pass on to views beneath
                // the overlay.
                return false;
            }
        });
    }

    public void setMaskImage(Context context, Bitmap bitmap) {
        imageContainer.setImageBitmap(bitmap);
        reattachToRootView(context);
    }

    private void reattachToRootView(Context context) {
        ViewGroup activityView = (ViewGroup) (((Activity)context).getWindow().getDecorView().getRootView());
        // The overlay may still be attached to a previous activity's root; if so, it is detached
        // here and re-added below. An overlay already on this root is left in place.
        if(this.getParent() != null && this.getParent() != activityView) {
            // remove from parent, otherwise the addView call below won't work
            ((ViewGroup)this.getParent()).removeView(this);
        }

        if(this.getParent() == null) {
            activityView.addView(this, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The view is built from the application context of the first caller. Contexts are used
     * only for reattaching.
     */
    public static MaskingVisualizationController sharedController(Context context) {
        if(maskingVisualizationController == null) {
            maskingVisualizationController = new MaskingVisualizationController(context.getApplicationContext());
        }
        return maskingVisualizationController;
    }
}
