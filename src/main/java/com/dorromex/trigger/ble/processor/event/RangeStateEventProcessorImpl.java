/*
 * Updates each trigger's proximity and its in-range or out-of-range state from a scan result, and
 * flags the scan events that should be raised and reported. Triggers the scan lost are appended to
 * the matching events with no beacon event, so they get UNKNOWN proximity and go through the same
 * state update as seen triggers. The same result object is returned, now carrying the flags.
 */
package com.dorromex.trigger.ble.processor.event;

import android.util.Log;

import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.model.BeaconProfile;
import com.dorromex.ble.model.Proximity;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BleScanEvent;
import com.dorromex.trigger.ble.model.BleScanEventResult;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventProcessor;

import java.util.List;

public class RangeStateEventProcessorImpl implements ScanEventProcessor {

	private static final String TAG = RangeStateEventProcessorImpl.class.getSimpleName();


	@Override
	public BleScanEventResult handleEvent(BleScanEventResult eventResult) {

		List<BleScanEvent> matchingEvents = eventResult.getMatchingScanEvents();
		List<AbstractBleTrigger> mismatchingTriggers = eventResult.getLostTriggers();

		Log.d(TAG, String.format("In (%d), Out (%d)", matchingEvents.size(), mismatchingTriggers.size()));

		for (AbstractBleTrigger trigger : mismatchingTriggers) {
			// A null beacon event makes getTriggerProximity return UNKNOWN for the lost trigger.
			matchingEvents.add(new BleScanEvent(trigger, null));
		}

		for (BleScanEvent matchingEvent : matchingEvents) {
			updateTrigger(matchingEvent);
		}
		
		return eventResult;
	}

	private void updateTrigger(BleScanEvent scanEvent) {

		AbstractBleTrigger trigger = scanEvent.getBleTrigger();
		trigger.setCurrentProximity(getTriggerProximity(scanEvent.getBeaconEvent()));

		// check which state has changed: 1 = in range, 2 = out of range
		int previousState = trigger.getCurrentState();
		// In range when the measured proximity is at or before the trigger's threshold in
		// Proximity enum order. For example, with threshold ordinal 2, a current ordinal of 1
		// gives 1 <= 2 and state 1, while ordinal 3 gives state 2.
		int newState = trigger.getCurrentProximity().ordinal() <= trigger.getTriggerProximity().ordinal() ? 1 : 2;
		// The previous state is stored on the event before the trigger's state is overwritten, so
		// later steps can still see the transition.
		scanEvent.setPreviousState(previousState);
		trigger.setState(newState);

		// A trigger with a dwell time and trigger mode 1 is flagged on every scan, whether or not
		// its state changed. Other triggers are flagged only when the state changed and is among
		// their trigger states.
		if(shouldHandleDwellTime(trigger.getDwellTime(), trigger.getTriggerStates())) {
			// dwell time
			scanEvent.setShouldRaiseAndReport(true);
		} else if(isNewState(newState, previousState) && shouldTriggerOnState(trigger.getTriggerStates(), newState)) {
			scanEvent.setShouldRaiseAndReport(true);
		}
	}

	private Proximity getTriggerProximity(BeaconEvent beaconEvent) {

		Proximity proximity = Proximity.UNKNOWN;
		if(beaconEvent != null) {
			if(BeaconProfile.IBEACON == beaconEvent.getBeaconProfile()){
				// Profiles other than iBeacon and Eddystone keep UNKNOWN.
				proximity = beaconEvent.getAppleBeaconDevice().getProximity();
			}
			else if (BeaconProfile.EDDYSTONE == beaconEvent.getBeaconProfile()){
				proximity = beaconEvent.getEddystoneBeaconDevice().getProximity();
			}
		}
		return proximity;
	}

	private boolean isNewState(int currentState, int previousState) {
		return previousState != currentState;
	}

	private boolean shouldTriggerOnState(int triggerOnState, int newState) {
		// Trigger states act as a bit mask. With mask 3, states 1 and 2 both pass; with mask 1,
		// state 2 fails because 1 & 2 is 0.
		return (triggerOnState & newState) == newState;
	}

	private boolean shouldHandleDwellTime(int timeInRange, int triggerMode) {
		return (timeInRange > 0) && (triggerMode == 1);
	}
}
