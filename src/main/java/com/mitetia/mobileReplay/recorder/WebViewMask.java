/*
 * Builds the mask rectangles for a WebView from the state kept in WebViewRegistry. An unregistered
 * view falls back to the base Mask rectangles. A registered view that is ready, steady and valid
 * uses the last web mask set stored for it, scaled and shifted into root coordinates, moved by the
 * scroll position, then passed with the view's clipping rectangle to getRectInsideBounds. Any
 * other registered view yields SKIP_MASK alone, so the frame is skipped. The offset and scale are
 * computed once in the constructor.
 */
package com.mitetia.mobileReplay.recorder;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.webkit.WebView;

public class WebViewMask extends Mask<WebView>
{
    /**
     * An empty rectangle, returned as the only element when the frame should be skipped.
     */
    public static final Rect SKIP_MASK = new Rect(0, 0, 0, 0);

    private int[] offset;
    private float scale;

    private MaskSet maskSet;
    private WebViewRegistry webViewRegistry;

    WebViewMask(WebView wv, WebViewRegistry wvr) {
        super(wv);

        webViewRegistry = wvr;

        Log.d("FORESEE_MASKING", String.format("WebView mask on: %s", wv.toString()));
        offset = new int[2];
        // Computed once here, so a WebView that moves later keeps its original offset.
        Mask.getLocationInRoot(wv, offset);

        // scale factor applied to the web mask coordinates
        scale = webViewRegistry.getScaleForView(wv);
    }

    @Override
    Rect[] getRects(Paint paint) {
        // Stays empty when the view is ready but has no stored mask set or no web masks.
        Rect[] r = new Rect[0];

        if (!webViewRegistry.isWebViewRegistered(view)) {
            r = super.getRects(paint);
            webViewRegistry.setWebViewValid(view, true);
        } else if (webViewRegistry.isWebViewReady(view) && webViewRegistry.isWebViewMaskingSteady(view) &&
                webViewRegistry.isWebViewValid(view)) {
            maskSet = webViewRegistry.lastMaskSetForView(view);

            if (maskSet != null && maskSet.getWebMasks() != null) {
                Log.v("FORESEE_MASKING", String.format("applying MaskSet (%d)", maskSet.getTimestamp()));
                Rect[] webViewMasks = maskSet.getWebMasks();
                r = new Rect[webViewMasks.length];
                for (int i = 0; i < webViewMasks.length; i++) {
                    r[i] = adjustMaskRect(view, webViewMasks[i]);
                }
                webViewRegistry.setWebViewValid(view, true);
            }

        } else {
            Log.d("FORESEE_MASKING", "Webview not ready - skipping frame");
            r = new Rect[]{SKIP_MASK};
            webViewRegistry.setWebViewValid(view, true);
        }

        return r;
    }


    /**
     * Adjust mask based on scroll position
     *
     * @param view WebView owning maskRect
     * @param maskRect mask to adjust
     * @return the mask rectangle that has been adjusted
     */
    private Rect adjustMaskRect(WebView view, Rect maskRect) {

        // Example: with web mask (10,20,110,70), scale 2, offset (0,100) and scroll (0,50),
        // scaling gives (20,40,220,140), the offset gives (20,140,220,240), and the scroll shift
        // gives (20,90,220,190) before bounding.
        int left = Math.round(maskRect.left * scale);
        int top = Math.round(maskRect.top * scale);
        int right = Math.round(maskRect.right * scale);
        int bottom = Math.round(maskRect.bottom * scale);
        left += offset[0];
        top += offset[1];
        right += offset[0];
        bottom += offset[1];
        maskRect = new Rect(left, top, right, bottom);


        int scrollX = Math.round(view.getScrollX());
        int scrollY = Math.round(view.getScrollY());

        maskRect.offset(-scrollX, -scrollY);
        return getRectInsideBounds(maskRect, getClippingRect(view));
    }

}
