/*
 * Lets the user pick a day, hour and five-minute slot on wheel widgets and returns the chosen
 * moment as a Date. onCreate reads the initial time and mode flags from the intent, then builds
 * and preselects the hour, minute and day wheels. onDoneButtonClick reads the wheels back into a
 * Calendar and finishes with the result. isFullDate false hides the hour and minute wheels, and
 * isHHMMOnly hides the day wheel and uses DateUtils.DEFAULT_TIME_ZONE.
 */
package uk.co.welnovel.nre.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.views.AccessibleLinearLayout;
import uk.co.dravovo.google.R;

public class DateTimePickerActivity extends Activity
{
	public static final String EXTRA_CURRENT_DATE = "currentDate";
	public static final String EXTRA_IS_FULL_DATE = "isFullDate";
	public static final String EXTRA_IS_HH_MM_ONLY = "isHHMMOnly";
	private boolean isFullDate;
	private boolean isHHMMOnly;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(NREApp.getAppTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datetime_picker_layout);

		long currentDateInMillis = getIntent().getLongExtra(EXTRA_CURRENT_DATE, 0);
		isFullDate = getIntent().getBooleanExtra(EXTRA_IS_FULL_DATE, true);
		isHHMMOnly = getIntent().getBooleanExtra(EXTRA_IS_HH_MM_ONLY, false);

		// hours
		WheelView hours = (WheelView) findViewById(R.id.hour);
		// Item i of this wheel is hour i, so setCurrentItem(hour) selects that hour directly.
		AbstractWheelTextAdapter hoursAdapter = new NumericWheelAdapter(this, 00, 23, "%02d");
		hoursAdapter.setItemResource(R.layout.wheel_text_item);
		hoursAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hoursAdapter);
		if (!isFullDate)
		{
			hours.setVisibility(View.GONE);
		}

		// mins
		WheelView mins = (WheelView) findViewById(R.id.mins);
		// Twelve entries, so the wheel index times 5 is the minute value, which onDoneButtonClick
		// relies on.
		String[] minsArray = new String[] { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55" };
		AbstractWheelTextAdapter minsAdapter = new ArrayWheelAdapter<String>(this, minsArray);
		minsAdapter.setItemResource(R.layout.wheel_text_item);
		minsAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minsAdapter);
		mins.setCyclic(true);
		if (!isFullDate)
		{
			mins.setVisibility(View.GONE);
		}

		// now
		Calendar now = Calendar.getInstance(Locale.UK);
		WheelView day = (WheelView) findViewById(R.id.day);
		int minsNow = now.get(Calendar.MINUTE);

		// Integer division happens before ceil, so this is the current five-minute slot plus one.
		// At 37 minutes, 37 / 5 = 7, plus 1 gives index 8, which is "40".
		int currentMins = (int) Math.ceil(minsNow / 5) + 1; // one ahead of
															// what you're in
		int currentHours = now.get(Calendar.HOUR_OF_DAY);
		int startDay = 0;
		// From 55 to 59 minutes the index reaches 12, one past the last entry. It wraps to :00 of
		// the next hour, and at midnight to hour 0 on the next day's item.
		if (isFullDate && currentMins == 12)
		{
			currentMins = 0;
			currentHours++;
			if (currentHours == 24)
			{
				currentHours = 0;
				startDay = 1;
			}
		}

		DayArrayAdapter days = new DayArrayAdapter(this, now);
		day.setViewAdapter(days);
		day.setCurrentItem(startDay);

		if (isHHMMOnly)
		{
			day.setVisibility(View.GONE);
		}

		// A zero extra means no initial time was given, so the wheels keep the defaults based on
		// now. Times in the past are ignored unless only hours and minutes are picked.
		if (currentDateInMillis != 0)
		{
			long diff = currentDateInMillis - now.getTimeInMillis();
			if (isHHMMOnly || diff > 0)
			{
				Calendar then = (Calendar) now.clone();

				// use the app's default time zone rather than the handset's
				if (isHHMMOnly)
				{
					then.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
				}

				then.setTimeInMillis(currentDateInMillis);

				currentHours = then.get(Calendar.HOUR_OF_DAY);
				int unendedMins = then.get(Calendar.MINUTE);

				// Here the slot is rounded down with no extra step: 37 minutes gives index 7,
				// which is "35".
				currentMins = (int) Math.ceil(unendedMins / 5);
				day.setCurrentItem(daysBetween(now, then));
			}
		}

		hours.setCurrentItem(currentHours);
		mins.setCurrentItem(currentMins);
	}

	public void onDoneButtonClick(View view)
	{
		WheelView day = (WheelView) findViewById(R.id.day);
		WheelView hour = (WheelView) findViewById(R.id.hour);
		WheelView mins = (WheelView) findViewById(R.id.mins);

		Calendar now = Calendar.getInstance(Locale.UK);
		// The day wheel index is an offset in days from today.
		now.add(Calendar.DAY_OF_YEAR, day.getCurrentItem());

		if (isFullDate)
		{
			now.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MINUTE, (mins.getCurrentItem() * 5));
		}
		else
		{
			// Only the day is picked, so the current time is kept and rounded up to a multiple of
			// five. At 37 minutes the remainder 2 adds 3 to give 40; at 58 it gives 60, which the
			// lenient Calendar rolls into the next hour.
			int currentMins = now.get(Calendar.MINUTE);
			int remainder = currentMins % 5;
			if (remainder != 0)
			{
				currentMins = currentMins + (5 - remainder);
				now.set(Calendar.MINUTE, currentMins);
			}
		}

		if (isHHMMOnly)
		{
			now.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		}

		Intent resultIntent = new Intent();
		resultIntent.putExtra("pickedDate", now.getTime());
		resultIntent.putExtra("isFullDate", isFullDate);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	public static int daysBetween(Calendar day1, Calendar day2)
	{
		Calendar dayOne = (Calendar) day1.clone();

		int i = 0;
		while (dayOne.get(Calendar.DAY_OF_YEAR) != day2.get(Calendar.DAY_OF_YEAR))
		{
			dayOne.add(Calendar.DATE, 1);
			i++;
		}

		return i;

	}

	/**
	 * Each day wheel item is today plus its index in days. getItem writes the weekday and
	 * month-day texts itself after the base view is built, so getItemText returns an empty string.
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter
	{

		Calendar calendar;

		// Constructor
		protected DayArrayAdapter(Context context, Calendar now)
		{
			super(context, R.layout.datetime_picker_day, 0);
			this.calendar = now;
			setItemTextResource(R.id.time2_monthday);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			Calendar dayCal = (Calendar) calendar.clone();
			dayCal.add(Calendar.DAY_OF_YEAR, index);
			View view = super.getItem(index, cachedView, parent);
			TextView weekDay = (TextView) view.findViewById(R.id.time2_weekday);
			// Item 0 shows "Today" with an empty weekday; other items show the short weekday and
			// "MMM d".
			if (index == 0)
			{
				weekDay.setText("");
			}
			else
			{
				SimpleDateFormat sf = new SimpleDateFormat("EEE");
				weekDay.setText(sf.format(dayCal.getTime()));
			}
			TextView date = (TextView) view.findViewById(R.id.time2_monthday);
			if (index == 0)
			{
				date.setText("Today");
				date.setTextColor(0xFF003366);
			}
			else
			{
				SimpleDateFormat sf = new SimpleDateFormat("MMM d");
				date.setText(sf.format(dayCal.getTime()));
				date.setTextColor(0xFF111111);

			}

			((AccessibleLinearLayout) view).setAccessibilityText(weekDay.getText() + " " + date.getText());
			return view;
		}

		@Override
		public int getItemsCount()
		{
			// 84 items, that is twelve weeks of days starting today.
			return 84;
		}

		@Override
		protected CharSequence getItemText(int index)
		{
			return "";
		}
	}
}
