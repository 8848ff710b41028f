/*
 * Receives each touch on a view, forwards it to registered listeners and then to the current
 * gesture state, which calls back through the GestureStateContext methods to change state and
 * record touches. logTouch maps the action to a TouchEventData type, tags it with the current
 * gesture id and time, and publishes it to the EventStorage under the current session ids.
 * updateSessionIDs can switch those ids between events. logMaskedTouch publishes a placeholder
 * event without position or gesture.
 */
package com.mitetia.mobileReplay.touchTracking;

import android.view.MotionEvent;
import android.view.View;

import com.mitetia.mobileReplay.domain.SessionEvent;
import com.mitetia.mobileReplay.domain.TouchEventData;
import com.mitetia.mobileReplay.util.LogUtil;
import com.mitetia.sdk.instrumentation.BroadcastTouchListener;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.UUID;

/**
 * Handles touch events (see {@link View.OnTouchListener}). The TouchHandler contains a finite state machine with two
 * states (PendingGestureState and GestureStartedState), with which it tracks the beginning and end of a touch gesture.
 */
public class TouchHandler implements View.OnTouchListener, GestureStateContext {
	/**
	 * Replaced only through setState, which the state objects call on themselves.
	 */
	private GestureState state = new PendingGestureState();
	/**
	 * A new random id on each gesture start; each touch logged until the next start carries it,
	 * linking one gesture's events.
	 */
	private UUID gestureId;

	private BroadcastTouchListener broadcastTouchListener;

    private EventStorage storage;

    /**
     * Minimum milliseconds between logged move samples, read by GestureStartedState.
     */
    private int samplingInterval;

    private String sessionGroupId;
    private String sessionId;

    public TouchHandler(String sessionGroupId, String sessionId, int samplingInterval, EventStorage storage) {
        this.broadcastTouchListener = new BroadcastTouchListener();
        this.samplingInterval = samplingInterval;
        this.storage = storage;
        this.sessionGroupId = sessionGroupId;
        this.sessionId = sessionId;
    }

    // OnTouchListeners

    public void addTouchListener(View.OnTouchListener listener) {
        // Wrapped in a WeakReference, so registration alone does not keep the listener alive.
        broadcastTouchListener.addOnTouchListener(new WeakReference<View.OnTouchListener>(listener));
    }

    public void removeTouchListener(View.OnTouchListener listener) {
        broadcastTouchListener.removeOnTouchListener(listener);
    }

    public void updateSessionIDs(String newSessionGroupId, String newSessionId) {
        this.sessionGroupId = newSessionGroupId;
        this.sessionId = newSessionId;
    }

    // GestureState and OnTouchListeners
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        broadcastTouchListener.onTouch(v, event);
        // Listeners see the event before the state machine records it.
        state.onTouch(event, this);
        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false;
    }

    @Override
    public void setState(GestureState newState) {
        this.state = newState;
    }

    @Override
    public int getSamplingInterval() {
        return samplingInterval;
    }

    @Override
    public void beginGesture() {
        gestureId = UUID.randomUUID();
        LogUtil.d("Starting gesture (%s)", gestureId.toString());
    }

    @Override
    public void endGesture() {
        LogUtil.d("Ending gesture (%s)", gestureId.toString());
    }    

    @Override
    public void logTouch(int action, int pointerId, float x, float y) {
    	LogUtil.d("Touch event (%s) (id=>%d): x=>%f y=>%f", getActionName(action), pointerId, x, y);
    	
    	TouchEventData.Type eventType = TouchEventData.Type.TOUCH_DOWN;
    	// The action is compared unmasked; the states pass the bare ACTION_POINTER_DOWN and
    	// ACTION_POINTER_UP constants, so those cases match.
    	switch (action) {
    	case MotionEvent.ACTION_DOWN:
    	case MotionEvent.ACTION_POINTER_DOWN: {
    		eventType = TouchEventData.Type.TOUCH_DOWN;
    		break;
    	}
    	case MotionEvent.ACTION_MOVE: {
    		eventType = TouchEventData.Type.MOVE;
    		break;
    	}
    	case MotionEvent.ACTION_UP:
    	case MotionEvent.ACTION_POINTER_UP: {
    		eventType = TouchEventData.Type.TOUCH_UP;
    		break;
    	}
    	// Any other action code is recorded as UNDEFINED rather than rejected.
    	default: {
            LogUtil.d("Unhandled action %s", getActionName(action));
    		eventType = TouchEventData.Type.UNDEFINED;
    		break;
    	}
    	}
    	
    	// The cast truncates toward zero, e.g. 12.9 becomes 12; the pointer id is stored as a
    	// string.
    	TouchEventData data = new TouchEventData((int) x, (int) y, Integer.toString(pointerId), eventType, gestureId.toString());
        SessionEvent<TouchEventData> event = new SessionEvent<TouchEventData>(data, new Date().getTime());
        storage.publishSessionEvent(sessionGroupId, sessionId, event);
    }

    public void logMaskedTouch() {
        // Masked touches carry zero coordinates and empty pointer and gesture ids, so only their
        // type and time are recorded.
        TouchEventData data = new TouchEventData(0, 0, "", TouchEventData.Type.TOUCH_MASKED, "");
        SessionEvent<TouchEventData> event = new SessionEvent<TouchEventData>(data, new Date().getTime());
        storage.publishSessionEvent(sessionGroupId, sessionId, event);
    }
    
    private String getActionName(int action) {
    	switch (action) {
    	case MotionEvent.ACTION_DOWN: {
    		return "ACTION_DOWN";
    	}
    	case MotionEvent.ACTION_MOVE: {
    		return "ACTION_MOVE";
    	}
    	case MotionEvent.ACTION_UP: {
    		return "ACTION_UP";
    	}
    	case MotionEvent.ACTION_POINTER_DOWN: {
    		return "ACTION_POINTER_DOWN";
    	}
    	case MotionEvent.ACTION_POINTER_UP: {
    		return "ACTION_POINTER_UP";
    	}
    	default: {
    		// Unknown actions are shown as their number.
    		return Integer.toString(action);
    	}
    	}
    }
}
