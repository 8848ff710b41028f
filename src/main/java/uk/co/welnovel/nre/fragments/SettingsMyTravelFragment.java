/*
 * Shows one checkbox that decides whether favourites are listed first, reading its state from the
 * "NrePrefsFile" preferences, false when never set, and saving each change with commit, which
 * writes synchronously on the calling thread.
 */
package uk.co.welnovel.nre.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.dravovo.google.R;

public class SettingsMyTravelFragment extends AtocFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container there is nowhere to attach the layout, so no view is created.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.settings_mytravel, container, false);

        setHeaderTitle(R.string.my_travel);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.showFavouritesFirstCheckbox);

        Context appContext = NREApp.getAppContext();
        checkBox.setChecked(appContext.getSharedPreferences("NrePrefsFile",
                Context.MODE_PRIVATE).getBoolean("pref_show_favourites_first_in_list", false));
        // The listener is attached after setChecked, so loading the stored value does not trigger
        // a write.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor preferences = NREApp.getAppContext().getSharedPreferences(
                        "NrePrefsFile", Context.MODE_PRIVATE).edit();
                preferences.putBoolean("pref_show_favourites_first_in_list", isChecked);
                preferences.commit();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Map<String, String> getExtraValues() {
        return new HashMap<>();
    }

    @Override
    public String getAdUnitId() {
        return "/7369/nreandroid/settings";
    }
}
