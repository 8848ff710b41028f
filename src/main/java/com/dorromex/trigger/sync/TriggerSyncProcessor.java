/*
 * Runs a trigger sync. It requests the triggers updated since the last sync, and on success hands
 * each registered processor the trigger models for its own type. Processors whose type has no
 * triggers in the response are not called. The notifier receives the result whether or not the
 * request succeeded.
 */
package com.dorromex.trigger.sync;

import android.util.Log;

import com.dorromex.tappointauth.sync.ISyncProcessor;
import com.dorromex.trigger.sync.model.TriggerModel;

import java.util.List;

import javax.inject.Inject;

public class TriggerSyncProcessor implements ISyncProcessor {

	private static final String TAG = TriggerSyncProcessor.class.getSimpleName();

	private static final String SYNC_TYPE = "triggers";

	@Inject TriggerSyncRequester mRequester;
	@Inject TriggerSyncNotifier mNotifier;
	@Inject TriggerProcessorContainer mProcessorContainer;


	@Override
	public void synchronise(String tag) {

		Log.d(TAG, "syncTriggers");

		TriggerSyncResultContainer container = mRequester.syncTriggers();
		if(container.isSuccessful()) {
			Log.d(TAG, "Sync result successful. Processing all trigger types.");

			List<ITriggerProcessor> processors = mProcessorContainer.getProcessors();
			List<TriggerModel> typeSpecificTriggers = null;

			for(ITriggerProcessor processor : processors) {
				typeSpecificTriggers = getTriggersForProcessor(processor, container);
				if(typeSpecificTriggers != null && !typeSpecificTriggers.isEmpty()) {
					processor.processTriggers(typeSpecificTriggers);
				}
			}
		}
		else {
			Log.e(TAG, "An error occurred in the sync trigger request. Aborting sync of triggers.");
		}

		// Reached on both paths, so listeners also hear of failed syncs.
		mNotifier.notify(container);
	}

	private List<TriggerModel> getTriggersForProcessor(ITriggerProcessor processor, TriggerSyncResultContainer container) {
		Log.d(TAG, "getTriggersForProcessor");
		// For an unregistered processor the lookup gives an empty string, which the map lacks, so
		// null comes back and the caller skips that processor.
		return container.getTriggers().get(mProcessorContainer.getTriggerByType(processor));
	}

	@Override
	public String getSyncType() {
		return SYNC_TYPE;
	}
}
