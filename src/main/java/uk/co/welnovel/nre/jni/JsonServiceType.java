package uk.co.welnovel.nre.jni;

/**
 * Defines various types of JSON service.
 */
public enum JsonServiceType {
    /**
     * Theme is ordinal 0. Ordinals are passed to native lookups, so add new values at the end
     * only.
     */
    Theme,
    NearestPostcode,
    StationInfo,
    TFL,
    Twitter,
}
