/*
 * Stand-in for the survey SDK's session recording (its real one captures screens and uploads them
 * to the SDK maker's servers, which cannot be had here). It keeps the recording state the facade
 * asks about (enabled, recording while an activity is resumed, masked views) and captures nothing.
 */
package com.mitetia.mobileReplay;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitetia.sdk.events.ReplayEventObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RecordingContext implements RecordingModule {
    private static final String TAG = "FORESEE_REPLAY";

    private static RecordingContext instance;

    private final boolean perfLogging;
    private boolean enabled = true;
    private boolean pendingReactivation;
    private Activity currentActivity;
    private String sessionGroupId = UUID.randomUUID().toString();
    private final List<WeakReference<View>> maskedViews = new ArrayList<>();

    private RecordingContext(boolean perfLogging) {
        this.perfLogging = perfLogging;
    }

    /** Masking debug draws masked areas on captures; nothing is captured, so it is not kept. */
    public static RecordingContext instance(boolean perfLogging, boolean maskingDebug) {
        if (instance == null) {
            instance = new RecordingContext(perfLogging);
        }
        return instance;
    }

    public static RecordingContext instance() {
        return instance;
    }

    public void onApplicationCreated(Application application, String clientId) {
        Log.d(TAG, "Recording context for client " + clientId);
    }

    @Override
    public void enableRecording() {
        enabled = true;
    }

    @Override
    public void disableRecording() {
        enabled = false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void deactivateRecording() {
        pendingReactivation = true;
    }

    @Override
    public void reactivate() {
        pendingReactivation = false;
        sessionGroupId = UUID.randomUUID().toString();
    }

    @Override
    public boolean isPendingReactivation() {
        return pendingReactivation;
    }

    @Override
    public boolean isRecording() {
        return enabled && !pendingReactivation && currentActivity != null;
    }

    @Override
    public String getSessionGroupId() {
        return sessionGroupId;
    }

    /** Nothing is captured, so no replay event ever reaches an observer. */
    @Override
    public void addObserver(ReplayEventObserver observer) {
    }

    @Override
    public void registerWebView(WebView webView) {
    }

    @Override
    public void registerWebView(WebView webView, WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
    }

    @Override
    public void deregisterWebView(WebView webView) {
    }

    @Override
    public void logPageChange(String pageViewName) {
        if (perfLogging) {
            Log.d(TAG, "Page " + pageViewName);
        }
    }

    @Override
    public void onInterfaceActivity() {
    }

    @Override
    public void maskView(View view) {
        maskedViews.add(new WeakReference<>(view));
    }

    @Override
    public void unmaskView(View view) {
        for (int i = maskedViews.size() - 1; i >= 0; i--) {
            if (maskedViews.get(i).get() == view) {
                maskedViews.remove(i);
            }
        }
    }

    @Override
    public List<WeakReference<View>> getMaskedViews() {
        return new ArrayList<>(maskedViews);
    }

    @Override
    public void setMaskingDebugEnabled(boolean enabled) {
    }

    @Override
    public void submitSessionGroup() {
        Log.d(TAG, "Session group " + sessionGroupId + " ends; nothing was captured");
        sessionGroupId = UUID.randomUUID().toString();
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onActivityPaused(activity);
    }

    @Override
    public void onFragmentViewCreated(View view) {
    }

    /** Nothing is captured, so there is no rate to keep. */
    @Override
    public void setCaptureRate(int intervalMs) {
    }

    @Override
    public void resetCaptureRate() {
    }
}
