/*
 * Stand-in for the wheel picker library's WheelView (kankan.wheel.widget), which no registry here
 * serves. Written from DateTimePickerActivity, its only caller: a vertical picker that shows the
 * current item between its neighbours and moves by dragging or by setCurrentItem.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A picker over the items of an adapter. A cyclic wheel wraps around its ends; a plain one ignores
 * an index outside its items.
 */
public class WheelView extends LinearLayout {

	/** Rows shown: the item before the current one, the current one and the one after. */
	private static final int VISIBLE_ITEMS = 3;

	private AbstractWheelTextAdapter viewAdapter;

	private int currentItem = 0;

	private boolean isCyclic = false;

	private float lastTouchY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuildItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes the item at this index current. A cyclic wheel wraps the index into its items; a plain
	 * one ignores an index outside them.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int itemCount = viewAdapter.getItemsCount();
		if (index < 0 || index >= itemCount) {
			if (!isCyclic) {
				return;
			}
			index = ((index % itemCount) + itemCount) % itemCount;
		}
		if (index != currentItem) {
			currentItem = index;
			rebuildItems();
		}
	}

	/** Dragging down by one row's height shows the previous item, dragging up the next one. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int rowHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
			int rows = (int) ((event.getY() - lastTouchY) / rowHeight);
			if (rows != 0) {
				lastTouchY += rows * rowHeight;
				int index = currentItem - rows;
				if (!isCyclic) {
					index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
				}
				setCurrentItem(index);
			}
			return true;
		default:
			return true;
		}
	}

	/** Shows the rows around the current item; a row past a plain wheel's end stays blank. */
	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int itemCount = viewAdapter.getItemsCount();
		for (int offset = -(VISIBLE_ITEMS / 2); offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			if (isCyclic && itemCount > 0) {
				index = ((index % itemCount) + itemCount) % itemCount;
			}
			View row = index >= 0 && index < itemCount ? viewAdapter.getItem(index, null, this) : null;
			if (row == null) {
				row = new View(getContext());
			}
			row.setSelected(offset == 0);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}
}
