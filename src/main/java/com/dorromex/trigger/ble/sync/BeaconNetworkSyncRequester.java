/*
 * Fetches the beacon network list with a GET to the configured server URL plus the networks path,
 * and wraps the outcome in a result container. Success carries the processed networks and no
 * error. An HTTP or JSON failure carries an empty list and a TapPointError, so callers check
 * isSuccessful and never get a null container.
 */
package com.dorromex.trigger.ble.sync;

import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequesterWrapper;
import com.dorromex.tappointauth.connect.TapPointError;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONException;

public class BeaconNetworkSyncRequester {

	private static final String TAG = BeaconNetworkSyncRequester.class.getSimpleName();
	private static final String BEACON_NETWORK_SYNC_URI = "/api/reward/v1/networks.json";

	@Inject ConfigManager mConfigManager;
	@Inject RequesterWrapper mRequesterWrapper;
	@Inject BeaconNetworkSyncResultProcessor mResultProcessor;

	public BeaconNetworkSyncResultContainer syncBeaconNetwork() {

		BeaconNetworkSyncResultContainer container = null;
		String responseString = null;
		try {
			// No query parameters are sent, so every sync asks for the full list.
			responseString = mRequesterWrapper.get(getUri(), new HashMap<String, String>());
			container = new BeaconNetworkSyncResultContainer(mResultProcessor.processResult(responseString), null);
		}
		catch (HttpRequesterException httpex) {
			Log.e(TAG, "Sync request failed: " + httpex.getLocalizedMessage(), httpex);
			container = new BeaconNetworkSyncResultContainer(new ArrayList<>(), new TapPointError("Sync request failed: " + httpex.getLocalizedMessage(), null, httpex.getErrorResponseCode()));
		}
		catch (JSONException jex) {
			// JSONException can only come from processResult, after the response arrived, so the
			// raw body is logged to show what failed to parse.
			Log.e(TAG, "Error parsing JSON: " + responseString, jex);
			// No HTTP status applies to a parse failure, so the code is 0.
			container = new BeaconNetworkSyncResultContainer(new ArrayList<>(), new TapPointError("Failed parsing JSON: " + responseString, null, 0));
		}

		return container;
	}

	private String getUri() {
		// The server URL is read on each call, so a config change takes effect on the next sync.
		return mConfigManager.getSDKConfig().getServerUrl() + BEACON_NETWORK_SYNC_URI;
	}
}
