/*
 * Waits for the first finger down: on ACTION_DOWN it starts a new gesture in the context, logs the
 * touch at raw screen coordinates and switches to GestureStartedState; it ignores every other
 * action.
 */
package com.mitetia.mobileReplay.touchTracking;

import android.view.MotionEvent;

class PendingGestureState implements GestureState {

	@Override
	public void onTouch(MotionEvent event, GestureStateContext context) {
		
		int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                context.beginGesture();
                context.logTouch(action, event.getPointerId(0), event.getRawX(), event.getRawY());
                context.setState(new GestureStartedState());
                break;
            }
        }

	}

}
