package uk.co.welnovel.nre.rtjn;

/**
 * This models contains the stations that are used in Journey and Trains that
 * will be sent to Google analytics when their is RTJN notification is sent.
 */
public class RTJNAnalyticModel {

    /**
     * Passed to the tracker as the event category for every cached pair.
     */
    public static final String RTJN_ANALYTICS_EVENT_NAME = "rtjn_notification_sent";
    private String fromCrs;
    private String toCrs;

    /**
     * The no-argument form leaves both CRS fields null until set, so either may be null when read
     * back.
     */
    public RTJNAnalyticModel() {
    }

    public RTJNAnalyticModel(String fromCrs, String toCrs) {
        this.fromCrs = fromCrs;
        this.toCrs = toCrs;
    }

    public String getFromCrs() {
        return fromCrs;
    }

    public void setFromCrs(String fromCrs) {
        this.fromCrs = fromCrs;
    }

    public String getToCrs() {
        return toCrs;
    }

    public void setToCrs(String toCrs) {
        this.toCrs = toCrs;
    }
}
