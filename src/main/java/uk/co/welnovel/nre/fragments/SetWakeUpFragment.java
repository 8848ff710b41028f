/*
 * Lets the user set a wake-up alarm for a train journey passed in as a serialized ServiceDetails.
 * They pick a calling point and a "wake me" delay in minutes, and these together give alertTime.
 * alertTime is the stop's scheduled time, minus the delay, plus timestampDifference. On save, a
 * broadcast to WakeUpAlarmReceiver is scheduled with AlarmManager. A WakeUpAlarm row is saved to
 * the database, and the ServiceDetails is written to a private file. All three share an MD5 hash
 * of the service as their key. The fragment then finishes with a result naming the button used.
 */
package uk.co.welnovel.nre.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.ServiceDetails;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.data.WakeUpAlarm;
import uk.co.welnovel.nre.receivers.WakeUpAlarmReceiver;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.dravovo.google.R;

public class SetWakeUpFragment extends AtocFragment {

    public static final int BUTTON_BACK = 1;
    public static final int BUTTON_SAVE = 2;
    private static final int REQUEST_CODE_WAKE_UP = 7;
    /**
     * The fields below are shared between the two spinner listeners and the save handler.
     * delayMins starts at 0. alertTime stays null until a station with a time is selected.
     */
    ServiceDetails serviceDetails;
    private int[] wakeUpValues;
    int delayMins = 0;
    private long timestampDifference;
    Date alertTime = null;
    ArrayList<ServiceDetails.CallingPoint> callingPoints = new ArrayList<>();
    ServiceDetails.CallingPoint cp;
    public View.OnClickListener onSaveButtonClick = new View.OnClickListener() {
        public void onClick(View v) {

            // A past or missing time is refused. updateTimeInfo is called so the label shows the
            // past-time warning next to the error dialog.
            boolean invalid = ((alertTime == null) || (DateUtils.isDateInPast(alertTime)));
            if (invalid) {
                updateTimeInfo();
                new DialogErrorFragment("Wrong time", "The time you have chosen for the alarm is in the past").show(getFragmentManager(), "dialog");
            }
            else {
                final Intent newIntent = new Intent(getActivity(), WakeUpAlarmReceiver.class);
                // The hash joins the origin CRS, the destination CRS, the departure time and the
                // arrival time. The same service therefore always maps to the same alarm key and
                // file name.
                final String hash = NREApp.md5(serviceDetails.getOriginStation().getCRS()+serviceDetails.getDestinationStation().getCRS()+serviceDetails.getDepartureTime().toString()+serviceDetails.getArrivalTime().toString());
                // A unique data URI makes Intents for different services unequal under
                // Intent.filterEquals. Each service then gets its own PendingIntent even though
                // every request code is 0. Saving the same service again replaces the earlier
                // alarm rather than adding one.
                newIntent.setData(Uri.parse("content://uk.co.welnovel.nre/wake_up/" + hash));
                newIntent.putExtra("serviceHash", hash);


                final PendingIntent pendingIntent;
                // From Android 12 (API 31) a PendingIntent must state its mutability, so
                // FLAG_MUTABLE is passed there. Older versions take no flags.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, newIntent, 0);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, newIntent, PendingIntent.FLAG_MUTABLE);
                }
                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime.getTime(), pendingIntent);

                WakeUpAlarm wakeUpAlarm = new WakeUpAlarm();
                wakeUpAlarm.setWakeUpStation(cp.getStation());
                wakeUpAlarm.setWakeUpTime(alertTime);
                wakeUpAlarm.setServiceHash(hash);
                NREApp.getDatabase().saveWakeUpAlarm(wakeUpAlarm);

                try {
                    // The file is named by the hash, so the service can be read back under the
                    // same key stored in the alarm and the intent extra. Closing od also closes
                    // fos. The outer finally still closes fos if the ObjectOutputStream
                    // constructor throws.
                    FileOutputStream fos = getApplicationContext().openFileOutput(hash, MODE_PRIVATE);
                    try {
                        ObjectOutputStream od = new ObjectOutputStream(fos);
                        od.writeObject(serviceDetails);
                        od.close();
                    } finally {
                        fos.close();
                    }
                    Logger.v(getClass().getSimpleName(), "Service stored: " + serviceDetails.toString());
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                Toast toast = Toast.makeText(NREApp.getAppContext(), "Alarm set at " + DateUtils.getSimpleDateFormat_HH_mm().format(alertTime), Toast.LENGTH_SHORT);
                toast.show();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("buttonClicked", BUTTON_SAVE);
                // The request code is set only on save, so the caller can tell a saved alarm from
                // a back press. The buttonClicked extra makes the same distinction.
                setRequestCode(REQUEST_CODE_WAKE_UP);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    };

    public View.OnClickListener onShowAudioSettingsButtonClick = new View.OnClickListener() {
        public void onClick(View v) {
            getActivityInTab().startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
        }
    };

    /**
     * Moves an already chosen alertTime by the change in delay. For example, going from 5 to 10
     * minutes adds -5 minutes, so 08:25 becomes 08:20. While alertTime is null, only delayMins is
     * stored, and it is applied when a station is picked.
     */
    public class DelaySelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            int lastMinutes = delayMins;
            delayMins = wakeUpValues[pos];
            if (alertTime != null) {
                if (delayMins != lastMinutes) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(alertTime);
                    cal.add(Calendar.MINUTE, (lastMinutes - delayMins));
                    alertTime = cal.getTime();
                    alertTime.setTime(alertTime.getTime());
                    updateTimeInfo();
                }
            }
        }

        public void onNothingSelected(AdapterView parent) {
        }
    }
    /**
     * Sets alertTime from the chosen stop's scheduled arrival, or its departure when there is no
     * arrival. The current delay is subtracted and timestampDifference (milliseconds) is added.
     * For example, an arrival of 08:30 with a 10-minute delay and a difference of 0 gives 08:20.
     */
    private class StationSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {
            cp = callingPoints.get(pos);
            Date date;
            if (cp.getScheduledArrivalTime() != null) {
                date = cp.getScheduledArrivalTime();
            }
            else {
                date = cp.getScheduledDepartureTime();
            }
            // cp is updated even when the stop has no time. In that case alertTime keeps the value
            // from the previous selection.
            if (date != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.MINUTE, -delayMins);
                alertTime = cal.getTime();
                alertTime.setTime(alertTime.getTime()+timestampDifference);
                updateTimeInfo();
            }
        }

        public void onNothingSelected(AdapterView parent) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }

        myView = inflater.inflate(R.layout.wake_up, container, false);
        return myView;
    }
    
    @Override
    public Map<String, String> getExtraValues() {
        return new HashMap<>(); 
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        serviceDetails = (ServiceDetails) bundle.getSerializable("serviceDetails");
        timestampDifference = bundle.getLong("timestampDifference");
        Logger.d(SetWakeUpFragment.class.getName(), "diff " + timestampDifference);

        Button saveWakeUpButton = (Button) findViewById(R.id.saveWakeUpButton);
        saveWakeUpButton.setOnClickListener(onSaveButtonClick);

        wakeUpValues = getResources().getIntArray(R.array.wake_me_up_values);

        ArrayList<String> stationNames = new ArrayList<>();
        Date now = new Date();
        for (ServiceDetails.CallingPoint cp : serviceDetails.getCallingPoints()) {
            Station s = cp.getStation();
            Date date;
            if (cp.getScheduledArrivalTime() != null) {
                date = cp.getScheduledArrivalTime();
            }
            else {
                date = cp.getScheduledDepartureTime();
            }
            // Only stops with a station that the train calls at, and with a scheduled time still
            // in the future, are offered. callingPoints and stationNames stay in step, so a
            // spinner position indexes both.
            if ((s != null) && (!cp.isPass()) && (date != null) && (now.before(date))) {
                stationNames.add(s.getName());
                callingPoints.add(cp);
            }
        }
        // When every stop is filtered out, the service's last calling point is offered on its own
        // so the spinner is never empty. Its time may be in the past, which updateTimeInfo then
        // flags and save rejects.
        if (callingPoints.isEmpty()) {
            ServiceDetails.CallingPoint last = serviceDetails.getCallingPoints().get(serviceDetails.getCallingPoints().size()-1);
            stationNames.add(last.getStation().getName());
            callingPoints.add(last);
        }
        Spinner wakeUpStation = (Spinner) findViewById(R.id.wakeUpStation);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_custom, stationNames);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        wakeUpStation.setAdapter(adapter);
        wakeUpStation.setOnItemSelectedListener(new StationSelectedListener());


        Spinner wakeUpDelay = (Spinner) findViewById(R.id.wakeUpDelay);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.wake_me_up, R.layout.spinner_custom);
        adapter2.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        wakeUpDelay.setAdapter(adapter2);

        final SharedPreferences sp = NREApp.getAppContext().getSharedPreferences("NrePrefsFile",
                Activity.MODE_PRIVATE);
        // The saved delay defaults to 5 minutes. binarySearch looks it up in wakeUpValues, which
        // it expects to be in ascending order, and returns its index when present.
        int prefValue = sp.getInt("pref_wake_me_up", 5);
        int n = Arrays.binarySearch(wakeUpValues, prefValue);


        wakeUpDelay.setOnItemSelectedListener(new DelaySelectedListener());
        if (n != -1) {
            wakeUpDelay.setSelection(n);
        }

        Button showAudioSettings = (Button) findViewById(R.id.showAudioSettingsButton);
        showAudioSettings.setOnClickListener(onShowAudioSettingsButtonClick);
    }

    /**
     * Does nothing until alertTime is set. Otherwise it rewrites the label with the time as HH:mm,
     * worded as a warning when that time has already passed.
     */
    public void updateTimeInfo() {
        if (alertTime != null) {
            TextView tv = (TextView) findViewById(R.id.wakeUpChosenTime);
            SimpleDateFormat sdf = DateUtils.getSimpleDateFormat_HH_mm();
            String toPrint = sdf.format(alertTime);
            if (DateUtils.isDateInPast(alertTime)) {
                tv.setText(TextViewUtils.getSpannedFromSuppliedStringText("<font color=\"#ffffff\">Alarm time is in the past! (<b>" + toPrint + "</b>)</font>"));
            } else {
                tv.setText(TextViewUtils.getSpannedFromSuppliedStringText("You&apos;ll be woken up at <b>" + toPrint + "</b>"));
            }
        }
    }

    /**
     * Returns BUTTON_BACK without setting REQUEST_CODE_WAKE_UP, so no alarm is implied.
     */
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("buttonClicked", BUTTON_BACK);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public void onResume() {
        super.onResume();
        // Saving needs the database, so without it the fragment closes before any header or view
        // work.
        if (NREApp.getDatabase() == null) {
            Logger.e(SetWakeUpFragment.class.getSimpleName(), "Exiting application");
            finish();
            return;
        }
        setHeaderTitle(R.string.set_wake_up);

        // the mute warning is also shown when the volume can't be read
        int volume = 0;
        try {
            AudioManager manager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            Logger.v(getClass().getSimpleName(), "getStreamVolume=" + manager.getStreamVolume(AudioManager.STREAM_ALARM));
            volume = manager.getStreamVolume(AudioManager.STREAM_ALARM);
        }
        catch (Exception e) {
        }
        // This is re-checked on each resume, so coming back from the sound settings opened by the
        // audio button updates the warning.
        myView.findViewById(R.id.muteWarningView).setVisibility(volume == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getAdUnitId() {
        return "/7369/nreandroid";
    }
}
