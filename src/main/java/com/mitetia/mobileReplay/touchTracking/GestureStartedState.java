/*
 * Handles touch events after a gesture has begun, turning each relevant MotionEvent into logTouch
 * calls on the context until the last finger lifts. Positions are converted from view-relative to
 * screen coordinates with one offset taken from the event's primary pointer. Moves are throttled
 * by the context's sampling interval, and each throttled sample logs every pointer. ACTION_UP logs
 * the final touch, ends the gesture and switches the context back to a new PendingGestureState.
 * Other actions are ignored.
 */
package com.mitetia.mobileReplay.touchTracking;

import android.view.MotionEvent;

import com.mitetia.mobileReplay.util.LogUtil;

import java.util.Date;

public class GestureStartedState implements GestureState {
    private long lastMotion;

    @Override
    public void onTouch(MotionEvent event, GestureStateContext context) {
        int action = event.getAction();

        // Offset is local minus raw; e.g. a view at screen x 100 with a touch at local 20 gives
        // raw 120 and offset -100, so a pointer at local 50 is logged at 150.
        float[] offsets = {0, 0};
        offsets[0] = event.getX() - event.getRawX();
        offsets[1] = event.getY() - event.getRawY();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                LogUtil.d("ACTION_POINTER_DOWN");
                // The pointer index sits in the upper bits of the action; e.g. a second finger
                // down gives ACTION_POINTER_DOWN with index 1.
                int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                context.logTouch(MotionEvent.ACTION_POINTER_DOWN, event.getPointerId(index), event.getX(index) - offsets[0], event.getY(index) - offsets[1]);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                LogUtil.d("ACTION_POINTER_UP");
                int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                context.logTouch(MotionEvent.ACTION_POINTER_UP, event.getPointerId(index), event.getX(index) - offsets[0], event.getY(index) - offsets[1]);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                long now = new Date().getTime();
                // lastMotion starts at 0, so the first move always logs; e.g. with an interval of
                // 50 ms, moves at 1000, 1030 and 1060 log the first and third only.
                if (now - lastMotion > context.getSamplingInterval()) {
                    lastMotion = now;
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        LogUtil.d("ACTION_MOVE (id=>%d): x=>%f y=>%f", event.getPointerId(i), event.getX(i), event.getY(i));
                        context.logTouch(action, event.getPointerId(i), event.getX(i) - offsets[0], event.getY(i) - offsets[1]);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                LogUtil.d("ACTION_UP");
                // At ACTION_UP only one pointer remains, so index 0 is the lifting finger.
                context.logTouch(action, event.getPointerId(0), event.getX(0) - offsets[0], event.getY(0) - offsets[1]);
                context.endGesture();
                context.setState(new PendingGestureState());
                break;
            }
            default:
                break;
        }
    }

}
