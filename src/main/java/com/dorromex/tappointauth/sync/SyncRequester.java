/*
 * Sends the prepare-for-sync POST to the configured server and routes the reply to a
 * ResultReceiver. A response body goes through PrepareSyncResultProcessor, which sends the success
 * or parse-failure callback. An HttpRequesterException is turned into a failure callback here.
 */
package com.dorromex.tappointauth.sync;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequesterWrapper;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.utility.Parameter;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class SyncRequester {

    private static final String TAG = SyncRequester.class.getSimpleName();
    private static final String PREPARE_FOR_SYNC_URI = "/api/reward/v1/prepare_for_sync.json";

    @Inject ConfigManager mConfigManager;
    @Inject RequesterWrapper mRequesterWrapper;
    @Inject PrepareSyncResultProcessor mResultProcessor;

    public void prepareForSync(ResultReceiver callbackReceiver) {
        Parameter.isNotNull(callbackReceiver, "Callback receiver must not be null");

        try {
            // The fixed path is appended to the server URL from the SDK config as is.
            String syncUrl = mConfigManager.getSDKConfig().getServerUrl() + PREPARE_FOR_SYNC_URI;

            Map<String, String> headerMap = new HashMap<String, String>();
            // The request is posted with an empty header map, and the returned string is handed to
            // the processor unchanged.
            String serverResponse = mRequesterWrapper.post(syncUrl, headerMap);

            Log.d(TAG, "Prepare to sync response received, forwarding to processor");
            mResultProcessor.processResult(serverResponse, callbackReceiver);

        } catch (HttpRequesterException e) {
            Log.e(TAG, "There was an error sending the prepare to sync request", e);

            Bundle callbackBundle = new Bundle();
            // The failure bundle uses the same key and result code as
            // PrepareSyncResultProcessor's. Here the TapPointError carries the exception's message
            // and error response code.
            TapPointError error = new TapPointError(e.getMessage(), null, e.getErrorResponseCode());
            callbackBundle.putParcelable(SyncBroadcastReceiver.EXTRA_TAPPOINT_ERROR, error);
            callbackReceiver.send(SyncBroadcastReceiver.RESULT_CODE_FAILURE, callbackBundle);
        }
    }
}
