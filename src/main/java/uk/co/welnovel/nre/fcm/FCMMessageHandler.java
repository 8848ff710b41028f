/*
 * Receives Firebase Cloud Messaging pushes and token changes. Each data payload is copied into a
 * CloudMessage under fourteen fixed keys. handleIntent saves allowed messages to the app database,
 * while onMessageReceived posts a notification for allowed ones and always sends an alert
 * broadcast. onCreate sets up the channel that sendNotification posts to on Android O and later.
 * onNewToken caches a changed token through FCMClientManager and reports the old and new tokens to
 * the alerting web service.
 */
package uk.co.welnovel.nre.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.data.CloudMessage;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.webservice.AlertingPersonalizationWebService;
import uk.co.welnovel.nre.webservice.UpdateDeviceIdRequest;
import uk.co.dravovo.google.R;

public class FCMMessageHandler extends FirebaseMessagingService {

    private static final String TAG = "FCMMessageHandler";

    /*
   ~*~*~ Lifecycle ~*~*~
    */

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before sendNotification posts to it on Android O and later.
        initNotificationChannels();
    }

    /*
    ~*~*~ Receive push message ~*~*~
     */

    @Override
    public void handleIntent(Intent intent) {
        // The superclass passes the push on to callbacks such as onMessageReceived, so an allowed
        // message is both notified there and saved below.
        super.handleIntent(intent);

        // Get extras
        Bundle extras = intent.getExtras();
        // Without extras nothing is saved.
        if (extras != null) {
            CloudMessage msg = readCloudMessage(extras);

            // The same database check gates the notification in onMessageReceived.
            if (NREApp.getDatabase().isCloudMessageAllowed(msg)) {
                NREApp.getDatabase().saveCloudMessage(msg);
            }
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // A missing payload skips the notification, but the broadcast below is still sent.
        if (data != null) {
            CloudMessage msg = readCloudMessage(data);
            if (NREApp.getDatabase().isCloudMessageAllowed(msg)) {
                sendNotification(data);
            }
        }

        // Sent for every received message, whether or not a notification was shown.
        Intent broadcastIntent = new Intent("uk.co.welnovel.nre.ALERT");
        sendBroadcast(broadcastIntent);
    }

    private void sendNotification(Map<String, String> data) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // If the user has turned off notifications for the app, nothing is posted.
        if(mNotificationManager.areNotificationsEnabled()) {
            Intent startActivityIntent = null;
            // The payload's m entry becomes the notification text; without it the notification has
            // a title only.
            String text = data.get("m");
            startActivityIntent = new Intent(this, HomeActivity.class);
            startActivityIntent.putExtra("startAlertMe", true);

            // no back stack when starting the app from the notification
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent = null;
            // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is added there; request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
            // replaces its extras.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                pendingIntent =
                        PendingIntent.getActivity(
                                this, 0,
                                startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT
                        );
            } else
                pendingIntent =
                        PendingIntent.getActivity(
                                this, 0,
                                startActivityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        );
            // Builds an android.resource URI from the package name and the numeric raw resource id
            // of alert_tone.
            Uri soundUri = Uri.parse("android.resource://uk.co.dravovo.google/raw/" + R.raw.alert_tone);

            // The channel id must match the one created in initNotificationChannels.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "fcm_default_channel")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("National Rail")
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setVibrate(NREApp.getVibratePattern())
                    .setSound(soundUri) //This sets the sound to play
                    .setContentIntent(pendingIntent);

            // The current time in milliseconds, cut to an int, is the notification id, so a new
            // push adds a notification instead of replacing the last one; two posted in the same
            // millisecond would share an id.
            mNotificationManager.notify((int) System.currentTimeMillis(), builder.build());
        }
    }

    /**
     * Copies each payload key into the message under the same key prefixed with data_, so m
     * becomes data_m; absent keys pass null to put.
     */
    private CloudMessage readCloudMessage(Map<String, String> extras) {
        CloudMessage msg = new CloudMessage();
        msg.put("data_m", extras.get("m"));
        msg.put("data_t", extras.get("t"));
        msg.put("data_jo", extras.get("jo"));
        msg.put("data_jd", extras.get("jd"));
        msg.put("data_o", extras.get("o"));
        msg.put("data_d", extras.get("d"));
        msg.put("data_ss", extras.get("ss"));
        msg.put("data_dd", extras.get("dd"));
        msg.put("data_dt", extras.get("dt"));
        msg.put("data_a", extras.get("a"));
        msg.put("data_dy", extras.get("dy"));
        msg.put("data_v", extras.get("v"));
        msg.put("data_l", extras.get("l"));
        msg.put("data_u", extras.get("u"));

        Logger.v(FCMMessageHandler.class.getSimpleName(), "onMessage(); msg=[" + msg.toString() + "]");
        return msg;
    }

    /**
     * Bundle version used by handleIntent; getString gives null for missing or non-string entries.
     */
    private CloudMessage readCloudMessage(Bundle extras) {
        CloudMessage msg = new CloudMessage();
        msg.put("data_m", extras.getString("m"));
        msg.put("data_t", extras.getString("t"));
        msg.put("data_jo", extras.getString("jo"));
        msg.put("data_jd", extras.getString("jd"));
        msg.put("data_o", extras.getString("o"));
        msg.put("data_d", extras.getString("d"));
        msg.put("data_ss", extras.getString("ss"));
        msg.put("data_dd", extras.getString("dd"));
        msg.put("data_dt", extras.getString("dt"));
        msg.put("data_a", extras.getString("a"));
        msg.put("data_dy", extras.getString("dy"));
        msg.put("data_v", extras.getString("v"));
        msg.put("data_l", extras.getString("l"));
        msg.put("data_u", extras.getString("u"));

        Logger.v(FCMMessageHandler.class.getSimpleName(), "onMessage(); msg=[" + msg.toString() + "]");
        return msg;
    }

    /*
    ~*~*~ FCM Registration ~*~*~
     */

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Returns "" when nothing is cached or the cache belongs to another app version, so after
        // an upgrade no old token is reported; the call also updates FCMClientManager's shared
        // version flag.
        String oldToken = FCMClientManager.getFcmTokenId(getApplicationContext());
        // Only a changed token is written, together with the current app version.
        if(token!=null && !token.equals(oldToken)){
            Log.d(TAG, "token: "+token);
            FCMClientManager.storeInstanceId(token,getApplicationContext());
        }
        // Runs even when the token is unchanged, in which case the old and new ids are equal.
        sendRegistrationToServer(oldToken, token);
        Log.d(TAG, "Refreshed token: " + token);
    }

    private void sendRegistrationToServer(String oldToken, String newToken){
        Log.d(TAG, "oldDeviceId: "+oldToken);
        Log.d(TAG, "newDeviceId: "+newToken);
        // An empty old token, as on first install or after an app upgrade, means nothing is sent
        // and the new token is only kept locally.
        if(!oldToken.isEmpty() && oldToken !=null) {
            // Initiate Request
            UpdateDeviceIdRequest updateDeviceIdRequest = new UpdateDeviceIdRequest(oldToken, newToken, true);
            // Looper.prepare throws if this thread already has a Looper, hence the check.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // The returned object's result is not read here.
            new AlertingPersonalizationWebService(new JniInterface()).updateDeviceId(updateDeviceIdRequest, null).execute("");

        }
    }


    private void initNotificationChannels(){
        Log.i(TAG, "******* Init Notification Chanel *******");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Shared with the builder in sendNotification.
            String channelId  = "fcm_default_channel";

            String channelName = "Channel human readable title";          //The user-visible name of the channel.

            // High importance lets notifications make sound and appear as heads-up alerts.
            int importance = NotificationManager.IMPORTANCE_HIGH;    //Set the notification importance level

            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

            // Public visibility shows the full notification on the lock screen.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // Set the Notification Visibility of the channel
            notificationManager.createNotificationChannel(mChannel);   // Create a channel with given properties.
        }
    }

}
