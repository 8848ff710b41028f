package uk.co.welnovel.nre.rtjn;

import android.view.View;
import android.widget.AdapterView;

/**
 * This class is used for handling Spinners' onItemSelected activity in Settings, in case Live
 * Trains.
 */
public class NextTrainAfterAdapterOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an option index, so the spinner must list
        // getNextTrainAfterOptions() in the same order.
        GeoFencingSharedPreferenceHelper.setNextTrainAfterSelection(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Not implemented Deliberately
    }

}
