/*
 * Registry that maps trigger type strings to the processor handling each type, held in a
 * synchronized map so several threads can add, list, look up and remove processors. Adding under
 * an existing type replaces its processor. getProcessors returns a snapshot, and getTriggerByType
 * does the reverse lookup from processor to type.
 */
package com.dorromex.trigger.sync;

import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TriggerProcessorContainer {

	private Map<String, ITriggerProcessor> mProcessorContainer = Collections.synchronizedMap(new HashMap<String, ITriggerProcessor>());


	public void addProcessor(String triggerType, ITriggerProcessor triggerProcessor) {

		Parameter.isNotNullOrEmpty(triggerType, "Parameter triggerTyper cannot be null.");
		Parameter.isNotNull(triggerProcessor, "Parameter ITriggerProcessor cannot be null.");

		mProcessorContainer.put(triggerType, triggerProcessor);
	}

	public List<ITriggerProcessor> getProcessors() {
		// The copy lets callers iterate without holding the map's lock.
		return new ArrayList<>(mProcessorContainer.values());
	}

	public String getTriggerByType(ITriggerProcessor triggerType) {

		Parameter.isNotNull(triggerType, "Parameter ITriggerProcessor cannot be null.");

		// Returns an empty string when the processor is not registered. If it is registered under
		// several types, the first one met in hash order wins.
		String trigger = "";

		// Iterating a synchronized map's views requires holding its lock by hand; without it, a
		// concurrent put or remove could throw ConcurrentModificationException.
		synchronized (mProcessorContainer) {
		if(mProcessorContainer.containsValue(triggerType)) {
			Iterator<Map.Entry<String, ITriggerProcessor>> iterator = mProcessorContainer.entrySet().iterator();
			Map.Entry<String, ITriggerProcessor> entry;
			while(iterator.hasNext()) {
				entry = iterator.next();
				if(entry.getValue().equals(triggerType)) {
					trigger = entry.getKey();
					break;
				}
			}
		}
		}

		return trigger;
	}

	public boolean removeProcessor (String triggerType) {

		return (mProcessorContainer.remove(triggerType) != null);
	}
}
