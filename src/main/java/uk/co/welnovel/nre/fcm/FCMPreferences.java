/*
 * String keys; REGISTRATION_COMPLETE is the broadcast action FCMClientManager's receiver filters
 * on.
 */
package uk.co.welnovel.nre.fcm;

public class FCMPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
