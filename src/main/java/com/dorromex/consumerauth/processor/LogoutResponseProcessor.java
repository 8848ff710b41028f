package com.dorromex.consumerauth.processor;

import android.os.ResultReceiver;
import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.utility.Parameter;

import javax.inject.Inject;

/**
 * Processes logout result.
 * When logout result received it does not decide the success of logout and simply clear logged status from preference.
 */
public class LogoutResponseProcessor extends AbstractProcessor {
    /**
     * Tag used for logging purposes
     */
    private static final String TAG = LogoutResponseProcessor.class.getSimpleName();

    /**
     * Configuration Manager
     */
    @Inject
    ConfigManager mConfigManager;

    @Override
    public void process(String response, ResultReceiver receiver) {
        // A response is required even though its content never affects the outcome.
        Parameter.isNotNull(response, "Response string must not be null");
        Parameter.isNotNull(receiver, "ResultReceiver must not be null");
        Log.d(TAG, "Received response: " + response);

        // Received logout so clear current consumerId from sharedPreference.
        mConfigManager.getRegistrationConfigEditor().setConsumerId(null).commit();

        // Success is always reported with null extras, after the consumer ID has been cleared, so
        // the receiver already sees the logged-out state.
        receiver.send(1, null);
    }

}
