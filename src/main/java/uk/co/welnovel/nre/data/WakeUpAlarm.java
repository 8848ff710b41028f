/*
 * Holds one wake-up alarm as a mutable bean: an optional time, an optional service hash string and
 * a Station, each with a plain getter and setter.
 */
package uk.co.welnovel.nre.data;

import java.util.Date;

public class WakeUpAlarm {

    private Date wakeUpTime;
    private String serviceHash;
    private Station wakeUpStation;


    @Override
    public String toString() {

        // The time wins when both are set, so only the time is shown; with neither set, the fixed
        // placeholder text is returned and the station is never part of the text.
        if (getWakeUpTime() != null) {
            return "Wake up time: "+getWakeUpTime().toString();
        } else
        if (getServiceHash() != null) {
            return "Wake up service ID: "+getServiceHash();
        } else {
            return "Empty object";
        }
    }

    public String getServiceHash() {
        return serviceHash;
    }
    public void setServiceHash(String serviceHash) {
        this.serviceHash = serviceHash;
    }

    public Station getWakeUpStation() {
        return wakeUpStation;
    }
    public void setWakeUpStation(Station wakeUpStation) {
        this.wakeUpStation = wakeUpStation;
    }

    public Date getWakeUpTime() {
        return wakeUpTime;
    }
    public void setWakeUpTime(Date wakeUpTime) {
        this.wakeUpTime = wakeUpTime;
    }


}
