package co.evvivia.commuterhive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One enter/exit interaction with a beacon or a wifi access point. An enterAt or exitAt of 0 means
 * that time has not been set.
 */
public class Event {

    /**
     * Beacon events count as valid only after more than 10000 ms open. Wifi events need more than
     * 2000 ms (the next constant).
     */
    private static final long VALID_THRESHOLD = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);
    private static final long WIFI_VALID_THRESHOLD = TimeUnit.MILLISECONDS.convert(2, TimeUnit.SECONDS);

    private boolean enterSync = false;
    private boolean exitSync = false;
    private long enterAt = 0;
    private long exitAt = 0;
    private String adId;
    private String eventType;
    private String key;

    private Double distance;

    private String uuid;
    private String major;
    private String minor;
    private String wirelessSSID;
    private String wirelessAccessPointMAC;

    public Event(String eventType, String key) {

        this.eventType = eventType;
        this.key = key;

    }

    public String getKey() {
        return key;
    }

    /**
     * Wifi keys put the access point MAC first, e.g. "mac|key|WIFI", so one SSID seen on two
     * access points gives two keys. Beacon keys are "key|BEACON".
     */
    public String getUniqueKey() {
        if (isWifi()) {
            return wirelessAccessPointMAC + "|" + key + "|" + this.eventType;
        }
        return key + "|" + this.eventType;
    }

    public Double getDistance() {
        return this.distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public boolean isEnterSync() {
        return enterSync;
    }

    public void setEnterSync() {
        this.enterSync = true;
    }

    public boolean isExitSync() {
        return exitSync;
    }

    public void setExitSync() {
        this.exitSync = true;
    }

    public long getEnterAt() {
        return enterAt;
    }

    public void setEnterAt(long enterAt) {
        this.enterAt = enterAt;
    }

    public long getExitAt() {
        return exitAt;
    }

    public void setExitAt(long exitAt) {
        this.exitAt = exitAt;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getWirelessSSID() {
        return wirelessSSID;
    }

    public void setWirelessSSID(String wssid) {
        wirelessSSID = wssid;
    }

    public String getWirelessAccessPointMAC(){
        return wirelessAccessPointMAC;
    }

    public void setWirelessAccessPointMAC(String macAddress){
        this.wirelessAccessPointMAC = macAddress;
    }

    public String getEventType() {
        return eventType;
    }

    /**
     * An event reports itself as an enter until its enter is synced. After that, the same event
     * stands for its exit.
     */
    public boolean isEnter() {
        return !isEnterSync();
    }

    public boolean isWifi() {
        return this.eventType.equals("WIFI");
    }

    public boolean isBeacon() {
        return this.eventType.equals("BEACON");
    }

    /**
     * Open means entered and not yet exited. EventStore reopens a closed event by setting exitAt
     * back to 0.
     */
    public boolean isOpen() {
        return getExitAt() == 0 && getEnterAt() > 0;
    }

    /**
     * The comparison is strict, so an event exactly 10000 ms old is not yet valid.
     */
    public boolean isValidEvent() {
        return Clock.getInstance().getTime() - getEnterAt() > VALID_THRESHOLD;
    }

    public boolean isValidWifiEvent() {
        return Clock.getInstance().getTime() - getEnterAt() > WIFI_VALID_THRESHOLD;
    }


    /**
     * This stamps the exit with the current clock time and does not check whether the event was
     * open.
     */
    public void close() {
        setExitAt(Clock.getInstance().getTime());
    }

    @Override
    public String toString() {
        String result = " [open=" + isOpen() + ", enterSync=" + isEnterSync() + ", exitSync=" + isExitSync() + "]";
        if (isBeacon()) {
            return (this.getUuid() + ":" + this.getMajor() + ":" + this.getMinor() + ":" + result);
        } else {
            return (this.getWirelessAccessPointMAC() + ":" + this.getWirelessSSID() + ":" + result);
        }
    }

    /**
     * Builds the upload payload. Returns null if any put throws JSONException.
     */
    public JSONObject getJSON(DeviceMetadata metadata) {

        try {


            JSONObject data = new JSONObject();
            if (this.getEventType().equals("BEACON")) {
                data.put("beaconUUID", this.getUuid());
                data.put("beaconMajor", this.getMajor());
                data.put("beaconMinor", this.getMinor());
                // Distance of the last known beacon
                data.put("beaconDistance", this.getDistance());
            }

            // Add wireless SSID and MAC if provided
            if (this.getWirelessAccessPointMAC() != null && !this.getWirelessAccessPointMAC().equals("00:00:00:00:00:00")) {
                data.put("wirelessAccessPointMAC", this.getWirelessAccessPointMAC());
                data.put("wirelessSSID", this.getWirelessSSID());
            }

            // Device parameters
            data.put("deviceBatteryLevel", metadata.getBatteryLevel() + "");
            data.put("deviceConnectedToNetwork", metadata.isConnectedToCellNetwork());
            data.put("deviceConnectedToWifi", metadata.isConnectedToWifi());
            data.put("deviceId", this.getAdId());
            data.put("deviceIpAddress", metadata.getIPAddress());
            data.put("deviceModel", metadata.getDeviceModel());

            // "enter" stays true while the event is open. A closed event still sends true until
            // its enter has been synced.
            if (this.isOpen()) {
                data.put("enter", this.isOpen());
            } else {
                data.put("enter", this.isOpen() || !this.isEnterSync());
            }

            // Get proper timestamp
            if (this.isOpen() || this.isEnter()) {
                // The enter time is sent while the event is open or until the enter is synced, then
                // the exit time. Pairs with the "enter" flag above.
                data.put("interactionTime", this.getRFCTimeStamp(this.getEnterAt()));
            } else {
                data.put("interactionTime", this.getRFCTimeStamp(this.getExitAt()));
            }
            data.put("systemName", metadata.getDeviceName());
            data.put("systemVersion", metadata.getSystemVersion());

            return data;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * @param timestamp Time in milliseconds UTC
     * @return Formatted timestamp string
     */
    private String getRFCTimeStamp(long timestamp) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. It uses
        // the default time zone with a numeric offset, e.g. "14:05:09+0000" for the time part.
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return simpleDateFormat.format(cal.getTime());
    }
}
