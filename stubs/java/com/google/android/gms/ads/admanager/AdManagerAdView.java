/*
 * Stand-in for the Google Ad Manager banner view (com.google.android.gms.ads.admanager.
 * AdManagerAdView): the ad service is not served here. An empty view that can be shown or hidden;
 * loading an ad asks no server and leaves it empty.
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/**
 * An Ad Manager banner that never receives an ad.
 */
public final class AdManagerAdView extends BaseAdView {

	public AdManagerAdView(Context context) {
		super(context);
	}

	/** No ad arrives to be sized, so the sizes are not kept. */
	public void setAdSizes(AdSize... adSizes) {
	}

	/** No ad service is reached, so no ad arrives and the view stays empty. */
	public void loadAd(AdManagerAdRequest adRequest) {
	}
}
