/*
 * Handles the wake-up alarm broadcast: it wakes the device, lifts the keyguard and deletes the
 * matching alarm record. It then reads saved service details from an app-private file named by the
 * serviceHash extra and starts HomeActivity with those details and a wakeUp flag. The wake lock
 * and keyguard are released here only when the file cannot be read; on success this class leaves
 * them held.
 */
package uk.co.welnovel.nre.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.data.ServiceDetails;
import uk.co.welnovel.nre.data.WakeUpAlarm;

public class WakeUpAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NREApp.getWakeLock().acquire();
        NREApp.getKeyguardLock().disableKeyguard();
        
        WakeUpAlarm alarm = new WakeUpAlarm();

        // The hash serves both as the alarm record's key and as the name of the file read below.
        String serviceHash = intent.getExtras().getString("serviceHash");
        alarm.setServiceHash(serviceHash);
        
        // The record is deleted before the file is read, so it is gone even if reading fails.
        NREApp.getDatabase().deleteWakeUpAlarm(alarm);

        ServiceDetails inputServiceDetails;
        try {
            FileInputStream fis = NREApp.getAppContext().openFileInput(serviceHash);
            try {
                // The file must hold one serialised ServiceDetails; the outer finally closes the
                // file stream even if deserialisation throws.
                ObjectInputStream ois = new ObjectInputStream(fis);
                inputServiceDetails = (ServiceDetails) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            // TODO: handle this better!
            releaseWakeUp();
            // Every failure path restores the keyguard and releases the wake lock before
            // returning, so the device is not left awake with no activity launched.
            return;
        } catch (IOException e) {
            // TODO: handle this better!
            e.printStackTrace();
            releaseWakeUp();
            return;
        } catch (ClassNotFoundException e) {
            // TODO: handle this better!
            e.printStackTrace();
            releaseWakeUp();
            return;
        } catch (ClassCastException e) {
            // TODO: handle this better!
            e.printStackTrace();
            releaseWakeUp();
            return;
        }
        
        // open home activity
        Intent homeActivityIntent = new Intent(context, HomeActivity.class);
        homeActivityIntent.putExtra("inputServiceDetails", inputServiceDetails);
        homeActivityIntent.putExtra("wakeUp", true);
        homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed to start an activity from a receiver's non-activity context, and
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity at the top rather than
        // stacking a new one.
        homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        homeActivityIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        context.startActivity(homeActivityIntent);
    }

    /**
     * Undoes both steps taken at the start of onReceive, in reverse order.
     */
    private static void releaseWakeUp() {
        NREApp.getKeyguardLock().reenableKeyguard();
        NREApp.getWakeLock().release();
    }
}
