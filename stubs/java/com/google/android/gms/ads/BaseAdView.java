/*
 * Stand-in for the Google Mobile Ads banner view base (com.google.android.gms.ads.BaseAdView): the
 * ad service is not served here. An empty frame that accepts the calls and never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner area; it stays empty.
 */
public abstract class BaseAdView extends FrameLayout {

	protected BaseAdView(Context context) {
		super(context);
	}

	/** No ad is ever requested, so the unit is not kept. */
	public void setAdUnitId(String adUnitId) {
	}

	/** Nothing runs in the background, so there is nothing to pause. */
	public void pause() {
	}

	public void resume() {
	}

	/** Drops whatever the view holds. */
	public void destroy() {
		removeAllViews();
	}
}
