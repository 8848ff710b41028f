/*
 * Stand-in for the wheel picker library's NumericWheelAdapter (kankan.wheel.widget.adapters), which
 * no registry here serves. Written from DateTimePickerActivity, its only caller.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel items for the whole numbers from min to max, shown with a String.format pattern.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue;

	private final int maxValue;

	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
