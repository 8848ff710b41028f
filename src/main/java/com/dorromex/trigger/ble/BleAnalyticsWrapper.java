/*
 * Builds location analytics events for beacon range changes, network beacon proximity and dwell
 * progress, and sends them through AnalyticsTracker. Each public method gets a fresh builder from
 * the overridable factory and sets an event name, the LOCATION type and the trigger or proximity
 * event as the reportable source. It then adds any properties and sends the built event with the
 * context given at construction. Range events may carry a date-range flag. Dwell events carry the
 * trigger's dwell time and, except for the start event, the elapsed dwell.
 */
package com.dorromex.trigger.ble;

import android.content.Context;

import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.reporting.model.AnalyticsEvent.AnalyticsEventBuilder;
import com.dorromex.reporting.model.EventType;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BeaconProximityEvent;
import com.dorromex.trigger.ble.processor.BleTriggerDateProcessor;
import com.dorromex.utility.Parameter;

public class BleAnalyticsWrapper {

    /**
     * Values of the is_outside_date_range property: "0" means the trigger is inside its date
     * range, "1" means it is not.
     */
    private static final String REPORTING_DATE_IN_RANGE = "0";
    private static final String REPORTING_DATE_OUT_OF_RANGE = "1";

    private static final String NAME_IN_RANGE = "Beacon Range Entered";
    private static final String NAME_RANGE_LEFT = "Beacon Range Left";

    private static final String NETWORK_BEACON_ENTERED = "Network Beacon Entered";
    private static final String NETWORK_BEACON_LEFT = "Network Beacon Left";

    private static final String DWELL_STARTED = "Dwell Started";
    private static final String DWELL_TIME_IN = "Dwell Time In";
    private static final String DWELL_TIME_OUT = "Dwell Time Out";
    private static final String DWELL_COMPLETE = "Dwell Complete";

    private static final String PROPERTY_OUTSIDE_DATE = "is_outside_date_range";

    private static final String TRIGGER_DWELL = "trigger_dwell";
    private static final String ELAPSED_DWELL = "elapsed_dwell";

    /**
     * The context is stored once and reused for every builder and every send.
     */
    private Context mContext;
    private AnalyticsTracker mTracker;

    public BleAnalyticsWrapper(Context context, AnalyticsTracker tracker) {
        Parameter.isNotNull(context, "Parameter context must not be null");
        Parameter.isNotNull(tracker, "Parameter tracker must not be null");

        mContext = context;
        mTracker = tracker;
    }

    public void sendInRangeEvent(AbstractBleTrigger trigger,
            BleTriggerDateProcessor.DateRangeStatus dateStatus) {
        Parameter.isNotNull(trigger, "Parameter trigger must not be null");
        Parameter.isNotNull(dateStatus, "Parameter dateStatus must not be null");

        AnalyticsEventBuilder analyticsEventBuilder = getAnalyticsEventBuilder(mContext);
        analyticsEventBuilder.setName(NAME_IN_RANGE)
                .setType(EventType.LOCATION)
                .setReportable(trigger);

        // NOT_DETERMINED leaves the property out entirely rather than reporting it as "0" or "1".
        if (dateStatus != BleTriggerDateProcessor.DateRangeStatus.NOT_DETERMINED) {
            String reportingValue = getDateStatusReportingValue(dateStatus);
            analyticsEventBuilder.setProperty(PROPERTY_OUTSIDE_DATE, reportingValue);
        }

        mTracker.send(mContext, analyticsEventBuilder.build());
    }

    public void sendOutOfRangeEvent(AbstractBleTrigger trigger,
            BleTriggerDateProcessor.DateRangeStatus dateStatus) {
        Parameter.isNotNull(trigger, "Parameter trigger must not be null");
        Parameter.isNotNull(dateStatus, "Parameter dateStatus must not be null");

        AnalyticsEventBuilder analyticsEventBuilder = getAnalyticsEventBuilder(mContext);
        analyticsEventBuilder.setName(NAME_RANGE_LEFT)
                .setType(EventType.LOCATION)
                .setReportable(trigger);

        // Same rule as sendInRangeEvent: the date flag is added only once the status has been
        // determined.
        if (dateStatus != BleTriggerDateProcessor.DateRangeStatus.NOT_DETERMINED) {
            String reportingValue = getDateStatusReportingValue(dateStatus);
            analyticsEventBuilder.setProperty(PROPERTY_OUTSIDE_DATE, reportingValue);
        }

        mTracker.send(mContext, analyticsEventBuilder.build());
    }

    /**
     * Network beacon events carry no date or dwell properties, only the name, the type and the
     * proximity event as source.
     */
    public void sendNetworkBeaconEnteredEvent(BeaconProximityEvent beaconProximityEvent) {
        Parameter.isNotNull(beaconProximityEvent, "Parameter beaconProximityEvent must not be null.");
        AnalyticsEventBuilder analyticsEventBuilder = getAnalyticsEventBuilder(mContext);
        analyticsEventBuilder.setName(NETWORK_BEACON_ENTERED)
                .setType(EventType.LOCATION)
                .setReportable(beaconProximityEvent);
        mTracker.send(mContext, analyticsEventBuilder.build());
    }

    public void sendNetworkBeaconLeftEvent(BeaconProximityEvent beaconProximityEvent) {
        Parameter.isNotNull(beaconProximityEvent, "Parameter beaconProximityEvent must not be null.");
        AnalyticsEventBuilder analyticsEventBuilder = getAnalyticsEventBuilder(mContext);
        analyticsEventBuilder.setName(NETWORK_BEACON_LEFT)
                .setType(EventType.LOCATION)
                .setReportable(beaconProximityEvent);
        mTracker.send(mContext, analyticsEventBuilder.build());
    }

    public void sendDwellStartedEvent(AbstractBleTrigger trigger) {
        Parameter.isNotNull(trigger, "Parameter trigger must not be null");

        AnalyticsEventBuilder analyticsEventBuilder = getAnalyticsEventBuilder(mContext);
        analyticsEventBuilder.setName(DWELL_STARTED).setReportable(trigger);
        analyticsEventBuilder.setType(EventType.LOCATION);
        // Unlike the other dwell events, the started event has no elapsed_dwell property.
        analyticsEventBuilder.setProperty(TRIGGER_DWELL, String.valueOf(trigger.getDwellTime()));

        mTracker.send(mContext, analyticsEventBuilder.build());

    }

    /**
     * The three dwell wrappers differ only in the event name they pass to sendDwellEvent.
     */
    public void sendDwellTimeOutEvent(AbstractBleTrigger trigger, int elapsedDwell) {
        sendDwellEvent(trigger, elapsedDwell, DWELL_TIME_OUT);
    }

    public void sendDwellTimeInEvent(AbstractBleTrigger trigger, int elapsedDwell) {
        sendDwellEvent(trigger, elapsedDwell, DWELL_TIME_IN);
    }

    public void sendDwellCompleteEvent(AbstractBleTrigger trigger, int elapsedDwell) {
        sendDwellEvent(trigger, elapsedDwell, DWELL_COMPLETE);
    }

    /**
     * For example, a trigger with dwell time 30 and an elapsedDwell of 12 sends trigger_dwell "30"
     * and elapsed_dwell "12". Both are plain decimal strings in whatever units the trigger and
     * caller use.
     */
    private void sendDwellEvent(AbstractBleTrigger trigger, int elapsedDwell, String name) {
        Parameter.isNotNull(trigger, "Parameter trigger must not be null");
        Parameter.isNotNull(trigger, "Parameter elapsedDwell must not be null");

        AnalyticsEventBuilder analyticsEventBuilder = getAnalyticsEventBuilder(mContext);
        analyticsEventBuilder.setName(name).setReportable(trigger);
        analyticsEventBuilder.setType(EventType.LOCATION);
        analyticsEventBuilder.setProperty(TRIGGER_DWELL, String.valueOf(trigger.getDwellTime()));
        analyticsEventBuilder.setProperty(ELAPSED_DWELL, String.valueOf(elapsedDwell));

        mTracker.send(mContext, analyticsEventBuilder.build());
    }

    /**
     * INSIDE_DATE_RANGE maps to "0", and any other status that reaches this method maps to "1".
     * Callers filter out NOT_DETERMINED first.
     */
    private String getDateStatusReportingValue(BleTriggerDateProcessor.DateRangeStatus dateStatus) {
        return dateStatus == BleTriggerDateProcessor.DateRangeStatus.INSIDE_DATE_RANGE
                ? REPORTING_DATE_IN_RANGE : REPORTING_DATE_OUT_OF_RANGE;
    }

    /**
     * Protected so a subclass can supply a different builder; every send method creates its
     * builder through this call.
     */
    protected AnalyticsEventBuilder getAnalyticsEventBuilder(Context context) {
        return new AnalyticsEventBuilder(context);
    }
}
