package uk.co.welnovel.nre.model.json.handoff;

/**
 * Channel in which request is sent defining whether it's for a mobile, desktop
 * or webservice request
 */
public enum Channel {

    DESKTOP, MOBILE, WEBSERVICE;
    
    public String value() {
        return name();
    }

    /**
     * Matches the constant name exactly. An unknown name throws IllegalArgumentException and null
     * throws NullPointerException.
     */
    public static Channel fromValue(String v) {
        return valueOf(v);
    }

}
