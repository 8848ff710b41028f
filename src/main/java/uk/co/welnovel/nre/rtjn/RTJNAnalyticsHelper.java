package uk.co.welnovel.nre.rtjn;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Caches RTJN notification station pairs in preferences and sends them to analytics.
 */
public final class RTJNAnalyticsHelper {

    private RTJNAnalyticsHelper() {
    }

    public static void setAnalyticsModelToSystemPreference(String fromStationCrs, String toStationCrs) {
        // The cache is read, appended and written back in full. An absent or unparsable cache
        // starts a fresh list.
        RTJNAnalyticJsonModel rtjnAnalyticJsonModel = GeoFencingSharedPreferenceHelper.getAnalyticsModel();
        if (rtjnAnalyticJsonModel == null) {
            rtjnAnalyticJsonModel = new RTJNAnalyticJsonModel();
        }
        rtjnAnalyticJsonModel.addValueTortJNAnalyticModelList(new RTJNAnalyticModel(fromStationCrs, toStationCrs));
        GeoFencingSharedPreferenceHelper.setAnalyticsModel(rtjnAnalyticJsonModel);
    }

    private static List<RTJNAnalyticModel> getRtjnAnalyticModelArray() {
        RTJNAnalyticJsonModel rtjnAnalyticJsonModel = GeoFencingSharedPreferenceHelper.getAnalyticsModel();
        if (rtjnAnalyticJsonModel != null) {
            // The model's getter never returns null, so only a missing model yields null here.
            return rtjnAnalyticJsonModel.getRtjnAnalyticModelList();
        }
        return null;
    }

    private static void resetAnalyticsModelInSystemPreference() {
        // Storing a null model removes the preference key entirely.
        GeoFencingSharedPreferenceHelper.setAnalyticsModel(null);
    }


    /**
     * This method will check the cached analytics models in preferences.
     * If present then it will fire events and send them to Google analytics, then reset the cache.
     * If absent then there is no data to send to analytics.
     */
    public static void trackRTJN() {
        GoogleAnalyticsTracker googleAnalyticsTracker = GoogleAnalyticsTracker.getInstance();
        // Without a tracker, nothing is sent and the cache is kept for a later call.
        if (googleAnalyticsTracker != null) {
            List<RTJNAnalyticModel> rtjnAnalyticModelArray = getRtjnAnalyticModelArray();
            if (rtjnAnalyticModelArray != null) {
                for (RTJNAnalyticModel analyticModel : rtjnAnalyticModelArray) {
                    // Sending data only when both from station and to station CRS are not empty.
                    if (StringUtils.isNoneEmpty(analyticModel.getFromCrs(), analyticModel.getToCrs())) {
                        // Each cached pair is sent as one event with value 1.
                        googleAnalyticsTracker.trackEvent(RTJNAnalyticModel.RTJN_ANALYTICS_EVENT_NAME,
                                analyticModel.getFromCrs(),
                                analyticModel.getToCrs(),
                                1);
                    }
                }

                // Resetting model in System preference.
                resetAnalyticsModelInSystemPreference();

            }
        }

    }

}
