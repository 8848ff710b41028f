/*
 * Lets the user pick the wake-up delay from a spinner. Two parallel resource arrays are matched by
 * position: wake_me_up supplies the labels shown and wake_me_up_values the integer delays. On
 * creation the stored delay, 5 when unset, is looked up among the values to choose the spinner
 * position, and each later selection stores the value at that position under "pref_wake_me_up".
 */
package uk.co.welnovel.nre.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.dravovo.google.R;

public class SettingsWakeMeUpFragment extends AtocFragment {

    /**
     * Delay for each spinner position, loaded in onCreateView before the listener is attached,
     * since the listener indexes into it.
     */
    private int[] wakeUpValues;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.settings_wake_up, container, false);

        setHeaderTitle(R.string.set_wake_up);

        wakeUpValues = getResources().getIntArray(R.array.wake_me_up_values);

        Context appContext = NREApp.getAppContext();
        SharedPreferences prefs = appContext.getSharedPreferences(
                "NrePrefsFile", Context.MODE_PRIVATE);

        Spinner minutes = (Spinner) view.findViewById(R.id.wakeUpDelay);
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.wake_me_up, R.layout.spinner_custom);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        minutes.setAdapter(spinnerArrayAdapter);

        int delay = prefs.getInt("pref_wake_me_up", 5);

        // binarySearch needs wakeUpValues sorted ascending. If the values were 5, 10 and 15, a
        // stored 10 gives position 1; a stored delay not among them gives a negative result and
        // the spinner stays on its first item.
        int pos = Arrays.binarySearch(wakeUpValues, delay);
        if (pos >= 0) {
            minutes.setSelection(pos);
        }

        minutes.setOnItemSelectedListener(new WakeUpDelaySelectedListener());

        return view;
    }

    @Override
    public Map<String, String> getExtraValues() {
        return new HashMap<>();
    }

    @Override
    public String getAdUnitId() {
        return "/7369/nreandroid/settings";
    }

    /*
    Listens for changes to the wake up delay value
     */
    public class WakeUpDelaySelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Ignore positions without a matching delay value
            if (position >= wakeUpValues.length) {
                return;
            }

            // The value at the position is saved, not the label, so the wording of the labels does
            // not affect the stored delay.
            int delay = wakeUpValues[position];

            SharedPreferences.Editor preferences = NREApp.getAppContext().getSharedPreferences(
                    "NrePrefsFile", Context.MODE_PRIVATE).edit();
            preferences.putInt("pref_wake_me_up", delay);
            // commit writes synchronously, so the new delay is on disk before this returns.
            preferences.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
