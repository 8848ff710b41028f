/*
 * Turns the server's prepare-for-sync JSON reply into a single callback on a ResultReceiver. It
 * reads the transaction ID nested under "data" and sends RESULT_CODE_SUCCESS with that ID. If the
 * JSON can't be read, it sends RESULT_CODE_FAILURE with a TapPointError instead.
 */
package com.dorromex.tappointauth.sync;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.utility.Parameter;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepareSyncResultProcessor {

    private static final String TAG = PrepareSyncResultProcessor.class.getSimpleName();

    private static final String JSON_KEY_TRANSACTION_ID = "transaction_id";
    private static final String JSON_KEY_DATA = "data";

    @Inject
    public PrepareSyncResultProcessor() {
    }

    public void processResult(String serverResponse, ResultReceiver callbackReceiver) {
        Parameter.isNotNullOrEmpty(serverResponse, "Server response must not be null or empty");
        Parameter.isNotNull(callbackReceiver, "Callback receiver must not be null or empty");

        try {
            // A reply such as {"data":{"transaction_id":"abc"}} yields "abc". Malformed text, a
            // missing "data" object or a missing "transaction_id" each throw JSONException and go
            // to the failure branch.
            JSONObject json = new JSONObject(serverResponse);
            JSONObject dataJson = json.getJSONObject(JSON_KEY_DATA);

            String transactionId = dataJson.getString(JSON_KEY_TRANSACTION_ID);
            Log.d(TAG, "Transaction ID found: " + transactionId);

            Bundle callbackBundle = new Bundle();
            callbackBundle.putString(SyncBroadcastReceiver.EXTRA_TRANSACTION_ID, transactionId);
            callbackReceiver.send(SyncBroadcastReceiver.RESULT_CODE_SUCCESS, callbackBundle);

        } catch (JSONException e) {
            Log.e(TAG, "Error recovering transaction ID from the response JSON", e);
            Bundle callbackBundle = new Bundle();
            // The third argument is 0 here, whereas SyncRequester passes the HTTP exception's
            // error response code.
            callbackBundle.putParcelable(SyncBroadcastReceiver.EXTRA_TAPPOINT_ERROR,
                    new TapPointError(e.toString(), null, 0));
            callbackReceiver.send(SyncBroadcastReceiver.RESULT_CODE_FAILURE, callbackBundle);
        }
    }
}
