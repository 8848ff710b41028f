/*
 * Receives GCM push messages and turns their short payload keys into a CloudMessage. When the
 * database allows the message, it saves it, posts a notification and broadcasts an alert refresh.
 * readCloudMessage copies each payload key "x" into the message as "data_x". The notification text
 * is the "m" value, and tapping it opens HomeActivity with startMyAlerts set.
 */
package uk.co.welnovel.nre.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.data.CloudMessage;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class GcmMessageHandler extends GcmListenerService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("message");
		Log.d("GcmMessageHandler", "From: " + from);
		Log.d("GcmMessageHandler", "Message: " + message);

		if (data != null) {
			CloudMessage msg = readCloudMessage(data);
			// Messages the database rejects are dropped with no notification and no broadcast.
			if(NREApp.getDatabase().isCloudMessageAllowed(msg)) {
				NREApp.getDatabase().saveCloudMessage(msg);
				sendNotification(data);				
				// Broadcast so that listening screens can reload their alerts.
				Intent refreshAlertIntent = new Intent("uk.co.welnovel.nre.ALERT");
				sendBroadcast(refreshAlertIntent);
			}
		}
	}

	private void sendNotification(Bundle data){

		int notificationIconInt = R.drawable.ic_launcher;
		long notificationTime = java.lang.System.currentTimeMillis();
		String tickerText = "National Rail Alert";
		String contentTitle = "National Rail";
		String contentText = data.getString("m");

		Intent notificationIntent = new Intent(this, HomeActivity.class);
		notificationIntent.putExtra("startMyAlerts", true);
		// SINGLE_TOP reuses a HomeActivity already at the top instead of stacking another;
		// FLAG_UPDATE_CURRENT below replaces the extras of any existing matching pending intent.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

		android.app.Notification notification= new
				android.app.Notification.Builder(this)
				.setSmallIcon(notificationIconInt)
				.setTicker(tickerText)
				.setWhen(notificationTime)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(pendingIntent)
				.getNotification();

		notification.vibrate = NREApp.vibratePattern;
		notification.sound = Uri.parse("android.resource://uk.co.dravovo.google/raw/2131099656");
		// Auto-cancel removes the notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes each new alert replace the previous notification.
		notificationManager.notify(0, notification);
	}

	private CloudMessage readCloudMessage(Bundle extras) {

		// Keys missing from the payload are stored as the null that getString returns.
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

		Logger.v(this.getClass().getSimpleName(), "onMessage(); msg=[" + msg.toString() + "]");

		return msg;
	}
}
