/*
 * Stand-in for the Google Mobile Ads banner size (com.google.android.gms.ads.AdSize): the ad
 * service is not served here.
 */
package com.google.android.gms.ads;

/**
 * A banner size; only the standard banner is named.
 */
public final class AdSize {

	/** The standard 320x50 banner. */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
