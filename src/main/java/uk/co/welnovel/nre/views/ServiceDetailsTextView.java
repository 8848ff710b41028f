/*
 * A TextView that remembers its right compound drawable and reports presses that land on it.
 * setCompoundDrawables records the drawable, and setDrawableClickListener supplies the listener.
 * On a press inside the drawable's strip, onTouchEvent calls that listener with this view, the
 * RIGHT position and two offsets built from the parent layouts. Every touch event is still handed
 * on to TextView afterwards.
 */
package uk.co.welnovel.nre.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceDetailsTextView extends TextView {

	private Drawable dRight;
	private Rect rBounds;
	private DrawableClickListener clickListener;

	public ServiceDetailsTextView(Context context) {
		super(context);
	}

	public ServiceDetailsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		// A null right drawable does not clear dRight, so the last non-null drawable keeps being
		// hit-tested.
		if (right != null) {
			dRight = right;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only the press is tested, so one tap calls the listener at most once, however many move
		// or up events follow.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (dRight != null) {
				rBounds = dRight.getBounds();
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				// The parent and grandparent are cast to LinearLayout, so this view must sit two
				// LinearLayouts deep or a ClassCastException is thrown. marginTop is the
				// grandparent's top plus this view's top.
				final int marginTop = ((LinearLayout) this.getParent().getParent()).getTop() + getTop();
				// Parent left plus this view's right edge minus the drawable width. For example,
				// 10 + 300 - 40 gives 270, the drawable's left edge measured from the grandparent.
				final int marginRight = ((LinearLayout) this.getParent()).getLeft() + getRight() - rBounds.width();

				// check to make sure the touch event was within the bounds of
				// the drawable
				if (x >= (this.getWidth() - rBounds.width())
						&& x <= (this.getWidth() - this.getPaddingRight())
						&& y >= this.getPaddingTop()
						&& y <= (this.getHeight() - this.getPaddingBottom())) {
					// click event has occurred
					this.clickListener.onClick(this,
							DrawableClickListener.DrawablePosition.RIGHT, marginRight, marginTop);
				}
			}
		}
		// The event always goes on to TextView, so the return value and normal text handling come
		// from the superclass whether or not the drawable was hit.
		return super.onTouchEvent(event);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	protected void finalize() throws Throwable {

		dRight = null;
		rBounds = null;
		super.finalize();
	}

}
