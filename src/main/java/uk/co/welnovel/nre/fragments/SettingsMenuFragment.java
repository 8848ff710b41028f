/*
 * Builds the settings screen: it inflates the layout, fills two checkboxes and a spinner from the
 * "NrePrefsFile" preferences, and wires each control to save its value as soon as it changes. The
 * reset item opens SettingsResetDialogFragment, and coldStart re-reads the same preferences into
 * the existing view so the controls match after a reset. Debuggable builds also get buttons that
 * email captured request and response text or the log file. Other screens open through one
 * back-stack transaction built by loadFragmentWithoutCommit, and Back goes to the My Travel tab
 * instead of popping this screen.
 */
package uk.co.welnovel.nre.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.welnovel.nre.DebugConfig;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.MyTravelActivity;
import uk.co.welnovel.nre.rtjn.GeoFencingSharedPreferenceHelper;
import uk.co.welnovel.nre.rtjn.NextTrainAfterAdapterOnItemSelectedListener;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.SettingMenuFragmentHelper;
import uk.co.welnovel.nre.util.general.LogToFileService;
import uk.co.dravovo.google.R;

public class SettingsMenuFragment extends AtocFragment {

    /**
     * Scheme passed to Uri.fromParts for the debug email intents; with ACTION_SENDTO it narrows
     * the chooser to apps that handle mailto links.
     */
    public static final String MAIL_TO = "mailto";
    public static final String CHOOSE_AN_EMAIL_CLIENT = "Choose an Email client :";
    public static final String ATOC_EMAIL = "settings.debug@mail.example";

    /**
     * Opens the terms screen over this one. commitAllowingStateLoss lets the transaction run even
     * after the activity state has been saved, but then the change can be lost if the activity is
     * later restored.
     */
    private View.OnClickListener termsAndConditionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment termsAndConditionsFragment = new TermsAndConditionsFragment();
            loadFragmentWithoutCommit(termsAndConditionsFragment, TermsAndConditionsFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    };

    /**
     * Attached to the reset menu item in onCreateView; a click there shows the confirmation
     * dialog, whose OK button passes the reset on to SettingsActivity.
     */
    private View.OnClickListener settingsMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.menu_reset == v.getId()) {
                new SettingsResetDialogFragment().show(getFragmentManager(), "dialog");
            } else {
                Fragment fragment = null;
                String tag = fragment.getClass().getSimpleName();

                loadFragmentWithoutCommit(fragment, tag)
                        .commit();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The preferences are read only while the view is built, so a later reset needs coldStart
        // to refresh the controls.
        View rootView = inflater.inflate(R.layout.settings_menu, container, false);

        setHeaderTitle(R.string.settings);

        rootView.findViewById(R.id.menu_reset).setOnClickListener(settingsMenuClickListener);

        SharedPreferences preferences = NREApp.getAppContext().getSharedPreferences(
                "NrePrefsFile", Context.MODE_PRIVATE);

        addShowDirectTrainsCheckbox(rootView, preferences);
        addShowFastestTrainsCheckbox(rootView, preferences);

        Spinner nextTrainAfterSpinner = ((Spinner) rootView.findViewById(R.id.nextTrainAfter));
        List<String> nextTrainAfterValues = GeoFencingSharedPreferenceHelper.getNextTrainAfterOptions();
        // The spinner lists the options from GeoFencingSharedPreferenceHelper and is then set to
        // the stored index from the same helper, so both must use the same list order.
        ArrayAdapter adapter = new ArrayAdapter(getActivityInTab(), R.layout.spinner_next_train_after, nextTrainAfterValues);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        nextTrainAfterSpinner.setAdapter(adapter);
        nextTrainAfterSpinner.setSelection(GeoFencingSharedPreferenceHelper.getNextTrainAfterSelection());

        // Selections are saved by this listener class; the fragment itself never writes the
        // next-train-after preference.
        NextTrainAfterAdapterOnItemSelectedListener nextTrainAfterOnItemSelectedListener = new NextTrainAfterAdapterOnItemSelectedListener();
        nextTrainAfterSpinner.setOnItemSelectedListener(nextTrainAfterOnItemSelectedListener);

        displaySendEmailButtons(rootView);

        // The helper is given the application context before the server dropdown and version text
        // are set up through it.
        SettingMenuFragmentHelper.setApplicationContext(getApplicationContext());

        SettingMenuFragmentHelper.setServerSelectionDropdown(rootView, getActivity());

        // The version TextView is stored in the helper and then read back from it to set the text.
        SettingMenuFragmentHelper.setVersionTextView((TextView) rootView.findViewById(R.id.versionText));
        SettingMenuFragmentHelper.getVersionTextView().setText(SettingMenuFragmentHelper.getVersionString(getActivity()));

        setTermsAndConditionsLink(rootView);

        return rootView;
    }

    /**
     * After a reset: shows the options as the preferences now hold them, which onCreateView read
     * only when the view was made.
     */
    @Override
    public void coldStart() {
        super.coldStart();
        SharedPreferences preferences = NREApp.getAppContext().getSharedPreferences(
                "NrePrefsFile", Context.MODE_PRIVATE);
        addShowDirectTrainsCheckbox(getView(), preferences);
        addShowFastestTrainsCheckbox(getView(), preferences);
        ((Spinner) getView().findViewById(R.id.nextTrainAfter)).setSelection(GeoFencingSharedPreferenceHelper.getNextTrainAfterSelection());
    }

    /**
     * Shows the stored direct-trains flag, false when it was never set, and saves each change at
     * once with apply, which writes to disk in the background.
     */
    private void addShowDirectTrainsCheckbox(View view, SharedPreferences preferences) {
        CheckBox checkBox = ((CheckBox) view.findViewById(R.id.showDirectTrainsCheckbox));

        // setChecked runs before this call's listener is attached, so the first pass writes
        // nothing; when coldStart calls again, the listener from the earlier call is still
        // attached and a changed value is written straight back as read.
        checkBox.setChecked(preferences.getBoolean("pref_show_direct_trains_only", false));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SharedPreferences.Editor preferences = NREApp.getAppContext().getSharedPreferences(
                        "NrePrefsFile", Context.MODE_PRIVATE).edit();
                preferences.putBoolean("pref_show_direct_trains_only", isChecked);
                preferences.apply();
                Logger.d(getClass().getName(), "R.id.showDirectTrainsCheckbox clicked");
            }
        });
    }

    /**
     * Same pattern as the direct-trains checkbox for the fastest-trains flag; the two flags use
     * separate keys and nothing here stops both being checked.
     */
    private void addShowFastestTrainsCheckbox(View view, SharedPreferences preferences) {
        CheckBox checkBox = ((CheckBox) view.findViewById(R.id.showFastestTrainsCheckbox));

        checkBox.setChecked(preferences.getBoolean("pref_show_fastest_trains_only", false));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SharedPreferences.Editor preferences = NREApp.getAppContext().getSharedPreferences(
                        "NrePrefsFile", Context.MODE_PRIVATE).edit();
                preferences.putBoolean("pref_show_fastest_trains_only", isChecked);
                preferences.apply();
                Logger.d(getClass().getName(), "R.id.showFastestTrainsCheckbox");
            }
        });
    }

    /**
     * No extra values for this screen; each call returns a new empty map.
     */
    @Override
    public Map<String, String> getExtraValues() {
        return new HashMap<>();
    }


    private void setTermsAndConditionsLink(View rootView) {
        View termsButton = rootView.findViewById(R.id.termsAndConditionsButton);

        termsButton.setOnClickListener(termsAndConditionsClickListener);
    }

    /**
     * Only debuggable builds make these six buttons visible and give them listeners; otherwise
     * they keep the visibility the layout gives them. Each email button sends ACTION_SENDTO to the
     * fixed debug address through a chooser, and the body is read from DebugConfig at click time,
     * so it holds the most recent captured text.
     */
    private void displaySendEmailButtons(View view) {
        if (SettingMenuFragmentHelper.isDebuggable(getActivity())) {
            Button vendorListRequestButton = ((Button) view.findViewById(R.id.emailLatestSelectVendorRequest));
            vendorListRequestButton.setVisibility(View.VISIBLE);
            vendorListRequestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(MAIL_TO, ATOC_EMAIL, null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Get Vendor List Request");
                    intent.putExtra(Intent.EXTRA_TEXT, DebugConfig.getVendorListRequest());
                    startActivity(Intent.createChooser(intent, CHOOSE_AN_EMAIL_CLIENT));
                }
            });

            Button vendorListResponseButton = ((Button) view.findViewById(R.id.emailLatestSelectVendorResponse));
            vendorListResponseButton.setVisibility(View.VISIBLE);
            vendorListResponseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(MAIL_TO, ATOC_EMAIL, null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Get Vendor List Request");
                    intent.putExtra(Intent.EXTRA_TEXT, DebugConfig.getVendorListResponse());
                    startActivity(Intent.createChooser(intent, CHOOSE_AN_EMAIL_CLIENT));
                }
            });

            Button xmlRequestButton = (Button) view.findViewById(R.id.emailLatestGetXmlRequest);
            xmlRequestButton.setVisibility(View.VISIBLE);
            xmlRequestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(MAIL_TO, ATOC_EMAIL, null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Get Vendor Request XML");
                    intent.putExtra(Intent.EXTRA_TEXT, DebugConfig.getXmlRequest());
                    startActivity(Intent.createChooser(intent, CHOOSE_AN_EMAIL_CLIENT));
                }
            });

            Button xmlResponseButton = (Button) view.findViewById(R.id.emailLatestGetXmlResponse);
            xmlResponseButton.setVisibility(View.VISIBLE);
            xmlResponseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(MAIL_TO, ATOC_EMAIL, null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Get Vendor Request XML");
                    intent.putExtra(Intent.EXTRA_TEXT, DebugConfig.getXmlReponse());
                    startActivity(Intent.createChooser(intent, CHOOSE_AN_EMAIL_CLIENT));
                }
            });

            Button emailLogFileButton = (Button) view.findViewById(R.id.emailLogFile);
            emailLogFileButton.setVisibility(View.VISIBLE);
            emailLogFileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Log sending and clearing are handled by LogToFileService; this fragment only
                    // passes the context for the send.
                    LogToFileService.sendLogEmail(getContext());
                }
            });

            Button clearLogFileButton = (Button) view.findViewById(R.id.clearLogFile);
            clearLogFileButton.setVisibility(View.VISIBLE);
            clearLogFileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogToFileService.clearLogFile();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.v(SettingsMenuFragment.class.getSimpleName(), "onActivityCreated();");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns an uncommitted transaction that puts the given fragment in R.id.content and adds an
     * unnamed back-stack entry, so Back returns here; callers choose commit or
     * commitAllowingStateLoss.
     */
    private FragmentTransaction loadFragmentWithoutCommit(Fragment fragment, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment, tag);
        transaction.addToBackStack(null);
        return transaction;
    }

    /**
     * Switches to the My Travel tab through the running HomeActivity when getInstance returns one;
     * when it returns null, MyTravelActivity is started from the application context instead.
     */
    @Override
    public void onBackPressed() {
        Logger.v(SettingsMenuFragment.class.getSimpleName(), "onBackPressed();");
        HomeActivity homeActivity = HomeActivity.getInstance();
        if (homeActivity != null) {
            homeActivity.clickMyTravelTab(getView());
        } else {
            startActivity(new Intent(getApplicationContext(), MyTravelActivity.class));
        }
    }

    /**
     * Same ad unit id as the other settings screens.
     */
    @Override
    public String getAdUnitId() {
        return "/7369/nreandroid/settings";
    }
}
