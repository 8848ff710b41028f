/*
 * Shows a drop-down of buttons filled from the string array in the fragment arguments, and returns
 * the index of the tapped string as a result. onResume lays the strings onto buttons through
 * setButton, each button's listener calls returnClick, and returnClick puts the picked index into
 * an Intent for setResult before finish.
 */
package uk.co.welnovel.nre.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.data.CyclingData;
import uk.co.welnovel.nre.fragments.AtocFragment;
import uk.co.dravovo.google.R;

public class CyclingDropDownFragment extends AtocFragment
{

	public static final int CREATED_FROM_LIVE_TRAINS = 0;
	public static final int CREATED_FROM_CYCLING_MENU = 1;
	public static final int CREATED_FROM_TWITTER = 2;
	private String[] strings;
	private int requestCode;
	private int createdFrom = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without a parent container no view is inflated and the fragment shows nothing.
		if (container == null)
		{
			return null;
		}

		myView = inflater.inflate(R.layout.cycling_dropdown, container, false);

		return myView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Bundle args = this.getArguments();
		strings = args.getStringArray("cycle_drop_down_strings");
		createdFrom = args.getInt("cycling_drop_down_created_from");

		// The first string takes button 0 and the last string takes the final slot of
		// BUTTON_MAPPING, with middle strings on buttons 1 onward. Each click index is the
		// string's position, so the caller can map it back. Example with 4 strings and 6 slots:
		// buttons 0, 1, 2 and 5 get click indexes 0, 1, 2 and 3. A single string goes on button 1
		// instead.
		if (strings.length == 1)
		{
			setButton(1, strings[0], 0);
		}
		else if (strings.length == 2)
		{
			setButton(0, strings[0], 0);
			int numButtons = CyclingData.BUTTON_MAPPING.length;
			setButton(numButtons - 1, strings[strings.length - 1], 1);
		}
		else if (strings.length >= 3)
		{
			setButton(0, strings[0], 0);

			for (int i = 0; i < strings.length - 2; i++)
			{
				setButton(i + 1, strings[i + 1], i + 1);
			}

			int numButtons = CyclingData.BUTTON_MAPPING.length;
			setButton(numButtons - 1, strings[strings.length - 1], strings.length - 1);
		}
	}

	private void setButton(int index, String text, final int clickIdx)
	{
		// Indexes past the mapping are ignored, so middle strings beyond the available slots get
		// no button.
		if (index >= CyclingData.BUTTON_MAPPING.length)
		{
			return;
		}

		LinearLayout button = (LinearLayout) findViewById(CyclingData.BUTTON_MAPPING[index]);
		button.setVisibility(View.VISIBLE);
		((TextView) button.getChildAt(0)).setText(text); // The button must be a
															// linearlayout
															// containing ONLY a
															// text view.
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				returnClick(clickIdx);
			}
		});
	}

	@Override
	public Map<String, String> getExtraValues()
	{
		Map<String, String> extras = new HashMap<String, String>();
		return extras;
	}

	@Override
	public void setRequestCode(int requestCode)
	{
		this.requestCode = requestCode;
	}

	private void returnClick(int pickedIdx)
	{
		Intent intent = new Intent();
		intent.putExtra("cycling_drop_down_picked_button_idx", pickedIdx);
		intent.putExtra("cycling_drop_down_return", true);
		setResult(AtocFragment.RESULT_OK, intent);
		finish();
	}

	@Override
	public String getAdUnitId()
	{
		return "YOUR_BLANK_AD_UNIT_ID";
	}

}
