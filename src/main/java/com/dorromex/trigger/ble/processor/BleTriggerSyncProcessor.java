/*
 * Applies one batch of synced trigger models to the BLE trigger controller. Each model is parsed
 * into a trigger. A model with status "deleted" unregisters its trigger at once, and the
 * controller sorts the rest into new and already-running sets. After the loop, new triggers are
 * registered and existing ones are updated, each set in a single call. A JSON failure on any model
 * is logged and ends the batch: deletions already made stay done, but nothing collected is
 * registered or updated.
 */
package com.dorromex.trigger.ble.processor;

import android.util.Log;

import com.dorromex.trigger.ble.BleTriggerController;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.IBleTriggerParser;
import com.dorromex.trigger.sync.ITriggerProcessor;
import com.dorromex.trigger.sync.model.TriggerModel;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONException;

public class BleTriggerSyncProcessor implements ITriggerProcessor {

	private static final String TAG = BleTriggerSyncProcessor.class.getSimpleName();

	@Inject IBleTriggerParser mTriggerParser;
	@Inject BleTriggerController mTriggerController;


	@Override
	public void processTriggers(List<TriggerModel> triggerModels) {

		Parameter.isNotNull(triggerModels, "List of trigger models must not be null");

		// Sets drop duplicates as judged by the trigger's equals and hashCode, so a trigger listed
		// twice is registered or updated once.
		Set<AbstractBleTrigger>newTriggers = new HashSet<>();
		Set<AbstractBleTrigger>updatedTriggers = new HashSet<>();

		try {

			for (TriggerModel triggerModel : triggerModels) {

				AbstractBleTrigger trigger = mTriggerParser.parse(triggerModel);

				// Parsing comes before the deletion check because unregistering needs the parsed
				// trigger.
				if(triggerScheduledForDeletion(triggerModel, trigger)) {
					// nothing else to do - trigger has already been removed
					continue;
				}

				if(mTriggerController.isNewTrigger(trigger)){
					newTriggers.add(trigger);
				}
				else {
					// trigger already runs - update it
					updatedTriggers.add(trigger);
				}
			}
			// Skipping empty sets keeps the controller from being called with empty lists.
			if(!newTriggers.isEmpty()) {
				mTriggerController.registerTriggers(new ArrayList<>(newTriggers));
			}
			if(!updatedTriggers.isEmpty()) {
				mTriggerController.updateTriggers(new ArrayList<>(updatedTriggers));
			}
		}
		catch (JSONException jex) {
			Log.e(TAG, "Json parsing failed: " + jex.getMessage(), jex);
		}
	}

	private boolean triggerScheduledForDeletion(TriggerModel triggerModel, AbstractBleTrigger trigger) {

		boolean wasDeleted = false;

		// Putting the constant first means a null status counts as not deleted instead of
		// throwing.
		if("deleted".equals(triggerModel.getStatus())) {
			// trigger has been deleted
			mTriggerController.unregisterTrigger(trigger);
			wasDeleted = true;
		}

		return wasDeleted;
	}
}
