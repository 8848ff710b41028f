/*
 * Holds application-wide constants, plus one mutable package name read and written through static
 * accessors. The private constructor prevents instances from being created.
 */
package uk.co.welnovel.nre;

import uk.co.welnovel.nre.model.json.handoff.UserAgent;

/**
 * Used to hold application wide data / constants
 */
public final class GlobalConstants
{
    /**
     * Starts with this default and can be replaced at run time through setPackageName. Every
     * caller then sees the new value.
     */
    private static String packageName = "uk.co.welnovel.nre";
    public static final String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER";
    public static final String C2DM_PREF_NAME = "RegistrationId";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String TAG = "NREApp";
    public static final String SAMSUNG = "samsung";
    public static final String TFL = "Tfl";
    // Max length of a displayed station name
    public static final int STATION_NAME_MAX_LENGTH = 18;
    public static final int DEVICE_SDK_14 = 14;
    public static final int DEVICE_SDK_18 = 18;
    public static final int DEVICE_SDK_19 = 19;
    public static final String TERMS_AND_CONDITIONS_URL = "https://terms.example/terms/app_terms.html";
    /**
     * One UserAgent instance is created when the class loads and is shared by all users of this
     * constant.
     */
    public static final UserAgent USER_AGENT = new UserAgent();

    public static String getPackageName()
    {
        return packageName;
    }

    public static void setPackageName(String packageName)
    {
        GlobalConstants.packageName = packageName;
    }

    private GlobalConstants()
    {
    }
}
