/*
 * Routes the SDK's public calls to two collaborators fixed at construction. CPP values go to the
 * TrackingContext, while activity lifecycle, page changes, masking, web views, capture rate and
 * interface activity go to the RecordingModule. Most methods forward unchanged, but the activity
 * and page-change methods first write a debug log line if setDebugLogEnabled turned logging on.
 * The version comes from Values.SDK_VERSION rather than from either collaborator.
 */
package com.mitetia.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitetia.mobileReplay.RecordingModule;
import com.mitetia.sdk.constants.Values;
import com.mitetia.sdk.tracker.TrackingContext;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * What ForeSee's static calls reach once started: survey calls go to the tracker, replay calls to
 * the recording module.
 */
public class ForeSeeFacade {
    private static final String TAG = "FORESEE_SDK_LIB";

    private final TrackingContext tracker;
    private final RecordingModule recordingModule;
    /**
     * Starts false, so nothing is logged until setDebugLogEnabled(true). It can be toggled at any
     * time.
     */
    private boolean debugLogEnabled;

    /**
     * NoOpForeSeeFacade passes a null tracker, so getTracker returns null on that path.
     */
    public ForeSeeFacade(Application application, TrackingContext tracker, RecordingModule recordingModule) {
        this.tracker = tracker;
        this.recordingModule = recordingModule;
    }

    /**
     * Logs at debug level under FORESEE_SDK_LIB only while debugLogEnabled is true. The caller
     * still builds the message string either way.
     */
    private void log(String message) {
        if (debugLogEnabled) {
            Log.d(TAG, message);
        }
    }

    public void activityStarted(Activity activity) {
        // getSimpleName gives only the class name, e.g. "MainActivity" for
        // com.example.MainActivity.
        log("Activity started: " + activity.getClass().getSimpleName());
        recordingModule.onActivityStarted(activity);
    }

    public void activityResumed(Activity activity) {
        log("Activity resumed: " + activity.getClass().getSimpleName());
        recordingModule.onActivityResumed(activity);
    }

    public void activityPaused(Activity activity) {
        log("Activity paused: " + activity.getClass().getSimpleName());
        recordingModule.onActivityPaused(activity);
    }

    public void fragmentViewCreated(View view) {
        recordingModule.onFragmentViewCreated(view);
    }

    public TrackingContext getTracker() {
        return tracker;
    }

    public RecordingModule getRecordingModule() {
        return recordingModule;
    }

    public void logPageChange(String pageName) {
        log("Page change: " + pageName);
        recordingModule.logPageChange(pageName);
    }

    public String getVersion() {
        return Values.SDK_VERSION;
    }

    public boolean isRecording() {
        return recordingModule.isRecording();
    }

    public void maskView(View view) {
        recordingModule.maskView(view);
    }

    public void unmaskView(View view) {
        recordingModule.unmaskView(view);
    }

    public List<WeakReference<View>> getMaskedViews() {
        return recordingModule.getMaskedViews();
    }

    public void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }

    public void setMaskingDebugEnabled(boolean enabled) {
        recordingModule.setMaskingDebugEnabled(enabled);
    }

    /**
     * Goes to the tracker, not the recording module. NoOpForeSeeFacade overrides both CPP methods,
     * so its null tracker is not reached through them.
     */
    public void addCPPValue(String key, String value) {
        tracker.addCPPValue(key, value);
    }

    public void removeCPPValue(String key) {
        tracker.removeCPPValue(key);
    }

    public void setCaptureRate(int rate) {
        recordingModule.setCaptureRate(rate);
    }

    public void resetCaptureRate() {
        recordingModule.resetCaptureRate();
    }

    public void registerWebView(WebView webView) {
        recordingModule.registerWebView(webView);
    }

    public void registerWebView(WebView webView, WebViewClient webViewClient) {
        recordingModule.registerWebView(webView, webViewClient);
    }

    public void deregisterWebView(WebView webView) {
        recordingModule.deregisterWebView(webView);
    }

    public void registerInterfaceActivity() {
        recordingModule.onInterfaceActivity();
    }
}
