/*
 * Requests the triggers changed since the last stored sync time with a GET to the server URL plus
 * the triggers path, passing that time as updated_after. The result processor builds the container
 * from the response. An HTTP failure instead yields a container with an empty map and an error
 * carrying the response code.
 */
package com.dorromex.trigger.sync;

import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequesterWrapper;
import com.dorromex.tappointauth.connect.TapPointError;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class TriggerSyncRequester {

	private static final String TAG = TriggerSyncRequester.class.getSimpleName();
	private static final String TRIGGER_SYNC_URI = "/api/reward/v1/triggers.json";
	private static final String PARAMETER_UPDATED_AFTER = "updated_after";

	@Inject RequesterWrapper mRequesterWrapper;
	@Inject ConfigManager mConfigManager;
	@Inject TriggerSyncResultProcessor mResultProcessor;


	public TriggerSyncResultContainer syncTriggers() {

		TriggerSyncResultContainer container = null;
		try {
			// TriggerSyncResultProcessor writes this time after a fully parsed response, so each
			// sync fetches only what changed since the previous one.
			long lastTriggerSyncTime = mConfigManager.getSyncConfig().getLastTriggerSyncTime();

			Map<String, String> params = new HashMap<>();
			// The stored long is sent as its decimal string; for example, 1500 becomes "1500".
			params.put(PARAMETER_UPDATED_AFTER, String.valueOf(lastTriggerSyncTime));

			String uri = mConfigManager.getSDKConfig().getServerUrl() + TRIGGER_SYNC_URI;

			String responseString = mRequesterWrapper.get(uri, params);
			Log.d(TAG, "Trigger sync response received, forwarding to processor");

			container = mResultProcessor.processResult(responseString);
		}
		catch (HttpRequesterException httpex) {
			Log.e(TAG, "Sync request failed: " + httpex.getLocalizedMessage(), httpex);
			// Only HTTP failures are caught here, because parse failures are already turned into
			// error containers by the result processor.
			container = new TriggerSyncResultContainer(new HashMap<>(), new TapPointError(httpex.getLocalizedMessage(), null, httpex.getErrorResponseCode()));
		}
		return container;
	}
}
