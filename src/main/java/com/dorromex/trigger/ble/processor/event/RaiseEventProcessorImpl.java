/*
 * A scan-event pipeline step that takes the triggers a scan result marks for raising, records them
 * through the injected event processor and then raises them. It returns the same result object for
 * the next step.
 */
package com.dorromex.trigger.ble.processor.event;

import android.util.Log;

import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BleScanEventResult;
import com.dorromex.trigger.ble.processor.BleTriggerEventProcessor;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventProcessor;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

public class RaiseEventProcessorImpl implements ScanEventProcessor {

	private static final String TAG = RaiseEventProcessorImpl.class.getSimpleName();
	private BleTriggerEventProcessor mTriggerEventProcessor;


	public RaiseEventProcessorImpl(BleTriggerEventProcessor eventProcessor) {

		// The processor is required at construction, so handleEvent can use it without a null
		// check.
		Parameter.isNotNull(eventProcessor, "Parameter triggerEventProcessor must not be null.");
		this.mTriggerEventProcessor = eventProcessor;
	}

	@Override
	public BleScanEventResult handleEvent(BleScanEventResult result) {

		List<AbstractBleTrigger>triggersToRaise = result.getTriggersToRaise();
		Log.d(TAG, String.format("Raising (%d)", triggersToRaise.size()));

		mTriggerEventProcessor.recordTriggerEvents(triggersToRaise);
		// Raising gets its own copy of the list, so changes made while raising do not reach the
		// list that was just recorded.
		mTriggerEventProcessor.raiseEvent(new ArrayList<AbstractBleTrigger>(triggersToRaise));

		return result;
	}
}
