/*
 * Stands in for a recording module when replay is off. Every action, lifecycle, masking, WebView
 * and capture-rate call has an empty body, and every query returns an inactive or empty value.
 */
package com.mitetia.mobileReplay;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitetia.sdk.events.ReplayEventObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * No-op implementation of RecordingModule.
 */
public class NoOpRecordingModule implements RecordingModule {

	@Override
	public void enableRecording() {
	}

	@Override
	public void disableRecording() {
	}

	/**
	 * Reports recording as disabled. isPendingReactivation and isRecording also always return
	 * false, so nothing here signals pending or active work.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void deactivateRecording() {
	}

	@Override
	public void reactivate() {
	}

	@Override
	public boolean isPendingReactivation() {
		return false;
	}

	@Override
	public boolean isRecording() {
		return false;
	}

	/**
	 * Returns the same fixed marker string on every call instead of a real group identifier.
	 */
	@Override
	public String getSessionGroupId() {
		return "REPLAY_DISABLED";
	}

	@Override
	public void addObserver(ReplayEventObserver observer) {
	}

	@Override
	public void registerWebView(WebView webView) {
	}

	@Override
	public void registerWebView(WebView webView, WebViewClient webViewClient) {
	}

	@Override
	public void deregisterWebView(WebView webView) {
	}

	@Override
	public void logPageChange(String pageViewName) {
	}

	@Override
	public void onInterfaceActivity() {
	}

	@Override
	public void maskView(View view) {
	}

	@Override
	public void unmaskView(View view) {
	}

	/**
	 * Builds a new empty list on each call, so callers get a fresh list each time. maskView does
	 * nothing, so no views are ever held here.
	 */
	@Override
	public List<WeakReference<View>> getMaskedViews() {
		return new ArrayList<>();
	}

	@Override
	public void setMaskingDebugEnabled(boolean enabled) {
	}

	@Override
	public void submitSessionGroup() {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onFragmentViewCreated(View view) {
	}

	@Override
	public void setCaptureRate(int intervalMs) {
	}

	@Override
	public void resetCaptureRate() {
	}
}
