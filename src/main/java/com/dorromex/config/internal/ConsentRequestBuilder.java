/*
 * Builds the JSON body for a consent request. The body holds the consent flag, the advertising id
 * and its type, a fixed source marker, and the application id and name read from the config. One
 * JSONObject is kept for the builder's lifetime and is filled again on each build().
 */
package com.dorromex.config.internal;

import android.content.Context;
import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappoint.model.ConsentStatus;
import com.dorromex.utility.Parameter;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentRequestBuilder {

    private static final String SDK_KEY = "sdk_key";
    private static final String CONSENT_KEY = "user_data_consent";
    private static final String AD_ID_KEY = "id_value";
    private static final String AD_TYPE_KEY = "id_type";
    private static final String CONSENT_SOURCE_KEY = "consent_source";
    private static final String CONSENT_SOURCE_VALUE = "direct_sdk_request";
    private static final String APP_ID_KEY = "app_id";
    private static final String AD_TYPE_VALUE = "aaid";
    private Context mContext;
    /**
     * The same object is returned from every build() call, so a caller holding an earlier result
     * sees it change on the next build.
     */
    private JSONObject mParameters;
    private ConfigManager mConfigManager;

    ConsentRequestBuilder(ConfigManager configManager, Context context) {
        Parameter.isNotNull(configManager, "Parameter configManager must not be null.");
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mParameters = new JSONObject();
        // Keeps the application context so the builder does not hold on to a shorter-lived
        // context.
        mContext = context.getApplicationContext();
        mConfigManager = configManager;
    }

    public JSONObject build(ConsentStatus consentStatus) {
        Parameter.isNotNull(consentStatus, "Parameter consentStatus must not be null.");
        try {
            putConsent(consentStatus);
            // An empty string is stored when the advertising id cannot be read.
            mParameters.put(AD_ID_KEY, getAdId());
            mParameters.put(AD_TYPE_KEY, AD_TYPE_VALUE);
            mParameters.put(CONSENT_SOURCE_KEY, CONSENT_SOURCE_VALUE);
            // A null config value for app_id or sdk_key removes that key, because JSONObject.put
            // with a null value removes the mapping.
            mParameters.put(APP_ID_KEY, mConfigManager.getConfig().getApplicationId());
            mParameters.put(SDK_KEY, mConfigManager.getConfig().getApplicationName());
        } catch (JSONException json) {
            Log.e(getClass().getName(), "Error while building JSON: " + json.getMessage());
        }
        return mParameters;
    }

    private void putConsent(ConsentStatus consentStatus) throws JSONException {
        // OPT_IN maps to true and every other defined status to false; UNDEFINED leaves the key
        // out.
        if (consentStatus != ConsentStatus.UNDEFINED) {
            mParameters.put(CONSENT_KEY, consentStatus == ConsentStatus.OPT_IN);
        } else {
            // the parameters object is reused, so drop a consent value left from an earlier build
            mParameters.remove(CONSENT_KEY);
        }
    }

    private String getAdId() {
        try {
            // Reached through reflection so the Play services ads library is needed only at
            // runtime; any failure, including a missing class or an exception thrown by the call,
            // yields an empty string.
            Class clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdInfo = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
            Object advertisingIdInfo = getAdInfo.invoke(null, mContext);
            Class advertisingIdInfoClass = advertisingIdInfo.getClass();
            Method getIdMethod = advertisingIdInfoClass.getMethod("getId");
            return (String) getIdMethod.invoke(advertisingIdInfo);
        } catch (Exception e) {
            return "";
        }
    }
}
