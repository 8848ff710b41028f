package com.dorromex.consumerauth.processor;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.consumerauth.ConsumerEventWrapper;
import com.dorromex.consumerauth.model.parser.IConsumerModelParser;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.utility.Parameter;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It processes consumer registration/login result.
 */
public class ConsumerResultProcessor {

    /**
     * Tag for logger
     */
    private static final String TAG = ConsumerResultProcessor.class.getSimpleName();

    /**
     * The key to obtain error from json.
     */
    private static final String KEY_ERROR = "error";

    /**
     * The key to obtain error fields
     */
    private static final String KEY_ERROR_FIELDS = "error_fields";

    /**
     * The key to obtain data from json.
     */
    private static final String KEY_DATA = "data";

    /**
     * The key for the model.
     */
    public static final String KEY_MODEL = "model";

    /**
     * Configuration manager
     */
    @Inject
    ConfigManager mConfigManager;

    /**
     * The parser for consumer details.
     */
    @Inject
    IConsumerModelParser mConsumerParser;

    /**
     * The consumer event wrapper instance.
     */
    @Inject
    ConsumerEventWrapper mEventWrapper;


    /**
     * Processes the result of consumer registration/login. It extracts the consumer ID and stores it in the configuration.
     *
     * @param response the response from server as a {@code String}
     * @param receiver the {@code ResultReceiver} to handle the processing results
     * @return the consumer ID, or {@code null} if none was extracted
     */
    public String process(String response, ResultReceiver receiver) {
        Parameter.isNotNull(receiver, "ResultReceiver must not be null");
        Log.d(TAG, "Received response: " + response);

        String consumerId = null;
        // Outcomes sent to the receiver: an "error" key gives 3 with the error in the extras.
        // "data" with a parsed ID gives 1. "data" with no ID gives 4. Neither key gives 3 with
        // empty extras. Unparsable JSON gives 4.
        int resultCode = 3;

        try {
            Bundle extras = new Bundle();
            JSONObject jsonObject = new JSONObject(response);
            // "error" is checked first, so a response holding both keys never saves a consumer.
            if (jsonObject.has(KEY_ERROR)) {
                TapPointError error = getError(jsonObject);
                extras.putParcelable(KEY_ERROR, error);

                Log.e(TAG, "KEY ERROR : " + error);

            } else if (jsonObject.has(KEY_DATA)) {
                consumerId = getConsumer(jsonObject);
                if (consumerId != null) {
                    // Stored before the receiver is notified, so a listener reading the
                    // configuration on result 1 already finds the new ID.
                    saveConsumer(consumerId);
                    resultCode = 1;
                } else {
                    resultCode = 4;
                }
            }

            // This is the single send for every path that parsed, so the receiver gets exactly one
            // result per call.
            receiver.send(resultCode, extras);
        } catch (JSONException e) {
            // Any JSON failure, including a malformed error or data section, reports 4 with empty
            // extras. The method then returns null, because the ID is assigned only after parsing
            // succeeds.
            receiver.send(4, new Bundle());
        }
        return consumerId;
    }

    /**
     * Stores the consumerId to {@code SharedPreferences}
     *
     * @param consumerId to store.
     */
    private void saveConsumer(String consumerId) {
        mConfigManager.getRegistrationConfigEditor().setConsumerId(consumerId).commit();
    }

    /**
     * Returns the consumer ID from the JSON response body
     *
     * @param jsonObject the JSON response body
     * @return the consumer ID, or {@code null} if the consumer could not be parsed/extracted
     * @throws org.json.JSONException in the case of an invalid JSON result
     */
    private String getConsumer(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.getJSONObject(KEY_DATA);
        String consumerId = mConsumerParser.parse(data);
        return consumerId;
    }

    /**
     * Returns a {@code TapPointError} built from the JSON response body
     *
     * @param jsonObject the JSON response body
     * @return the {@code TapPointError}
     * @throws org.json.JSONException in the case of an invalid JSON result
     */
    private TapPointError getError(JSONObject jsonObject) throws JSONException {
        String error = jsonObject.getString(KEY_ERROR);
        Map<String, String> errorFields = null;

        // Without "error_fields" the map passed on stays null rather than empty.
        if (jsonObject.has(KEY_ERROR_FIELDS)) {
            JSONObject errorFieldsJson = jsonObject.getJSONObject(KEY_ERROR_FIELDS);
            errorFields = convertJsonToMap(errorFieldsJson);
        }

        TapPointError tapPointError = new TapPointError(error, errorFields, 0);
        return tapPointError;
    }

    /**
     * Returns a {@code Map} built from the given JSON {@code Object}
     *
     * @param jsonObject the JSON {@code Object}
     * @return the {@code Map} of keys to values
     * @throws org.json.JSONException in the case of an invalid JSON result
     */
    private Map<String, String> convertJsonToMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        // An empty object yields an empty map. The check also avoids names(), which returns null
        // for an object with no keys.
        if (jsonObject.length() > 0) {

            JSONArray names = jsonObject.names();
            int size = names.length();

            for (int i = 0; i < size; i++) {
                String key = names.getString(i);
                String value = jsonObject.getString(key);
                map.put(key, value);
            }

        }

        return map;
    }


}
