/*
 * Base capture state in which every callback does nothing except orientation, which is passed
 * straight to the screen recorder context. Concrete states extend it and override only the
 * transitions they handle.
 */
package com.mitetia.mobileReplay.recorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.mitetia.mobileReplay.domain.DeviceRotationEventData;
import com.mitetia.mobileReplay.domain.SessionEvent;

/**
 * A simple null transition class.
 */
public class AbstractCaptureState implements CaptureState {

    /**
     * In this base state a captured bitmap is dropped along with its mask set and root view.
     */
    public void onViewCaptured(String sessionGroupId, String sessionKey, Bitmap bitmap, long timestamp, MaskSet set, View activityRoot, CaptureStateContext captureStateContext, ScreenRecorderContext screenRecorderContext) {
    }

    /**
     * Unless a state overrides this, orientation events reach the recorder context whatever the
     * capture state is.
     */
    public void onOrientationCaptured(String sessionGroupId, String sessionKey, SessionEvent<DeviceRotationEventData> event, CaptureStateContext captureStateContext, ScreenRecorderContext screenRecorderContext) {
        screenRecorderContext.onOrientationCaptured(sessionGroupId, sessionKey, event);
    }

    public void onReady(CaptureStateContext captureStateContext, ScreenRecorderContext screenRecorderContext) {
    }

    public void requestCapture(View view, CaptureViewCallback callback, CaptureStateContext captureStateContext, ScreenRecorderContext screenRecorderContext) {
    }

    public void attachActivity(Activity activity, CaptureStateContext captureStateContext, ScreenRecorderContext screenRecorderContext) {
    }

    public void detachActivity(CaptureStateContext captureStateContext) {
    }

    public void onViewCaptureAborted(CaptureStateContext captureStateContext) {
    }
}
