/*
 * Turns the trigger sync response into a result container. A null or empty body, an "error" key,
 * or any JSON failure gives a container with an empty map and an error. Otherwise the "triggers"
 * array is parsed model by model and grouped by type, and "current_time" is stored as the last
 * sync time for the next request's updated_after filter. The map keys are the type strings that
 * TriggerSyncProcessor looks up for each processor.
 */
package com.dorromex.trigger.sync;

import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.sync.model.ITriggerParser;
import com.dorromex.trigger.sync.model.TriggerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriggerSyncResultProcessor {

	private static final String TAG = TriggerSyncResultProcessor.class.getSimpleName();

	private static final String JSON_KEY_ERROR = "error";
	private static final String JSON_KEY_TIME_STAMP = "current_time";
	private static final String JSON_KEY_TRIGGERS = "triggers";

	@Inject ITriggerParser mParser;
	@Inject ConfigManager mConfigManager;

	public TriggerSyncResultContainer processResult(String jsonString) {

		// A null or empty response becomes an error container.
		if (jsonString == null || jsonString.isEmpty()) {
			String errorMessage = "Server response must not be null or empty";
			Log.e(TAG, errorMessage);
			return new TriggerSyncResultContainer(new HashMap<String, List<TriggerModel>>(), new TapPointError(errorMessage, null, 0));
		}

		TriggerSyncResultContainer container = null;

		try {

			JSONObject triggerResponse = new JSONObject(jsonString);
			// An error key wins even when triggers are present, and no sync time is stored, so the
			// next sync asks for the same window again.
			if(triggerResponse.has(JSON_KEY_ERROR)) {

				String errorMessage = triggerResponse.getString(JSON_KEY_ERROR);
				TapPointError error = new TapPointError(errorMessage, null, 0);
				container = new TriggerSyncResultContainer(new HashMap<String, List<TriggerModel>>(), error);
			}
			else {

				JSONArray triggerJSONArray = triggerResponse.getJSONArray(JSON_KEY_TRIGGERS);
				Map<String, List<TriggerModel>> triggerLists = buildTriggerMap(triggerJSONArray);
				// The container is built before the timestamp is read. If current_time is missing
				// or not a number, the catch replaces the container with an error one and the
				// stored sync time stays unchanged.
				container = new TriggerSyncResultContainer(triggerLists, null);

				// keep track of the latest sync time
				long timeStamp = triggerResponse.getLong(JSON_KEY_TIME_STAMP);
				// The new time is committed only after the whole trigger array has parsed.
				mConfigManager.getSyncConfigEditor().setLastTriggerSyncTime(timeStamp).commit();
			}
		}
		catch (JSONException jex) {
			String errorMessage = "Error parsing JSON string: " + jsonString;
			Log.e(TAG, errorMessage + ": " + jex.getMessage());
			container = new TriggerSyncResultContainer(new HashMap<String, List<TriggerModel>>(), new TapPointError(errorMessage, null, 0));
		}

		return container;
	}

	private Map<String, List<TriggerModel>> buildTriggerMap(JSONArray jsonArray) throws JSONException {

		Map<String, List<TriggerModel>> triggers = new HashMap<>();

		TriggerModel triggerModel = null;
		String triggerType = null;
		List<TriggerModel> typeSpecificTriggers = null;

		for (int i = 0; i < jsonArray.length(); i++) {

			// One bad element throws out of the loop, so the whole batch fails instead of
			// returning part of it.
			triggerModel = mParser.parse(jsonArray.getJSONObject(i));
			triggerType = triggerModel.getType();
			// For example, models typed A, A, B give {A: [m1, m2], B: [m3]}, keeping array order
			// within each list.
			typeSpecificTriggers = triggers.get(triggerType);
			if(typeSpecificTriggers == null) {
				// create an entry for this trigger type
				typeSpecificTriggers = new ArrayList<>();
				triggers.put(triggerType, typeSpecificTriggers);
			}
			typeSpecificTriggers.add(triggerModel);
		}

		return triggers;
	}
}
