/*
 * Sends a consent status to the server and keeps two copies of it in SharedPreferences: a queued
 * value written before the request and a confirmed value written after the server accepts it.
 * send() stores the status as queued, then sendRequest() posts the request on the executor. The
 * result comes back through a Handler to the thread that built this object. On success the
 * confirmed value is stored and the queue is cleared if it is unchanged. On HttpRequesterException
 * a retry is scheduled on the same Handler, but only while that status is still the queued one.
 */
package com.dorromex.config.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.config.SDKConfig;
import com.dorromex.tappoint.model.ConsentStatus;
import com.dorromex.tappointauth.connect.HttpRequester;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequesterWrapper;
import com.dorromex.tappointauth.connect.UrlConnectionFactory;

import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class ConsentManagerImpl implements ConsentManager {
    private static final String TAG = ConsentManagerImpl.class.getSimpleName();
    private static final String CONSENT_URI = "data-protection/consent";
    /**
     * Delay in milliseconds for Handler.postDelayed, so a failed send is retried after 320
     * seconds.
     */
    private static final long TIME_BETWEEN_ATTEMPTS = 320_000;
    private final Executor mConsentExecutor;
    /**
     * Created while fields are initialised, before the constructor body runs, so it is bound to
     * the Looper of the constructing thread; all result handling and retries run on that thread.
     */
    private final Handler CURRENT_THREAD = getCurrentThread();
    RequesterWrapper mRequesterWrapper;
    private ConfigManager mConfigManager;
    private ConsentRequestBuilder mConsentRequestBuilder;
    /**
     * Volatile because it is written on the Handler thread and read by cancelRetryTask from
     * whichever thread calls send.
     */
    private volatile Runnable retryTask;
    private SharedPreferences mSharedPreferences;
    private SharedPrefsEditor mSharedPrefsEditor;
    private Context mContext;

    ConsentManagerImpl(Executor consentExecutor, SharedPreferences
            sharedPreferences, SharedPrefsEditor sharedPrefsEditor, ConfigManager
                               configManager, Context context) {
        mConsentExecutor = consentExecutor;
        mContext = context;
        mConfigManager = configManager;
        mSharedPrefsEditor = sharedPrefsEditor;
        mSharedPreferences = sharedPreferences;
        // mConfigManager and mContext must be assigned before these two factory calls, since both
        // pass them to the objects they create.
        mConsentRequestBuilder = getConsentRequestBuilder(mContext);
        mRequesterWrapper = getRequesterWrapper();
    }

    @Override
    public ConsentStatus getQueuedConsentStatus() {
        // Returns null when nothing is queued; valueOf throws IllegalArgumentException if the
        // stored name matches no ConsentStatus constant.
        String statusName = mSharedPreferences.getString(SharedPrefsKeys.QUEUED_CONSENT_STATUS_KEY, null);
        if (statusName != null) {
            return ConsentStatus.valueOf(statusName);
        }
        return null;
    }

    @Override
    public void sendQueuedConsentStatus() {
        // Resends a status that was left queued, for example after sendRequest returned early
        // because the manager was not authenticated; with nothing queued it does nothing.
        ConsentStatus status = getQueuedConsentStatus();
        if (status == null) {
            return;
        }
        sendRequest(status);
    }

    @Override
    public synchronized void send(final ConsentStatus status) {
        // The status is queued first so that isQueued() sees it when the request finishes; apply()
        // updates the in-memory map at once, so the value is visible before the network call.
        saveQueuedConsent(status);
        sendRequest(status);
    }

    private void sendRequest(final ConsentStatus status) {
        // Removes any pending retry so an older retry does not fire alongside this send, even when
        // the method then returns unauthenticated.
        cancelRetryTask();
        // Without authentication no request is made, and the status stays queued for
        // sendQueuedConsentStatus().
        if (!mConfigManager.isAuthenticated()) {
            return;
        }
        mConsentExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the executor, so the network post and the request build, which may
                    // query the advertising id, stay off the Handler thread.
                    mRequesterWrapper.post(getUri(), createRequest(status));
                    CURRENT_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            updateConsent(status);
                        }
                    });
                } catch (HttpRequesterException e) {
                    Log.e(TAG, "There was an error while sending the consent status", e);
                    CURRENT_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (ConsentManagerImpl.this) {
                                // A later send() with another status replaces the queued value, so
                                // a failure for the old status schedules nothing; only the latest
                                // status is retried.
                                if (!isQueued(status)) {
                                    return;
                                }
                                cancelRetryTask();
                                retryTask = createRetryTask(status);
                                // The retry calls sendRequest again, so repeated failures keep
                                // rescheduling every 320 seconds until a send succeeds or the
                                // queued status changes.
                                CURRENT_THREAD.postDelayed(retryTask, TIME_BETWEEN_ATTEMPTS);
                            }
                        }
                    });
                }
            }
        });
    }

    private void cancelRetryTask() {
        // Reads the volatile field once so the null check and removeCallbacks use the same task;
        // the field itself is not cleared.
        Runnable task = retryTask;
        if (task != null) {
            CURRENT_THREAD.removeCallbacks(task);
        }
    }

    private JSONObject createRequest(ConsentStatus status) {
        return mConsentRequestBuilder.build(status);
    }

    private void updateConsent(ConsentStatus status) {
        // Commits through the shared editor, which also notifies its CommitListener; the confirmed
        // status is stored whether or not it is still queued.
        mSharedPrefsEditor
                .setConsentStatus(status)
                .commit();

        synchronized (this) {
            // The queue is cleared only while it still holds this status; for example,
            // send(OPT_IN) then send(OPT_OUT) before OPT_IN is confirmed leaves OPT_OUT queued for
            // its own request.
            if (isQueued(status)) {
                mSharedPreferences
                        .edit()
                        .remove(SharedPrefsKeys.QUEUED_CONSENT_STATUS_KEY)
                        .apply();
            }
        }
    }

    private boolean isQueued(ConsentStatus status) {
        // A missing key gives null, which never equals a name, so in that case nothing counts as
        // queued.
        return status.name().equals(
                mSharedPreferences.getString(SharedPrefsKeys.QUEUED_CONSENT_STATUS_KEY, null));
    }

    private void saveQueuedConsent(ConsentStatus status) {
        mSharedPreferences
                .edit()
                .putString(SharedPrefsKeys.QUEUED_CONSENT_STATUS_KEY, status.name())
                .apply();
    }

    /**
     * These overridable factories supply the Handler, request builder, retry task and requester;
     * getCurrentThread runs from a field initialiser before any constructor body, so an override
     * cannot rely on fields set in a constructor.
     */
    protected Handler getCurrentThread() {
        return new Handler();
    }

    protected ConsentRequestBuilder getConsentRequestBuilder(Context context) {
        return new ConsentRequestBuilder(mConfigManager, context);
    }

    protected Runnable createRetryTask(final ConsentStatus status) {
        return new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Failed to send consent status, try again.");
                sendRequest(status);
            }
        };
    }

    protected RequesterWrapper getRequesterWrapper() {
        HttpRequester requester = new HttpRequester(new UrlConnectionFactory(), mContext);
        return new RequesterWrapper(requester, mConfigManager);
    }

    private String getUri() {
        SDKConfig config = mConfigManager.getSDKConfig();
        return String.format(Locale.UK, "%s/%s", config.getServerUrl(), CONSENT_URI);
    }
}
