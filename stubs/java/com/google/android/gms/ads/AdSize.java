/*
 * Stand-in for the Google Mobile Ads banner size (com.google.android.gms.ads.AdSize): the ad
 * service is not served here.
 */
package com.google.android.gms.ads;

/**
 * A banner size in density-independent pixels.
 */
public final class AdSize {

	/** The standard 320x50 banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;

	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
