/*
 * Builds and posts the real time journey notification, which opens HomeActivity on the live trains
 * view for an origin-destination pair. sendRTJNNotification gets a launch intent from
 * getIntentAndSetAnalyticsList, which also stores the analytics model and attaches a departure
 * Board from getBoard. It wraps that intent in a PendingIntent and posts under a notification ID
 * read from GeoFencingSharedPreferenceHelper. notifyUserWhenDebugOptionOn posts nothing and
 * returns false.
 */
package uk.co.welnovel.nre.rtjn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.apache.commons.lang3.StringUtils;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.dravovo.google.R;

/**
 * Access notification manager to let device show real time journey notification.
 */
public final class RTJNSendNotificationHelper {

    /**
     * Used by the builder and by the channel created on Android O and later; the two must match
     * for the notification to appear there.
     */
    private static final String RTJN_CHANNEL_ID = "rtjn_journey_alerts";

    private RTJNSendNotificationHelper() {

    }

    public static boolean notifyForNextJourney(String message, String fromStationCRS,
            String toStationCRS) {
        return sendRTJNNotification(message, fromStationCRS, toStationCRS);
    }

    /**
     * Every debug message passed here is discarded, and the result is always false.
     */
    public static boolean notifyUserWhenDebugOptionOn(String message) {
        return false;
    }

    protected static boolean sendRTJNNotification(String message, String fromStationCRS,
            String toStationCRS) {
        // A null or empty message posts nothing and returns false.
        if (StringUtils.isNotEmpty(message)) {
            Context context = NREApp.getAppContext();

            Intent intent = getIntentAndSetAnalyticsList(fromStationCRS, toStationCRS, context);

            // The same ID serves as the PendingIntent request code and the notify ID, so a repeat
            // with an unchanged ID replaces the visible notification and, through
            // FLAG_UPDATE_CURRENT, the pending intent's extras.
            int notificationID = GeoFencingSharedPreferenceHelper.getGeoRegionNotificationID();

            PendingIntent stackBuilderResultPendingIntent;
            // Android 12 (S) and later require an explicit mutability flag, so FLAG_MUTABLE is
            // added only there.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                stackBuilderResultPendingIntent = PendingIntent.getActivity(
                        context,
                        notificationID,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
            } else {
                stackBuilderResultPendingIntent = PendingIntent.getActivity(
                        context,
                        notificationID,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                );

            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, RTJN_CHANNEL_ID);
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setWhen(System.currentTimeMillis());

            builder.setSmallIcon(R.drawable.ic_launcher);

            builder.setTicker(context.getResources().getString(R.string.app_name));

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            builder.setStyle(bigTextStyle);
            builder.setContentText(message);
            // setDefaults replaces the earlier DEFAULT_ALL value, leaving sound and lights without
            // vibration where defaults apply.
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

            builder.setContentIntent(stackBuilderResultPendingIntent);

            builder.setContentInfo("Info");
            Notification notification = builder.build();

            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from Android O; creating one that already exists keeps the
            // user's settings for it, so this runs before every post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(RTJN_CHANNEL_ID,
                        context.getResources().getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            notificationManager.notify(notificationID, notification);
            return true;
        } else {
            return false;
        }
    }

    @SuppressWarnings ("unused")
    protected static Intent getIntentAndSetAnalyticsList(String fromStationCRS, String toStationCRS,
            Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // The analytics model is stored and the live-trains extras are added only when both codes
        // are non-empty; otherwise the intent just opens HomeActivity.
        if (StringUtils.isNoneEmpty(fromStationCRS, toStationCRS)) {
            RTJNAnalyticsHelper.setAnalyticsModelToSystemPreference(fromStationCRS, toStationCRS);
            intent.putExtra("startMyLiveTrains", true); // Used on homeactivity
            intent.putExtra("inputBoard", getBoard(fromStationCRS, toStationCRS));
        }
        return intent;
    }

    protected static Board getBoard(String fromStationCRS, String toStationCRS) {
        // Departing board at the origin with the destination as distant station, both looked up by
        // CRS in the database.
        Board inputBoard = new Board();
        inputBoard.setBoardType(Board.BoardType.DEPARTING);

        NREDatabase db = NREApp.getDatabase();

        inputBoard.setStationBoard(db.getStationFromCRS(fromStationCRS));
        inputBoard.setStationDistant(db.getStationFromCRS(toStationCRS));


        return inputBoard;
    }

}
