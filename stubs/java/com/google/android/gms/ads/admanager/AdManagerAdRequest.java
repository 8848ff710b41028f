/*
 * Stand-in for the Google Ad Manager ad request (com.google.android.gms.ads.admanager.
 * AdManagerAdRequest): the ad service is not served here. It holds the targeting extras the app
 * adds per ad network adapter.
 */
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad request with its extras per network adapter.
 */
public final class AdManagerAdRequest {

	private final Map<Class<?>, Bundle> networkExtras;

	private AdManagerAdRequest(Builder builder) {
		this.networkExtras = new HashMap<Class<?>, Bundle>(builder.networkExtras);
	}

	/**
	 * Builds a request; extras given twice for one adapter keep the last bundle.
	 */
	public static final class Builder {

		private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
			this.networkExtras.put(adapterClass, networkExtras);
			return this;
		}

		public AdManagerAdRequest build() {
			return new AdManagerAdRequest(this);
		}
	}
}
