package uk.co.welnovel.nre;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.mitetia.sdk.ForeSee;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.data.LocalSaveJourneyPlanner;
import uk.co.welnovel.nre.data.LocalSaveLiveTrains;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.data.NREOpenHelper;
import uk.co.welnovel.nre.fcm.FCMClientManager;
import uk.co.welnovel.nre.fcm.RegistrationCompletedHandlerImpl;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.jni.JsonServiceType;
import uk.co.welnovel.nre.util.BeaconHelper;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.permissions.PermissionState;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.widget.WidgetService;

/**
 * The application: holds the application context, the database, the theme, the preference-backed
 * flags and the display formatters that the screens share.
 */
public class NREApp extends Application {

    private static final String TAG = GlobalConstants.TAG;
    private static final String PREFS_NAME = "NrePrefsFile";
    /** Theme name the theme service last answered: "Default" or "LondonBridge". */
    private static final String PREF_APP_THEME = "pref_app_theme";
    private static final String THEME_LONDON_BRIDGE = "LondonBridge";
    private static final String PREF_NO_ADS_VERSION_PURCHASED = "NoAdsVersionPurchased";
    /** Accepted T&C version as kept before the terms_and_conditions table existed. */
    private static final String PREF_TERMS_AND_CONDITIONS_VERSION = "pref_terms_and_conditions_version";
    private static final String PREF_LOCATION_BASED_ADS_ALLOWED = "pref_location_based_ads_allowed";
    private static final String ANALYTICS_ACCOUNT_ID = "YOUR_ANALYTICS_ACCOUNT_ID";
    /** Seconds between analytics dispatches. */
    private static final int ANALYTICS_DISPATCH_PERIOD = 20;

    private static Context context;
    private static NREDatabase database;
    private static PowerManager.WakeLock wakeLock;
    private static KeyguardManager.KeyguardLock keyguardLock;
    private static BroadcastReceiver screenReceiver;

    private static boolean turnOffBottomTabBar = false;
    private static boolean liveTrainsOnEditMode = false;
    private static boolean journeyPlannerOnEditMode = false;
    private static boolean doNotFocusNextTabIcon = false;
    private static boolean favouriteChanged = false;
    private static boolean pinnedServiceChanged = false;

    /** Vibration for notifications: off/on times in milliseconds. */
    public static long[] vibratePattern = {0, 500, 250, 500};
    public static final DrawableManager drawableManager = new DrawableManager();

    private final ServiceLocator serviceLocator = new ServiceLocator();

    @Override
    public void onCreate() {
        super.onCreate();
        setAppContext(getApplicationContext());
        System.loadLibrary("nre");
        if (ReleaseConfig.FORESEE_ENABLED) {
            ForeSee.start(this);
        }
        BeaconHelper.getInstance().startBeacon();
    }

    public static Context getAppContext() {
        return context;
    }

    public static void setAppContext(Context appContext) {
        context = appContext;
    }

    private static SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The database is opened once; null when it cannot be opened.
     */
    public static synchronized NREDatabase getDatabase() {
        if (database == null) {
            try {
                database = new NREDatabase(new NREOpenHelper(context));
            } catch (Exception e) {
                Logger.e(TAG, "Cannot open database", e);
            }
        }
        return database;
    }

    public ServiceLocator getServiceLocator() {
        return serviceLocator;
    }

    /**
     * Style of the theme the theme service last named; Theme_Default until it names another.
     */
    public static int getAppTheme() {
        if (THEME_LONDON_BRIDGE.equals(getPrefs().getString(PREF_APP_THEME, null))) {
            return R.style.Theme_LondonBridge;
        }
        return R.style.Theme_Default;
    }

    /**
     * Try to obtain a theme: asks the theme service, which answers {"theme":"Default"} or
     * {"theme":"LondonBridge"}, and keeps the name for getAppTheme. A failure keeps the last one.
     */
    public static class getAppThemeFromService extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                NREWebService service = new NREWebService(new JniInterface()) {};
                String response = service.callWebServiceJSON(JsonServiceType.Theme, false);
                return new JSONObject(response).getString("theme");
            } catch (Exception e) {
                Logger.e(TAG, "Cannot obtain theme", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String theme) {
            if (theme != null) {
                getPrefs().edit().putString(PREF_APP_THEME, theme).commit();
            }
        }
    }

    /**
     * The push token FCMClientManager stored; empty when none is stored for this app version.
     */
    public static String getGcmTokenId() {
        return FCMClientManager.getFcmTokenId(context);
    }

    /**
     * The legacy C2DM registration id; empty once migrated.
     */
    public static String getC2dRegistrationId() {
        return getPrefs().getString(GlobalConstants.C2DM_PREF_NAME, "");
    }

    public static void registerDeviceWithGCMServer(Activity activity) {
        new FCMClientManager(activity, GlobalConstants.PROJECT_NUMBER).registerIfNeeded(new RegistrationCompletedHandlerImpl());
    }

    public static void startTracking(Context context) {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        if (tracker != null) {
            tracker.startNewSession(ANALYTICS_ACCOUNT_ID, ANALYTICS_DISPATCH_PERIOD, context);
        }
    }

    public static void stopTracking() {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        if (tracker != null) {
            tracker.stopSession();
        }
    }

    public static boolean isNoAdsVersionPurchased() {
        return getPrefs().getBoolean(PREF_NO_ADS_VERSION_PURCHASED, false);
    }

    /**
     * 0 when the no-ads version was bought, otherwise 1 (ads shown).
     */
    public static int getAdsState() {
        return isNoAdsVersionPurchased() ? 0 : 1;
    }

    /**
     * Records the accepted T&C version in the database and the location-based ads choice.
     */
    public static void acceptedTermsAndConditions(boolean isLocationBasedAdsAllowed, int version) {
        getPrefs().edit().putBoolean(PREF_LOCATION_BASED_ADS_ALLOWED, isLocationBasedAdsAllowed).commit();
        getDatabase().setLatestAcceptedTnC(version);
    }

    public static int getLastAcceptedVersionNumber() {
        return getPrefs().getInt(PREF_TERMS_AND_CONDITIONS_VERSION, 0);
    }

    /**
     * ACCEPTED once fine location is granted, NOT_DEFINED until then.
     */
    public static PermissionState isLocationPermissionAccepted() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return PermissionState.ACCEPTED;
        }
        return PermissionState.NOT_DEFINED;
    }

    public static boolean isTurnOffBottomTabBar() {
        return turnOffBottomTabBar;
    }

    public static boolean isLiveTrainsOnEditMode() {
        return liveTrainsOnEditMode;
    }

    public static void setIsLiveTrainsOnEditMode(boolean onEditMode) {
        liveTrainsOnEditMode = onEditMode;
    }

    public static boolean isJourneyPlannerOnEditMode() {
        return journeyPlannerOnEditMode;
    }

    public static void setIsJourneyPlannerOnEditMode(boolean onEditMode) {
        journeyPlannerOnEditMode = onEditMode;
    }

    public static boolean isDoNotFocusNextTabIcon() {
        return doNotFocusNextTabIcon;
    }

    public static void setDoNotFocusNextTabIcon(boolean doNotFocus) {
        doNotFocusNextTabIcon = doNotFocus;
    }

    public static void setIsFavouriteChanged(boolean changed) {
        favouriteChanged = changed;
    }

    public static void setIsPinnedServiceChanged(boolean changed) {
        pinnedServiceChanged = changed;
    }

    public static void markLiveTrainsSaveProtection(boolean value) {
        getPrefs().edit().putBoolean(LocalSaveLiveTrains.SAVE_PROTECTION, value).commit();
    }

    public static void markLiveTrainsSaveProtectionNeedsRestore(boolean value) {
        getPrefs().edit().putBoolean(LocalSaveLiveTrains.SAVE_PROTECTION_NEEDS_RESTORE, value).commit();
    }

    public static void markJourneyPlannerSaveProtection(boolean value) {
        getPrefs().edit().putBoolean(LocalSaveJourneyPlanner.SAVE_PROTECTION, value).commit();
    }

    public static void markJourneyPlannerSaveProtectionNeedsRestore(boolean value) {
        getPrefs().edit().putBoolean(LocalSaveJourneyPlanner.SAVE_PROTECTION_NEEDS_RESTORE, value).commit();
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * One wake lock that turns the screen on; not reference counted, so one release frees it.
     */
    @SuppressWarnings("deprecation")
    public static synchronized PowerManager.WakeLock getWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, TAG + ":wakeUp");
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    @SuppressWarnings("deprecation")
    public static synchronized KeyguardManager.KeyguardLock getKeyguardLock() {
        if (keyguardLock == null) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = km.newKeyguardLock(TAG);
        }
        return keyguardLock;
    }

    /**
     * Restarts WidgetService, which refreshes the widget, each time the screen turns on.
     */
    public static synchronized BroadcastReceiver getScreenReceiver() {
        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ContextCompat.startForegroundService(context, new Intent(context, WidgetService.class));
                }
            };
        }
        return screenReceiver;
    }

    public static long[] getVibratePattern() {
        return vibratePattern;
    }

    /**
     * Pence as pounds: 1250 gives "£12.50", 5 gives "£0.05".
     */
    public static String formatPrice(int pence) {
        return String.format(Locale.UK, "£%d.%02d", pence / 100, pence % 100);
    }

    /**
     * Milliseconds as hours and minutes: "1h 05m", or "45m" under an hour.
     */
    public static String formatDuration(long duration) {
        long minutes = Math.max(0, duration / 60000);
        if (minutes < 60) {
            return minutes + "m";
        }
        return String.format(Locale.UK, "%dh %02dm", minutes / 60, minutes % 60);
    }

    /**
     * Milliseconds as spoken words: "1 hour 5 minutes", "2 hours", "45 minutes".
     */
    public static String formatDurationAccessibility(long duration) {
        long minutes = Math.max(0, duration / 60000);
        long hours = minutes / 60;
        minutes = minutes % 60;
        if (hours == 0) {
            return plural(minutes, "minute");
        }
        if (minutes == 0) {
            return plural(hours, "hour");
        }
        return plural(hours, "hour") + " " + plural(minutes, "minute");
    }

    /**
     * Minutes of delay as shown on a board: "1 min", "12 mins".
     */
    public static String formatDelay(int minutes) {
        return minutes + (minutes == 1 ? " min" : " mins");
    }

    public static String formatDelayAccessibility(int minutes) {
        return plural(minutes, "minute");
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    /**
     * A "HH:mm" time as a screen reader should say it: "09:05" gives "9 oh 5", "14:00" gives
     * "14 hundred", "18:45" gives "18 45". Any other text is returned as it is.
     */
    public static String formatTimeAccessibility(String time) {
        if (time == null || !time.matches("\\d{1,2}:\\d{2}")) {
            return time;
        }
        int hours = Integer.parseInt(time.substring(0, time.indexOf(':')));
        int minutes = Integer.parseInt(time.substring(time.indexOf(':') + 1));
        if (minutes == 0) {
            return hours + " hundred";
        }
        return hours + (minutes < 10 ? " oh " : " ") + minutes;
    }

    /**
     * Refresh-button text: "Updated just now", "Updated 1 min ago", "Updated 12 mins ago";
     * "Refresh" before the first update.
     */
    public static String formatLastUpdated(Date lastUpdated) {
        if (lastUpdated == null) {
            return "Refresh";
        }
        long minutes = (System.currentTimeMillis() - lastUpdated.getTime()) / 60000;
        if (minutes < 1) {
            return "Updated just now";
        }
        return "Updated " + formatDelay((int) minutes) + " ago";
    }

    /**
     * Repeat days, bit 0 Monday up to bit 6 Sunday: 127 "Every day", 31 "Weekdays", 96
     * "Weekends", otherwise the days listed, e.g. 21 gives "Mon, Wed, Fri".
     */
    public static String daysOfWeekFormat(int repeatDays) {
        if (repeatDays == 127) {
            return "Every day";
        } else if (repeatDays == 31) {
            return "Weekdays";
        } else if (repeatDays == 96) {
            return "Weekends";
        }
        String[] days = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
        StringBuilder result = new StringBuilder();
        for (int day = 0; day < days.length; day++) {
            if ((repeatDays & (1 << day)) != 0) {
                if (result.length() > 0) {
                    result.append(", ");
                }
                result.append(days[day]);
            }
        }
        return result.toString();
    }

    /**
     * The items in iteration order with the separator between them; "" for none.
     */
    public static String join(Collection<String> items, String separator) {
        return StringUtils.join(items, separator);
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Java serialization of the object; null when it cannot be serialized.
     */
    public static byte[] serializeObject(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            Logger.e(TAG, "Cannot serialize object", e);
            return null;
        }
    }

    /**
     * The object serializeObject wrote; null when the bytes are null or unreadable.
     */
    public static Object deserializeObject(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            Logger.e(TAG, "Cannot deserialize object", e);
            return null;
        }
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, for lists inside a scroll view,
     * and returns that height.
     */
    public static int setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
        return params.height;
    }

    /**
     * Gives the screens one Volley request queue.
     */
    public static class ServiceLocator {
        private RequestQueue requestQueue;

        public synchronized RequestQueue getRequestQueue(Context context) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            return requestQueue;
        }
    }
}
