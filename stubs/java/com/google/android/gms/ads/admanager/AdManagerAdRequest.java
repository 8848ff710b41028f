/*
 * Stand-in for the Google Ad Manager ad request (com.google.android.gms.ads.admanager.
 * AdManagerAdRequest): the ad service is not served here. It takes the targeting extras the app
 * adds per ad network adapter; with no ad service to send them to, it keeps none.
 */
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

/**
 * An ad request.
 */
public final class AdManagerAdRequest {

	private AdManagerAdRequest() {
	}

	/**
	 * Builds a request.
	 */
	public static final class Builder {

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
			return this;
		}

		public AdManagerAdRequest build() {
			return new AdManagerAdRequest();
		}
	}
}
