package uk.co.welnovel.nre.rtjn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.webservice.JsonGson.GsonHelper;

/**
 * This utility final class is a helper class for getting/setting preferences related Real Time Journey Notifications.
 * This method calls SharedPrefence methods under the hood. This class doesn't contain any constructor
 * by default that can be used to prevent class from getting instantiated and it is a final class to prevent
 * overriding.
 */
public final class GeoFencingSharedPreferenceHelper {

    /** Reference instance of SharePrefences */
    private static SharedPreferences pref;

    /**
     * No Constructor to prevent instantiation.
     */
    private GeoFencingSharedPreferenceHelper() {
        // Utility class, which can't be instantiated
    }

    /**
     * Private helper method to create instance of SharedPreferences at run time.
     * 
     * @return instance of SharedPreference
     */
    private static SharedPreferences getSharedPreferences() {
        // The instance is created lazily from the application context and then cached for every
        // later call in the process.
        if (pref == null) {
            pref = NREApp.getAppContext().getSharedPreferences(
                    "NrePrefsFile", Context.MODE_PRIVATE);
        }
        return pref;
    }

    /**
     * Returns true if Show my next train' checkbox in settings(/user selected) else false.
     * 
     * @return true if Show my next train' checkbox selected else false
     */
    public static boolean isNextTrainCheckboxSelected() {
        // The default is false, so geo fencing stays disabled until the user turns the option on.
        return getSharedPreferences().getBoolean(RTJNConstants.PREF_SHOW_MY_NEXT_TRAIN,
                RTJNConstants.PREF_SHOW_MY_NEXT_TRAIN_DEFAULT);
    }

    /**
     * <p>
     * Saves last called date (in milliseconds).
     * </p>
     * 
     * @param date
     *            to be saved
     */
    public static void setLastHomeOrWorkStationDate(Date date) {
        // A null date throws here. commit() writes synchronously and blocks the calling thread
        // until the value is stored.
        Editor editor = getSharedPreferences().edit();
        editor.putLong(RTJNConstants.PREF_LAST_CALLED_HOME_OR_WORK_STATION, date.getTime());
        editor.commit();
    }

    /**
     * This method is used to get last saved date/time of home or work station call.
     * 
     * @return null if there is no value present for {@link RTJNConstants#PREF_LAST_CALLED_HOME_OR_WORK_STATION} else saved date.
     */
    public static Date getLastHomeOrWorkStationDate() {
        long saveDate = getSharedPreferences().getLong(
                RTJNConstants.PREF_LAST_CALLED_HOME_OR_WORK_STATION, 0);
        // 0 is the "not stored" sentinel, so a stored epoch-zero time reads back as null.
        return saveDate != 0 ? new Date(saveDate) : null;
    }

    /**
     * <p>
     * Saves last called geo fencing date(in milliseconds).
     * </p>
     * 
     * @param date
     *            to be saved
     */
    public static void setLastGeoFencingDate(Date date) {
        Editor editor = getSharedPreferences().edit();
        editor.putLong(RTJNConstants.PREF_LAST_CALLED_GEO_FENCING, date.getTime());
        editor.commit();
    }

    /**
     * This method is used to get last geo fencing date.
     * 
     * @return null if there is no value present for {@link RTJNConstants#PREF_LAST_CALLED_GEO_FENCING} else saved date.
     */
    public static Date getLastGeoFencingDate() {
        long saveDate = getSharedPreferences().getLong(
                RTJNConstants.PREF_LAST_CALLED_GEO_FENCING, 0);
        return saveDate != 0 ? new Date(saveDate) : null;
    }

    /**
     * Can be used to set last geo fencing as home station and remove as last work station.
     */
    public static void setLastGeoFencingAsHomeStation() {
        // Both flags are written in one commit, so after this call home is true and work is false
        // together.
        Editor editor = getSharedPreferences().edit();
        editor.putBoolean(RTJNConstants.PREF_LAST_STORED_HOME_STATION, true);
        editor.putBoolean(RTJNConstants.PREF_LAST_STORED_WORK_STATION, false);
        editor.commit();
    }

    /**
     * Can be used to get value of {@link RTJNConstants#PREF_LAST_STORED_HOME_STATION}.
     * Will return false if no value present.
     * 
     * @return true if last geo fencing id is set as home station else it will return false.
     */
    public static boolean isLastHomeStationSaved() {
        return getSharedPreferences().getBoolean(
                RTJNConstants.PREF_LAST_STORED_HOME_STATION, false);
    }

    /**
     * Can be used to set last geo fencing as work station and remove as last home station.
     */
    public static void setLastGeoFencingAsWorkStation() {
        // Mirror of the home setter: the two flags are written together so they are not both true
        // after this call.
        Editor editor = getSharedPreferences().edit();
        editor.putBoolean(RTJNConstants.PREF_LAST_STORED_WORK_STATION, true);
        editor.putBoolean(RTJNConstants.PREF_LAST_STORED_HOME_STATION, false);
        editor.commit();
    }

    /**
     * Can be used to get value of {@link RTJNConstants#PREF_LAST_STORED_WORK_STATION}.
     * Will return false if no value present.
     * 
     * @return true if last geo fencing id is set as work station else it will return false.
     */
    public static boolean isLastWorkStationSaved() {
        return getSharedPreferences().getBoolean(
                RTJNConstants.PREF_LAST_STORED_WORK_STATION, false);
    }

    /**
     * Can be used to set last geo fencing string.
     * @param geoFencingString to be set
     */
    public static void setLastGeoFencingString(String geoFencingString) {
        Editor editor = getSharedPreferences().edit();
        editor.putString(RTJNConstants.PREF_LAST_STORED_GEO_FENCING_STRING, geoFencingString);
        editor.commit();
    }

    /**
     * Can be used to get value of {@link RTJNConstants#PREF_LAST_STORED_GEO_FENCING_STRING}.
     * 
     * @return last saved geo fencing string or null
     */
    public static String getLastGeoFencingString() {
        return getSharedPreferences().getString(
                RTJNConstants.PREF_LAST_STORED_GEO_FENCING_STRING, null);
    }

    /**
     * Can be used to set geo fencing notification id.
     * 
     * @param id
     *            to be set
     */
    public static void setGeoRegionNotificationID(int id) {
        Editor editor = getSharedPreferences().edit();
        editor.putInt(RTJNConstants.PREF_GEO_FENCING_ALERT_ID, id);
        editor.commit();
    }

    /**
     * Returns the current alert id and stores the incremented id for the next region.
     * 
     * @return current region alert id
     */
    public static int getGeoRegionNotificationID() {
        // Returns the stored value and saves the next one. For example, a stored 5 returns 5 and
        // stores 6. With nothing stored, the first call returns 0.
        int id = getSharedPreferences().getInt(RTJNConstants.PREF_GEO_FENCING_ALERT_ID, 0);
        setGeoRegionNotificationID(++id);
        return --id;
    }

    /**
     * Can be used to get list of next train after options to show in UI.
     * 
     * @return next train after options to show in UI
     */
    public static List<String> getNextTrainAfterOptions() {
        // The range is inclusive: 3 to 20 gives 18 labels, "3 minutes" through "20 minutes". Index
        // i means START_NEXT_TRAIN_AFTER + i minutes, so index 2 is "5 minutes".
        List<String> options = new ArrayList<String>();
        for (int i = RTJNConstants.START_NEXT_TRAIN_AFTER; 
                i <= RTJNConstants.END_NEXT_TRAIN_AFTER; i++) {
            options.add(i + " minutes");
        }
        return options;
    }

    /**
     * This method will set value of {@value RTJNConstants#PREF_NEXT_TRAIN_AFTER} based on given
     * integer value selected from spinner.
     * 
     * @param index
     *            selected from spinner for next train after
     */
    public static void setNextTrainAfterSelection(int index) {
        Editor editor = getSharedPreferences().edit();
        // The label text itself is stored, not the index. If the label format changes, saved
        // values no longer match and the selection falls back to index 0.
        editor.putString(RTJNConstants.PREF_NEXT_TRAIN_AFTER, 
                getStringForNextTrainAfter(index));
        editor.commit();
    }

    /**
     * This helper method will find string for next train aster in minutes from option list.
     * @param index
     *            selected from spinner for next train after
     * @return string for next train after
     */
    private static String getStringForNextTrainAfter(int index) {
        List<String> options = GeoFencingSharedPreferenceHelper.getNextTrainAfterOptions();
        // Index 0, negative indexes and indexes past the end all resolve to the first option, "3
        // minutes".
        if (index > 0 && index < options.size()) {
            return options.get(index);
        } else {
            return options.get(0);
        }
    }

    /**
     * This method will return string for {@link RTJNConstants#PREF_NEXT_TRAIN_AFTER} present in
     * shared preference and convert it in position of option list , default to index 0;
     * 
     * @return index for selected next train after from setting
     */
    public static int getNextTrainAfterSelection() {
        String nextTrainAfter = getSharedPreferences().getString(
                RTJNConstants.PREF_NEXT_TRAIN_AFTER, null);
        return getIndexForNextTrainAfter(nextTrainAfter);
    }

    /**
     * This helper method can be used to get index in option list for selected index for next train
     * after in settings.
     * 
     * @param nextTrainAfter
     *            from setting to find index in option list
     * @return index of selected index for next train after in settings
     */
    private static int getIndexForNextTrainAfter(String nextTrainAfter) {
        List<String> options = GeoFencingSharedPreferenceHelper.getNextTrainAfterOptions();
        // A null value, or one matching no current label, gives index 0.
        if (nextTrainAfter != null) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).equals(nextTrainAfter)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * This method can set the passed model as Gson string with
     * {@link RTJNConstants#PREF_ANALYTICS_JSON_STRING} key in the System settings.
     *
     * @param rtjnAnalyticJsonModel
     *          to be save in system settings
     */
    public static void setAnalyticsModel(RTJNAnalyticJsonModel rtjnAnalyticJsonModel) {
        String jsonString = null;
        // A null model or an empty list stores null. Android treats a null putString value as
        // removing the key.
        if (rtjnAnalyticJsonModel != null && rtjnAnalyticJsonModel.getRtjnAnalyticModelList().size() > 0) {
            jsonString = GsonHelper.createJsonString(rtjnAnalyticJsonModel);
        }
        Editor editor = getSharedPreferences().edit();
        editor.putString(RTJNConstants.PREF_ANALYTICS_JSON_STRING, jsonString);
        editor.commit();
    }

    /**
     * This method will fetch data from system setting for as {@link RTJNAnalyticJsonModel} and
     * return it.
     *
     * @return stored data of {@link #setAnalyticsModel(RTJNAnalyticJsonModel)}
     *      returns null if there is no value present or it can't be parsed
     */
    public static RTJNAnalyticJsonModel getAnalyticsModel() {
        String jsonString = getSharedPreferences().getString(RTJNConstants.PREF_ANALYTICS_JSON_STRING, null);
        if (jsonString != null) {
            try {
                // Malformed JSON yields null. The next save then starts from an empty model, so
                // the unreadable cache is overwritten.
                return new Gson().fromJson(jsonString, RTJNAnalyticJsonModel.class);
            } catch (JsonSyntaxException e) {
                // Malformed JSON is treated as no stored value
            }
        }
        return null;
    }

}
