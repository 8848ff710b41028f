/*
 * Shows the user's alerts in two lists, one-off and repeating, plus a second panel of default
 * alert settings; switchMode swaps between them and currentMode records which one is shown. Each
 * resume, showMyAlertsList fills the lists from database cursors, then toggleList applies browse
 * or edit mode to both lists; in browse mode a tapped row opens an alert editor, and in edit mode
 * rows can be ticked for deletion. Deleting removes the chosen virtual alerts locally at once,
 * then runs two index-driven chains of web service calls, one for normal alert ids and one for
 * lora alert ids; each result listener sends the next request until its index reaches 0. The
 * settings spinners and the next-train checkbox write straight to the NrePrefsFile shared
 * preferences.
 */
package uk.co.welnovel.nre.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.ReleaseConfig;
import uk.co.welnovel.nre.activities.HelperMessageActivity;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.MyTravelActivity;
import uk.co.welnovel.nre.data.SettingsAlertsListAdapter;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.rtjn.FavouriteCommonGeoFencingHelper;
import uk.co.welnovel.nre.rtjn.SettingsEnableLocationFragment;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.util.permissions.PermissionManager;
import uk.co.welnovel.nre.webservice.AlertingPersonalizationWebService;
import uk.co.welnovel.nre.webservice.DeleteSpecificAlertRequest;
import uk.co.welnovel.nre.webservice.DeleteSpecificLoraAlertRequest;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NoInternetException;
import uk.co.dravovo.google.R;

/**
 * Alerts list and settings
 */


public class SettingsAlertsFragment extends AtocFragment {

    /**
     * Panel values for currentMode; because an int field starts at 0, the fragment begins in
     * MODE_LIST.
     */
    private static final int MODE_LIST = 0;
    private static final int MODE_SETTINGS = 1;
    /**
     * List modes for currentListMode: in browse mode a tapped row opens the editor, and in edit
     * mode rows are multi-select for deletion.
     */
    private static final int LIST_MODE_BROWSE = 0;
    private static final int LIST_MODE_EDIT = 1;
    /**
     * Request code passed with every helper-message activity started from the delete error
     * handlers.
     */
    public static final int REQUEST_CODE_NO_CONNECTION = 1;

    /**
     * Cursors behind the two lists; they stay open while their adapters use them and are closed
     * only when showMyAlertsList requeries.
     */
    private Cursor alertsOneOff;
    private ListView alertsListOneOff;
    private Cursor alertsRepeating;
    private ListView alertsListRepeating;
    private int currentMode;
    private int currentListMode;
    /**
     * Time in milliseconds when the last list load began, read by the debug timers in
     * showMyAlertsList and onResume.
     */
    private long execStart;
    /**
     * Stored setting values, one per spinner position, loaded from integer array resources in
     * onCreateView; spinner position i maps to element i.
     */
    private int[] latenessThresholdValues;
    private int[] notificationWindowStartValues;
    private int[] notificationWindowEndValues;
    private ProgressDialog progressDialog;
    /**
     * Pending delete request; it is set to null when the progress dialog is cancelled, and the
     * result listeners read null as an interrupted call. Both delete chains store their request
     * here, so it holds whichever request was started last.
     */
    private NREWebService currentWebServiceCall = null;
    /**
     * Position of the next id to send from alertsDelete and alertsDeleteLora, counting down to 0;
     * -1 means that chain has nothing in flight or has failed.
     */
    private int webServiceCallIndex = -1;
    private int loraWebServiceCallIndex = -1;
    /**
     * Single listener instances, reused for both lists and for every request.
     */
    private AlertsListOnItemClickListener alertsListOnItemClickListener = new AlertsListOnItemClickListener();
    private DeleteLoraAlertResultListener deleteLoraAlertListener = new DeleteLoraAlertResultListener();
    private DeleteAlertResultListener deleteAlertListener = new DeleteAlertResultListener();

    /**
     * Ids gathered by the delete button: server alert ids, lora alert ids and virtual alert ids.
     */
    private ArrayList<Long> alertsDelete;
    private ArrayList<Long> alertsDeleteLora;
    private ArrayList<Long> alertsDeleteVirtual;
    /**
     * Reset on each delete click and set when that kind of deletion was started.
     */
    boolean alertDeleted;
    boolean alertDeletedLora;
    boolean alertDeletedVirtual;

    ArrayList[] virtualAlertsJourneyPlansOneOff;
    ArrayList[] virtualAlertsJourneyPlansRepeating;

    /**
     * Builds the view, binds each control to its stored preference and listener, and starts in
     * browse list mode; the alert rows are filled later by onResume.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container there is nothing to show, so no view is created.
        if (container == null) return null;

        latenessThresholdValues = getResources().getIntArray(R.array.alert_lateness_threshold_values);
        notificationWindowStartValues = getResources().getIntArray(R.array.alert_notification_window_start_values);
        notificationWindowEndValues = getResources().getIntArray(R.array.alert_notification_window_end_values);

        // Defaults used when a preference was never written: 5 for lateness, 120 for window start
        // and 5 for window end.
        SharedPreferences prefs = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
        int latenessThreshold = prefs.getInt("pref_alert_lateness_threshold", 5);
        int notificationWindowStart = prefs.getInt("pref_alert_notification_window_start", 120);
        int notificationWindowEnd = prefs.getInt("pref_alert_notification_window_end", 5);

        View view = inflater.inflate(R.layout.settings_alerts, container, false);

        setHeaderTitle(R.string.alerts);

        // The initial tick comes from the stored flag, which defaults to false.
        CheckBox checkBoxNextTrain = (CheckBox) view.findViewById(R.id.showNextTrainCheckbox);
        checkBoxNextTrain.setChecked(prefs.getBoolean("pref_show_my_next_train", false));
        // Turning the option on needs location permission because it adds all favourites to
        // geofencing; turning it off removes them all.
        checkBoxNextTrain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without permission the box is unticked and the location dialog is shown.
                // Unticking changes the state, so the listener runs again with isChecked false;
                // that run stores false and removes the geofences before this call goes on.
                if (isChecked && !PermissionManager.isLocationPermissionGranted(getActivity())) {
                    checkBoxNextTrain.setChecked(false);
                    SettingsEnableLocationFragment settingsEnableLocationFragment = new SettingsEnableLocationFragment();
                    settingsEnableLocationFragment.show(getFragmentManager(), "dialog");
                } else {
                    if (!isChecked) {
                        updateSettingForNextTrain(isChecked);
                        FavouriteCommonGeoFencingHelper.removeAllFavFromGeoFencing();
                    } else if (isChecked) {
                        updateSettingForNextTrain(isChecked);
                        FavouriteCommonGeoFencingHelper.addAllFavToGeoFencing(getActivityInTab());
                    }
                }

                Logger.d(getClass().getName(), "R.id.showNextTrainCheckbox");
            }
        });

        Spinner settingLatenessThreshold = (Spinner) view.findViewById(R.id.settingLatenessThreshold);
        // Labels come from one text array and stored values from latenessThresholdValues, so the
        // two arrays must list their entries in the same order.
        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.alert_lateness_threshold,R.layout.spinner_custom);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        settingLatenessThreshold.setAdapter(adapter);
        // binarySearch finds the stored value only if the value array is sorted ascending; for
        // example, values {5, 10, 15} with a stored 10 give index 1, which becomes the selection.
        int index = Arrays.binarySearch(latenessThresholdValues, latenessThreshold);
        if (index != -1) {
            settingLatenessThreshold.setSelection(index);
        }
        settingLatenessThreshold.setOnItemSelectedListener(new LatenessThresholdSelectedListener());

        // The window start and end spinners follow the same label-and-value pattern, with their
        // own rounded layouts.
        Spinner settingStart = (Spinner) view.findViewById(R.id.settingNotificationWindowStart);
        adapter =
            ArrayAdapter.createFromResource(getActivity(),
                    R.array.alert_notification_window_start, R.layout.spinner_with_label_rounded_top);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        settingStart.setAdapter(adapter);
        index = Arrays.binarySearch(notificationWindowStartValues, notificationWindowStart);
        if (index != -1) {
            settingStart.setSelection(index);
        }
        settingStart.setOnItemSelectedListener(new NotificationWindowStartSelectedListener());

        Spinner settingEnd = (Spinner) view.findViewById(R.id.settingNotificationWindowEnd);
        adapter =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.alert_notification_window_end, R.layout.spinner_with_label_rounded_bottom);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        settingEnd.setAdapter(adapter);
        index = Arrays.binarySearch(notificationWindowEndValues, notificationWindowEnd);
        if (index != -1) {
            settingEnd.setSelection(index);
        }
        settingEnd.setOnItemSelectedListener(new NotificationWindowEndSelectedListener());

        View linkDefaultSettings = view.findViewById(R.id.linkDefaultSettings);
        linkDefaultSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 1 is MODE_SETTINGS: it shows the default settings panel and hides both lists.
                switchMode(1);
            }

        });

        alertsListOneOff = (ListView) view.findViewById(R.id.settingAlertListOneOff);
        // A ListView shows its empty view whenever its adapter is null or empty, which
        // showMyAlertsList relies on when it clears an adapter.
        alertsListOneOff.setEmptyView(view.findViewById(R.id.emptySettingAlertsOneOff));

        alertsListRepeating = (ListView) view.findViewById(R.id.settingAlertsListRepeating);
        alertsListRepeating.setEmptyView(view.findViewById(R.id.emptySettingAlertsRepeating));

        Button cancelAlerts = (Button) view.findViewById(R.id.cancelAlerts);
        cancelAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the screen by popping the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });

        Button deleteSelectedLoraButton = (Button) view.findViewById(R.id.deleteSelectedLoraButton);
        deleteSelectedLoraButton.setOnClickListener(deleteSelectedLoraButtonListener);

        Button editLoraButton = (Button) view.findViewById(R.id.editLoraButton);
        editLoraButton.setOnClickListener(editLoraButtonListener);

        // Replaced with a fresh list on every delete click; it is created here so it is never null
        // before then.
        alertsDelete = new ArrayList();

        // set the current list mode
        currentListMode = LIST_MODE_BROWSE;

        return view;
    }

    /**
     * Saves the next-train flag with commit, which writes synchronously, so the flag is stored
     * before the geofencing calls that follow.
     */
    private void updateSettingForNextTrain(boolean isChecked) {
        SharedPreferences prefs = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_show_my_next_train", isChecked);
        editor.commit();
    }

    /**
     * Needs the fragment's view, so it runs from onActivityCreated. The token text is shown only
     * when the staging server is selected.
     */
    private void displayGcmId() {
        TextView gcmIdText = (TextView) findViewById(R.id.gcmIdText);
        if (ReleaseConfig.isStagingServerSelected()) {
            gcmIdText.setText(TextViewUtils.getSpannedFromSuppliedStringText("GCM ID: " + NREApp.getGcmTokenId()));
            findViewById(R.id.gcmIdText).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gcmIdText).setVisibility(View.GONE);
        }
    }

    /**
     * Shows either the alert lists or the default settings panel. Entering settings forces browse
     * mode and reapplies it to both lists, so returning to the lists never starts in edit mode;
     * values other than 0 and 1 change nothing.
     */
    private void switchMode(int newMode) {
        switch (newMode) {
            case MODE_LIST:
                findViewById(R.id.defaultSettingsLayout).setVisibility(View.GONE);
                findViewById(R.id.settingLoraListLayoutOneOff).setVisibility(View.VISIBLE);
                findViewById(R.id.settingLoraListLayoutRepeating).setVisibility(View.VISIBLE);
                findViewById(R.id.linkDefaultSettings).setVisibility(View.VISIBLE);
                // The delete layout follows currentListMode and is visible only in edit mode.
                updateDeleteButtonInModeList();
                findViewById(R.id.editLoraButton).setVisibility(View.VISIBLE);
                findViewById(R.id.settingAlertLine1dpBelowDelete).setVisibility(View.VISIBLE);
                currentMode = newMode;
                break;
            case MODE_SETTINGS:
                findViewById(R.id.defaultSettingsLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.settingLoraListLayoutOneOff).setVisibility(View.GONE);
                findViewById(R.id.settingLoraListLayoutRepeating).setVisibility(View.GONE);
                findViewById(R.id.linkDefaultSettings).setVisibility(View.GONE);
                currentListMode = LIST_MODE_BROWSE;
                toggleList();
                updateDeleteButtonInModeList();
                findViewById(R.id.editLoraButton).setVisibility(View.GONE);
                findViewById(R.id.settingAlertLine1dpBelowDelete).setVisibility(View.GONE);
                currentMode = newMode;
                break;
        }
    }

    /**
     * Requeries both virtual alert cursors, binds them to the lists, resizes the lists and shows
     * the edit controls only when at least one alert exists. It must run before toggleList, which
     * skips any list without an adapter.
     */
    public void showMyAlertsList() {

        execStart = System.currentTimeMillis();

        // get the one-off and the repeating virtual alerts
        if (alertsOneOff != null) alertsOneOff.close();
        if (alertsRepeating != null) alertsRepeating.close();
        // The old cursors are closed just above, before these fields are replaced, so each reload
        // releases the previous query.
        alertsOneOff = NREApp.getDatabase().getVirtualAlertsOneOffOnly();
        alertsRepeating = NREApp.getDatabase().getVirtualAlertsRepeatingOnly();

        // Debug timing: elapsed milliseconds are divided by 1000 and rounded to three decimals, so
        // 1234 ms logs as 1.234.
        double timerDecimalPlaces = 1000.00;
        double timerCurrent = (System.currentTimeMillis() - execStart)/1000.00;
        double timerSeconds = Math.round(timerCurrent * timerDecimalPlaces) / timerDecimalPlaces;
        String timerDebug = "After DB query: " + Double.toString(timerSeconds);
        Logger.v("Alerts list timer", timerDebug);

        Logger.v("Manage alerts", "AlertsOneOff found: " + alertsOneOff.getCount());
        Logger.v("Manage alerts", "AlertsRepeating found: " + alertsRepeating.getCount());

        // Each flag records whether that list has rows; index 0 is the one-off list and index 1
        // the repeating list.
        boolean[] need_to_resize = new boolean[]{false, false};

        if (alertsOneOff.getCount() > 0) {
            // pass it on to the named adapter class
            need_to_resize[0] = true;
            // The adapter gets the application context; the cursor stays held in alertsOneOff and
            // is closed on the next reload.
            SettingsAlertsListAdapter settingsAlertsListAdapter = new SettingsAlertsListAdapter(getActivity().getApplicationContext(), alertsOneOff);
            // set the adapter
            alertsListOneOff.setAdapter(settingsAlertsListAdapter);

        } else {
            // remove old list
            alertsListOneOff.setAdapter(null);
        }

        if (alertsRepeating.getCount() > 0) {
            // pass it on to the named adapter class
            need_to_resize[1] = true;
            SettingsAlertsListAdapter settingsAlertsRepeatingListAdapter = new SettingsAlertsListAdapter(getActivity().getApplicationContext(), alertsRepeating);
            // set the adapter
            alertsListRepeating.setAdapter(settingsAlertsRepeatingListAdapter);

        } else {
            // remove old list
            alertsListRepeating.setAdapter(null);
        }

        timerCurrent = (System.currentTimeMillis() - execStart)/1000.00;
        timerSeconds = Math.round(timerCurrent * timerDecimalPlaces) / timerDecimalPlaces;
        timerDebug = "Adapters set: " + Double.toString(timerSeconds);
        Logger.v("Alerts list timer", timerDebug);


        // recalculate the required height of the listview based on the number of entries in the listview
        NREApp.setListViewHeightBasedOnChildren(alertsListOneOff);

        // Heights are recalculated for both lists, including a list whose adapter was just
        // cleared.
        NREApp.setListViewHeightBasedOnChildren(alertsListRepeating);

        timerCurrent = (System.currentTimeMillis() - execStart)/1000.00;
        timerSeconds = Math.round(timerCurrent * timerDecimalPlaces) / timerDecimalPlaces;
        timerDebug = "Lists resize: " + Double.toString(timerSeconds);
        Logger.v("Alerts list timer", timerDebug);

        // Hide the "Edit list" button if there are no alerts to edit
        if ((need_to_resize[0] == false) && (need_to_resize[1] == false)) {
            ((LinearLayout) findViewById(R.id.editLoraLayout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.deleteSelectedLoraLayout)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) findViewById(R.id.editLoraLayout)).setVisibility(View.VISIBLE);
            // The delete layout is not simply made visible here; it follows the current list mode.
            updateDeleteButtonInModeList();
        }
    }


    // Edit list-----------------------------------------------------------------------------------------------------------------------------------------------

    // Edit list button
    View.OnClickListener editLoraButtonListener = new View.OnClickListener() {
        // Flips between browse and edit, then reapplies the mode to both lists; a tap in browse
        // mode, for example, makes the rows multi-select and shows their check views.
        @Override
        public void onClick(View v) {
            switch (currentListMode) {
                case LIST_MODE_BROWSE:
                    currentListMode = LIST_MODE_EDIT;
                    break;
                case LIST_MODE_EDIT:
                    currentListMode = LIST_MODE_BROWSE;
                    break;
                default:
                    break;
            }
            toggleList();
        }
    };

    /**
     * The delete layout mirrors the list mode: hidden in browse mode, visible in edit mode.
     */
    private void updateDeleteButtonInModeList() {
        switch (currentListMode) {
            case LIST_MODE_BROWSE:
                findViewById(R.id.deleteSelectedLoraLayout).setVisibility(View.GONE);
                break;
            case LIST_MODE_EDIT:
                findViewById(R.id.deleteSelectedLoraLayout).setVisibility(View.VISIBLE);
                break;
        }
    }

    // Toggle between List Browse and List Edit modes
    private void toggleList() {
        // Both lists always share the same mode.
        toggleListEditMode(alertsListOneOff, currentListMode);
        toggleListEditMode(alertsListRepeating, currentListMode);
    }

    /**
     * Sets the choice mode and click handling first, even with no adapter, so a list filled later
     * still follows the mode; the row widgets change only when an adapter is set.
     */
    private void toggleListEditMode(ListView listView, int listMode) {
        switch(listMode) {
            case LIST_MODE_BROWSE:
                listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                listView.setOnItemClickListener(alertsListOnItemClickListener);
                break;
            case LIST_MODE_EDIT:
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                listView.setOnItemClickListener(null);
                break;
        }

        // A list with no adapter stops here, with no update to the delete layout and no resize.
        if (listView.getAdapter() == null) return;

        updateDeleteButtonInModeList();

        // Only the row views currently attached to the list are changed.
        int itemCount = listView.getChildCount();
        for (int i=0; i<itemCount; i++) {
            View vItem = listView.getChildAt(i);
            switch (listMode) {
                case LIST_MODE_BROWSE:
                    vItem.findViewById(R.id.settingsAlertListRowCheckedTextView).setVisibility(View.GONE);
                    vItem.findViewById(R.id.settingsAlertEditIcon).setVisibility(View.VISIBLE);
                    break;
                case LIST_MODE_EDIT:
                    vItem.findViewById(R.id.settingsAlertListRowCheckedTextView).setVisibility(View.VISIBLE);
                    vItem.findViewById(R.id.settingsAlertEditIcon).setVisibility(View.GONE);
                    break;
            }
        }

        // Swapping the check view and the edit icon can change row sizes, so the list height is
        // recalculated afterwards.
        NREApp.setListViewHeightBasedOnChildren(listView);
    }

    /**
     * Collects ticked rows from both lists, maps their virtual ids to server alert ids, deletes
     * the virtual alerts locally, then starts the server deletion chains.
     */
    View.OnClickListener deleteSelectedLoraButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDeletedVirtual = false;
            alertDeletedLora = false;
            alertDeleted = false;
            alertsDelete = new ArrayList<Long>();
            alertsDeleteLora = new ArrayList<Long>();
            alertsDeleteVirtual = new ArrayList<Long>();
            // A checked-position array can hold positions mapped to false, for rows ticked and
            // then unticked, hence the valueAt check; keyAt gives the row position used to move
            // the cursor.
            SparseBooleanArray checked = alertsListOneOff.getCheckedItemPositions();
            if (checked != null && checked.size() > 0) {
                for (int i=0; i<checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        int position = checked.keyAt(i);
                        alertsOneOff.moveToPosition(position);
                        long id = alertsOneOff.getLong(alertsOneOff.getColumnIndex("_id"));
                        alertsDeleteVirtual.add(id);
                    }
                }
            }
            // Selections from the repeating list go into the same virtual id list as one-off
            // selections.
            checked = alertsListRepeating.getCheckedItemPositions();
            if (checked != null && checked.size() > 0) {
                for (int i=0; i<checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        int position = checked.keyAt(i);
                        alertsRepeating.moveToPosition(position);
                        long id = alertsRepeating.getLong(alertsRepeating.getColumnIndex("_id"));
                        alertsDeleteVirtual.add(id);
                    }
                }
            }

            Logger.d("alertsDelete", "size = " + alertsDeleteVirtual.size());
            // Each virtual alert may map to several normal and lora alerts; their alert_id values
            // are read from the database before anything is deleted.
            for (int i=0; i<alertsDeleteVirtual.size(); i++) {
                Logger.d("deleteAlerts", "virtualId = " + alertsDeleteVirtual.get(i));
                Cursor normalAlerts = NREApp.getDatabase().getAlertsByVirtualId(alertsDeleteVirtual.get(i));
                for (int j=0;j<normalAlerts.getCount();j++) {
                    normalAlerts.moveToPosition(j);
                    long alert_id = normalAlerts.getLong(normalAlerts.getColumnIndex("alert_id"));
                    alertsDelete.add(alert_id);
                }
                normalAlerts.close();
                Cursor loraAlerts = NREApp.getDatabase().getLoraAlertsByVirtualId(alertsDeleteVirtual.get(i),true,true);
                for (int j=0;j<loraAlerts.getCount();j++) {
                    loraAlerts.moveToPosition(j);
                    long alert_id = loraAlerts.getLong(loraAlerts.getColumnIndex("alert_id"));
                    alertsDeleteLora.add(alert_id);
                }
                loraAlerts.close();
            }

            for (int i=0; i<alertsDelete.size(); i++) {
                Logger.d("deleteAlerts", "normal alert id = " + alertsDelete.get(i));
            }
            for (int i=0; i<alertsDeleteLora.size(); i++) {
                Logger.d("deleteAlerts", "lora alert id = " + alertsDeleteLora.get(i));
            }

            // Virtual alerts are removed locally before any server call is made, so they are gone
            // even if a later server request fails or is cancelled.
            for (int i=0; i<alertsDeleteVirtual.size(); i++) {
                NREApp.getDatabase().deleteVirtualAlert((long)alertsDeleteVirtual.get(i));
                alertDeletedVirtual = true;
            }
            // Each chain starts at the last element and counts down; with three ids, requests go
            // out for positions 2, 1 and then 0, each one sent from the previous result.
            if (alertsDelete.size() > 0) {
                alertDeleted = true;
                showProgressDialog();
                webServiceCallIndex = alertsDelete.size() - 1; // i.e. last element in alertsDelete
                deleteAlerts();
            }
            if (alertsDeleteLora.size() > 0) {
                alertDeletedLora = true;
                // One dialog covers both chains, so a new one is created here only when the normal
                // chain did not already create one.
                if (alertDeleted == false)
                    showProgressDialog();
                loraWebServiceCallIndex = alertsDeleteLora.size() - 1; // i.e. last element in alertsDeleteLora
                deleteLoraAlerts();
            }
            // The lists reload here while requests may still be in flight; the result listeners
            // reload them again when a chain ends.
            if (alertDeleted || alertDeletedLora) {
                showMyAlertsList();
            }

            // Reapplies the current mode to the newly bound rows.
            toggleList();
        }
    };


    /**
     * Sends the delete request for the id at webServiceCallIndex with the device token; the result
     * arrives in deleteAlertListener, which moves the index on. An index of -1 ends with a toast
     * instead.
     */
    private void deleteAlerts() {
        if (webServiceCallIndex == -1) {
            Toast.makeText(NREApp.getAppContext(), "Alert deleted", Toast.LENGTH_SHORT).show();
            return;
        }
        DeleteSpecificAlertRequest deleteSpecificAlert = new DeleteSpecificAlertRequest();
        deleteSpecificAlert.alertId = alertsDelete.get(webServiceCallIndex);
        deleteSpecificAlert.deviceId = NREApp.getGcmTokenId();

        // Stored so that cancelling the progress dialog can interrupt the request and the
        // listeners can detect the cancellation.
        currentWebServiceCall = new AlertingPersonalizationWebService(new JniInterface()).deleteSpecificAlert(deleteSpecificAlert, deleteAlertListener);
        currentWebServiceCall.execute("");
    }

    /**
     * Same as deleteAlerts but for lora ids, using alertsDeleteLora and loraWebServiceCallIndex
     * and reporting to deleteLoraAlertListener.
     */
    private void deleteLoraAlerts() {
        if (loraWebServiceCallIndex == -1) {
            Toast.makeText(NREApp.getAppContext(), "Alert deleted", Toast.LENGTH_SHORT).show();
            return;
        }
        DeleteSpecificLoraAlertRequest deleteSpecificLoraAlert = new DeleteSpecificLoraAlertRequest();
        deleteSpecificLoraAlert.alertId = alertsDeleteLora.get(loraWebServiceCallIndex);
        deleteSpecificLoraAlert.deviceId = NREApp.getGcmTokenId();

        currentWebServiceCall = new AlertingPersonalizationWebService(new JniInterface()).deleteSpecificLoraAlert(deleteSpecificLoraAlert, deleteLoraAlertListener);
        currentWebServiceCall.execute("");
    }

    /**
     * Creates a new cancelable spinner dialog; cancelling it with back or an outside touch
     * interrupts the pending request and clears currentWebServiceCall, so any result that still
     * arrives is ignored.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivityInTab());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Removing alerts. Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (currentWebServiceCall != null) {
                    currentWebServiceCall.interrupt();
                    currentWebServiceCall = null;
                }
            }
        });
        progressDialog.show();
    }

    /**
     * Errors from dismiss, such as a window that is already gone, are swallowed; the field is
     * cleared only after a successful dismiss.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
             // no need log
            }
        }
    }

    /**
     * Each resume starts in browse mode and reloads the lists, so changes made in the editor show
     * on return. showMyAlertsList runs before toggleList because toggleList skips lists without an
     * adapter.
     */
    @Override
    public void onResume() {

        currentListMode = LIST_MODE_BROWSE;

        showMyAlertsList();

        toggleList();

        // Logs the total time since showMyAlertsList set execStart.
        double timerDecimalPlaces = 1000.00;
        double timerCurrent = (System.currentTimeMillis() - execStart)/1000.00;
        double timerSeconds = Math.round(timerCurrent * timerDecimalPlaces) / timerDecimalPlaces;
        String timerDebug = "Toggle list modes: " + Double.toString(timerSeconds);
        Logger.v("Alerts list timer", timerDebug);

        super.onResume();
    }

    /**
     * No extra values are supplied; a new empty map is returned on each call.
     */
    @Override
    public Map<String, String> getExtraValues() {
        return new HashMap<String, String>();
    }

    /**
     * Saves a new window end only if it is below the stored start. With a start of 120, for
     * example, picking 120 is rejected: the spinner returns to the stored end and an error dialog
     * is shown. Picking 60 is saved.
     */
    public class NotificationWindowEndSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // A position with no matching value is ignored, which guards against a label array
            // longer than the value array.
            if (pos >= notificationWindowEndValues.length) {
                return;
            }
            int newVal = notificationWindowEndValues[pos];

            SharedPreferences prefs = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
            int notificationWindowStart = prefs.getInt("pref_alert_notification_window_start", 120);
            int notificationWindowEnd = prefs.getInt("pref_alert_notification_window_end", 5);
            if (newVal >= notificationWindowStart) {
                int index = Arrays.binarySearch(notificationWindowEndValues, notificationWindowEnd);
                if (index != -1) {
                    parent.setSelection(index);
                }
                getActivityInTab().showErrorDialog("Error", "End of the notification window must be less than start");
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("pref_alert_notification_window_end", newVal);
                editor.commit();
            }
        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }

    }

    /**
     * Mirror of the end listener: a new start is saved only if it is above the stored end, so with
     * an end of 5, picking 5 is rejected and the spinner returns to the stored start.
     */
    public class NotificationWindowStartSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            if (pos >= notificationWindowStartValues.length) {
                return;
            }
            int newVal = notificationWindowStartValues[pos];

            SharedPreferences prefs = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
            int notificationWindowStart = prefs.getInt("pref_alert_notification_window_start", 120);
            int notificationWindowEnd = prefs.getInt("pref_alert_notification_window_end", 5);
            if (newVal <= notificationWindowEnd) {
                int index = Arrays.binarySearch(notificationWindowStartValues, notificationWindowStart);
                if (index != -1) {
                    parent.setSelection(index);
                }
                getActivityInTab().showErrorDialog("Error", "Start of the notification window must be greater than the end");
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("pref_alert_notification_window_start", newVal);
                editor.commit();
            }
        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }

    }

    /**
     * The lateness threshold has no cross-check; any in-range position is stored at once.
     */
    public class LatenessThresholdSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            if (pos >= latenessThresholdValues.length) {
                return;
            }
            int newVal = latenessThresholdValues[pos];

            SharedPreferences prefs = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("pref_alert_lateness_threshold", newVal);
            editor.commit();
        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }

    }

    /**
     * Handles each normal-alert delete result, removing the alert locally and driving the
     * countdown in webServiceCallIndex.
     */
    private class DeleteAlertResultListener implements NREWebService.WebServiceResultListener {
        @Override
        public void onWebServiceResult(Object result) {
            Logger.v(DeleteAlertResultListener.class.getSimpleName(), "onWebServiceResult");

            // Null means the dialog was cancelled, so the result is dropped and the chain stops.
            if (currentWebServiceCall == null) {
                Logger.v(DeleteAlertResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }

            // The result is read as the deleted alert id; null or 0 leaves the local row in place
            // and is only logged.
            Long alertId = (Long) result;

            if (alertId == null || alertId == 0l) {
                Logger.d(DeleteAlertResultListener.class.getName().toString(), "Cannot remove alert; alertId=" + alertId);
            } else {
                NREApp.getDatabase().deleteAlert(alertId);
            }

            // At index 0 the last request of this chain has returned. The lists reload only if
            // loraWebServiceCallIndex is -1 or 0, meaning the lora chain is idle or at its last
            // element.
            if (webServiceCallIndex == 0) {
                // very last alert deleted: clean up and clear up the item screen
                hideProgressDialog();
                alertsDelete.clear();
                if (loraWebServiceCallIndex <= 0) {
                    showMyAlertsList(); // reload the alerts from the database
                    currentListMode = LIST_MODE_BROWSE;
                    toggleList();
                }
            }
            else {
                // Otherwise the next lower position is sent; index 2, for example, becomes 1 and
                // deleteAlerts sends alertsDelete.get(1).
                webServiceCallIndex--;
                deleteAlerts();
            }

        }
        /**
         * A failure stops this chain: the dialog is hidden, the index is set to -1 and the pending
         * ids are dropped, all before the cancelled-call check.
         */
        @Override
        public void onWebServiceException(Exception ex) {
            hideProgressDialog();
            webServiceCallIndex = -1;
            alertsDelete.clear();

            if (currentWebServiceCall == null) {
                Logger.v(DeleteAlertResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }
            // The shared call field is cleared only when the lora chain is not running, because
            // the field may hold the lora request.
            if (loraWebServiceCallIndex == -1) currentWebServiceCall = null;

            // Rethrowing lets the catch clauses sort the failure by type. Order matters: the
            // Apache connect timeout and the socket timeout are both InterruptedIOException
            // subclasses, and InterruptedIOException is an IOException, so each must be caught
            // before its parent.
            try {
                NREWebService.rethrow(ex);

            } catch (ConnectTimeoutException e) {
                Logger.d(DeleteAlertResultListener.class.getSimpleName(), "Cannot delete alert", e);
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
                startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);

            } catch (SocketTimeoutException e) {
                Logger.d(DeleteAlertResultListener.class.getSimpleName(), "Cannot delete alert", e);
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
                startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);

            } catch (InterruptedIOException e) {
                // nothing to do
            } catch (NoInternetException e) {
                Logger.d(DeleteAlertResultListener.class.getSimpleName(), "Cannot delete alert", e);
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
                startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);

            } catch (NREWebServiceFaultException e) {

                Logger.d(DeleteAlertResultListener.class.getSimpleName(), "Cannot delete alert", e);
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                // Server faults use the no-results layout and pass the fault text as the message;
                // the final catch-all uses the same layout without a message.
                intent.putExtra("layoutId", R.layout.helpermessage_noresults);
                intent.putExtra("message", e.faultstring);
                startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);

            } catch (IOException e) {
                Logger.d(DeleteAlertResultListener.class.getSimpleName(), "Cannot delete alert", e);
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
                startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);

            } catch (Exception e) {
                Logger.d(DeleteAlertResultListener.class.getSimpleName(), "Cannot delete alert", e);
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noresults);
                startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);
            }
        }
    }

    /**
     * Lora counterpart of DeleteAlertResultListener, using loraWebServiceCallIndex,
     * alertsDeleteLora and deleteLoraAlert; it reloads the lists only when the normal chain is
     * idle or at its last element.
     */
    private class DeleteLoraAlertResultListener implements NREWebService.WebServiceResultListener {
        @Override
        public void onWebServiceResult(Object result) {
            Logger.v(DeleteLoraAlertResultListener.class.getSimpleName(), "onWebServiceResult");

            if (currentWebServiceCall == null) {
                Logger.v(DeleteLoraAlertResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }

            Long alertId = (Long) result;

            if (alertId == null || alertId == 0l) {
                Logger.d(DeleteLoraAlertResultListener.class.getName().toString(), "Cannot remove lora alert; alertId=" + alertId);
            } else {
                NREApp.getDatabase().deleteLoraAlert(alertId);
            }

            if (loraWebServiceCallIndex == 0) {
                // very last alert deleted: clean up and clear up the item screen
                hideProgressDialog();
                alertsDeleteLora.clear();
                if (webServiceCallIndex <= 0) {
                    showMyAlertsList(); // reload the alerts from the database
                    currentListMode = LIST_MODE_BROWSE;
                    toggleList();
                }
            }
            else {
                loraWebServiceCallIndex--;
                deleteLoraAlerts();
            }

        }
        @Override
        public void onWebServiceException(Exception ex) {
            hideProgressDialog();
            loraWebServiceCallIndex = -1;
            alertsDeleteLora.clear();

            if (currentWebServiceCall == null) {
                Logger.v(DeleteLoraAlertResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }
            // Cleared only when the normal chain is not running, because the shared field may hold
            // its request.
            if (webServiceCallIndex == -1) currentWebServiceCall = null;

            try {
                NREWebService.rethrow(ex);

            } catch (ConnectTimeoutException e) {
                Logger.d(DeleteLoraAlertResultListener.class.getSimpleName(), "Cannot delete alert", e);
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
                startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);

            } catch (SocketTimeoutException e) {
                Logger.d(DeleteLoraAlertResultListener.class.getSimpleName(), "Cannot delete alert", e);
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
                startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);

            } catch (InterruptedIOException e) {
                // nothing to do
            } catch (NoInternetException e) {
                Logger.d(DeleteLoraAlertResultListener.class.getSimpleName(), "Cannot delete alert", e);
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
                startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);

            } catch (NREWebServiceFaultException e) {
                Logger.d(DeleteLoraAlertResultListener.class.getSimpleName(), "Cannot delete alert", e);
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noresults);
                intent.putExtra("message", e.faultstring);
                startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);

            } catch (IOException e) {
                Logger.d(DeleteLoraAlertResultListener.class.getSimpleName(), "Cannot delete alert", e);
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
                startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);

            } catch (Exception e) {
                Logger.d(DeleteLoraAlertResultListener.class.getSimpleName(), "Cannot delete alert", e);
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noresults);
                startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);
            }
        }
    }

    /**
     * Opens the editor for a tapped row; it is attached only in browse mode.
     */
    private class AlertsListOnItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<Long> targetJourney = new ArrayList<Long>();
            Cursor currentAlert;

            long virtualId;
            int lora_alert_exists;

            // The view id of the list decides which cursor backs the tapped row.
            if (parent.getId() == R.id.settingAlertListOneOff)
                currentAlert = alertsOneOff;
            else
                currentAlert = alertsRepeating;

            currentAlert.moveToPosition(position);
            virtualId = currentAlert.getLong(currentAlert.getColumnIndex("_id"));
            // A lora_only value of 1 passes 3 to the editor and any other value passes 0; the
            // virtual id goes into the arguments under virtualId.
            lora_alert_exists = currentAlert.getInt(currentAlert.getColumnIndex("lora_only"));

            // open the alert for editing
            Fragment editFragment = new CreateAlertFragment(lora_alert_exists == 1 ? 3 : 0);
            Bundle bundle = new Bundle();
            bundle.putLong("virtualId", virtualId);

            editFragment.setArguments(bundle);
            getActivityInTab().navigateTo(SettingsAlertsFragment.this, editFragment);

        }

    }

    /**
     * Showing the GCM id needs the created view, so it happens here rather than in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        displayGcmId();
    }

    /**
     * Back from the settings panel returns to the lists and reloads them. Back from the lists goes
     * to the My Travel tab through the running HomeActivity, or starts MyTravelActivity when there
     * is none.
     */
    @Override
    public void onBackPressed() {
        if (currentMode != MODE_LIST) {
            switchMode(MODE_LIST);
            showMyAlertsList(); // reload the alerts from the database
        } else {
            Logger.v(SettingsAlertsFragment.class.getSimpleName(), "onBackPressed();");

            HomeActivity homeActivity = HomeActivity.getInstance();
            if (homeActivity != null) {
                homeActivity.clickMyTravelTab(getView());
            }
            else {
                Intent intent = new Intent(getApplicationContext(), MyTravelActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Fixed ad unit path for this screen.
     */
    @Override
    public String getAdUnitId() {
        return "/7369/nreandroid/settings";
    }
}
