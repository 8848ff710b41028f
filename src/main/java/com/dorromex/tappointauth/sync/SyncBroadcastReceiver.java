/*
 * Receives sync broadcasts and hands them to sync processors off the main thread. The constructor
 * injects dependencies from a shared object graph. onReceive then queues handleSync, which holds a
 * partial wake lock and matches the intent action against the app's sync action. It then calls
 * either the processor named by the sync_type extra or every registered processor, passing the
 * optional transaction ID. The result codes and extra keys here are shared with the other sync
 * classes for ResultReceiver callbacks.
 */
package com.dorromex.tappointauth.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.utility.IntentActionBuilder;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SyncBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = SyncBroadcastReceiver.class.getSimpleName();

    private static final String WAKELOCK_TAG = "sync_wakelock";

    /**
     * These codes are sent to ResultReceivers by PrepareSyncResultProcessor and SyncRequester. The
     * bundle holds EXTRA_TRANSACTION_ID on success and EXTRA_TAPPOINT_ERROR on failure.
     */
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_FAILURE = 2;

    public static final String EXTRA_TRANSACTION_ID = "transaction_id";
    public static final String EXTRA_TAPPOINT_ERROR = "tappoint_error";
    public static final String EXTRA_SYNC_TYPE = "sync_type";
    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    public static final String ACTION_NAME_SYNC = ".dorromex.sdk.sync.SYNC";

    /**
     * Set only when the object graph was found in the constructor. While it is false the injected
     * fields are unset, and handleSync ignores every intent.
     */
    boolean injectionCompleted;

    @Inject Context mContext;
    @Inject SyncProcessorContainer mSyncProcessorContainer;

    private PowerManager.WakeLock mWakeLock;

    public SyncBroadcastReceiver(){
        ObjectGraph graph = ObjectGraphRepository.getInstance().get(9931);
        if (graph != null){
            graph.inject(this);
            injectionCompleted = true;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, "Intent received");
        // AsyncTask.execute(Runnable) uses the default serial executor, so sync work from several
        // broadcasts runs one after another, off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                handleSync(context, intent);
            }
        });
    }

    void handleSync(Context context, Intent intent) {
        if (injectionCompleted && intent != null) {
            acquireWakelock(context);

            String syncActionName = IntentActionBuilder.buildAction(mContext, ACTION_NAME_SYNC);
            // The expected action is built by IntentActionBuilder from the injected context. An
            // intent whose action is null or different is skipped, but the wake lock is still
            // taken and released around the check.
            if (syncActionName.equals(intent.getAction())) {
                Log.d(TAG, "Sync action received");
                processSync(intent);
            }

            releaseWakelock();
        }
    }

    private void processSync(Intent intent) {
        // A missing extra gives null. A null transaction ID is still passed to the processors, and
        // a null sync type selects all processors.
        String transactionId =
                intent.hasExtra(EXTRA_TRANSACTION_ID) ? intent.getExtras().getString(EXTRA_TRANSACTION_ID) : null;
        String syncType =
                intent.hasExtra(EXTRA_SYNC_TYPE) ? intent.getExtras().getString(EXTRA_SYNC_TYPE) : null;

        List<ISyncProcessor> syncProcessors = getSyncProcessors(syncType);
        for (ISyncProcessor syncProcessor : syncProcessors) {
            syncProcessor.synchronise(transactionId);
            Log.d(TAG, "Sychronisation delegated to the processor with " +
                    "type: " + syncProcessor.getSyncType());
        }
    }

    /**
     * Always returns a non-null list, so the loop in processSync is safe to run. The list is empty
     * when the named type is unknown or the container returns no list. For example, a sync type
     * with no matching processor gives an empty list, and nothing is synchronised.
     */
    private List<ISyncProcessor> getSyncProcessors(String syncType) {
        List<ISyncProcessor> syncProcessors = new ArrayList<ISyncProcessor>();

        // Get the specific SyncProcessor which handles the passed in Sync type
        if (syncType != null) {
            ISyncProcessor syncProcessor = mSyncProcessorContainer.getProcessorByType(syncType);
            if (syncProcessor != null) {
                syncProcessors.add(syncProcessor);
            } else {
                Log.d(TAG, "SyncProcessor with the specified type does not exist. Processing aborted.");
            }
        } else {
            // No Sync type passed in, use all available SyncProcessors
            List<ISyncProcessor> allSyncProcessors = mSyncProcessorContainer.getProcessors();
            if (allSyncProcessors != null) {
                syncProcessors.addAll(allSyncProcessors);
            } else {
                Log.d(TAG, "No syncProcessors in the container. Processing aborted.");
            }
        }

        return syncProcessors;
    }

    private void acquireWakelock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        mWakeLock.acquire();
    }

    private void releaseWakelock() {
        // The isHeld check avoids releasing a lock that is not held, which WakeLock rejects with
        // an exception.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
