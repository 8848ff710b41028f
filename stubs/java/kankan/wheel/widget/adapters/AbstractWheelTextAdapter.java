/*
 * Stand-in for the wheel picker library's AbstractWheelTextAdapter (kankan.wheel.widget.adapters),
 * which no registry here serves. Written from DateTimePickerActivity, its only caller.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makes one view per wheel item from a layout resource and puts the item's text into the text view
 * that the text resource id names.
 */
public abstract class AbstractWheelTextAdapter {

	protected LayoutInflater inflater;

	protected int itemResourceId;

	protected int itemTextResourceId;

	/** The item and text resources are set afterwards. */
	protected AbstractWheelTextAdapter(Context context) {
		this(context, 0, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * The view for the item at this index (the cached view reused when given), or null when the
	 * index is outside the items.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView != null ? cachedView : inflater.inflate(itemResourceId, parent, false);
		((TextView) view.findViewById(itemTextResourceId)).setText(getItemText(index));
		return view;
	}
}
