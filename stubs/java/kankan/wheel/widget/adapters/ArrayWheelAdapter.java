/*
 * Stand-in for the wheel picker library's ArrayWheelAdapter (kankan.wheel.widget.adapters), which
 * no registry here serves. Written from DateTimePickerActivity, its only caller.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel items taken from an array; each item shows its string form.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		return item instanceof CharSequence ? (CharSequence) item : item.toString();
	}
}
