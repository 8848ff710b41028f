/*
 * Declares the session-recording operations that ForeSeeFacade forwards its replay calls to. These
 * cover activity and fragment lifecycle hooks, web view registration, view masking, page-change
 * logging, capture rate and session group control. The facade holds one instance and passes each
 * call straight through, and NoOpForeSeeFacade builds it with a NoOpRecordingModule.
 */
package com.mitetia.mobileReplay;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitetia.sdk.events.ReplayEventObserver;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Session recording as the ForeSee facade drives it.
 */
public interface RecordingModule {
	void enableRecording();

	void disableRecording();

	boolean isEnabled();

	void deactivateRecording();

	void reactivate();

	boolean isPendingReactivation();

	boolean isRecording();

	String getSessionGroupId();

	void addObserver(ReplayEventObserver observer);

	void registerWebView(WebView webView);

	void registerWebView(WebView webView, WebViewClient webViewClient);

	void deregisterWebView(WebView webView);

	void logPageChange(String pageViewName);

	void onInterfaceActivity();

	void maskView(View view);

	void unmaskView(View view);

	/**
	 * Entries are weak references, so get() returns null for any view that has since been garbage
	 * collected.
	 */
	List<WeakReference<View>> getMaskedViews();

	void setMaskingDebugEnabled(boolean enabled);

	void submitSessionGroup();

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityDestroyed(Activity activity);

	void onFragmentViewCreated(View view);

	void setCaptureRate(int intervalMs);

	void resetCaptureRate();
}
