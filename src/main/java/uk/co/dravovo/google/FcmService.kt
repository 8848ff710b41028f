/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. onCreate registers a
 * high-importance notification channel before any message is handled. onMessageReceived posts a
 * notification only when the data map holds a non-empty "payload" entry, building it from the
 * "title", "body" and optional "url" entries. onNewToken keeps the stored token in step with the
 * newest one through a coroutine in the process lifecycle scope, tracked in a shared companion
 * field, and then opens LauncherActivity.
 */
package uk.co.dravovo.google

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import preferences.PreferencesRepository

class FcmService : FirebaseMessagingService() {

    private val service by lazy { PreferencesRepository(applicationContext) }

    private fun buildChannelNotification(title: String?, body: String?): NotificationCompat.Builder {
        return NotificationCompat.Builder(this@FcmService, CHANNEL_ID)
            .setSmallIcon(R.drawable.baseline_notifications_none_24)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
    }

    private fun showNotification(message: RemoteMessage) {
        // A random value in [0, Integer.MAX_VALUE) serves as both notification id and
        // PendingIntent request code, so each notification gets its own slot and its own intent
        // rather than replacing an earlier one.
        val message_id = (Math.random() * Integer.MAX_VALUE).toInt()
        val title = message.data["title"]
        val body = message.data["body"]
        val url = message.data["url"]
        val notificationBuilder = buildChannelNotification(title, body)
        // With a url, tapping opens LauncherActivity with the url as intent data; without one, the
        // notification has no tap action.
        val notification = if (url != null) {
            val intent = Intent(this@FcmService, LauncherActivity::class.java).apply {
                data = Uri.parse(url)
            }
            val pendingIntent = PendingIntent.getActivity(
                this@FcmService,
                message_id,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            notificationBuilder
                .setContentIntent(pendingIntent)
                .build()
        } else {
            notificationBuilder.build()
        }

        // Dismiss the notification once it is tapped
        notification.flags = notification.flags or 0x10

        val notificationManager =
            this@FcmService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(message_id, notification)
    }

    /**
     * Creating a channel whose id already exists does not add a second channel, so calling this on
     * every onCreate is harmless.
     */
    private fun createNotificationChannel() {
        val mChannel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "National Rail Notifications Channel"
        }
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(mChannel)
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // Pushes without data are ignored, and "payload" only gates display: its content is never
        // read.
        if (message.data.isNotEmpty()) {
            Log.d(TAG, "Received new notification data:" + message.data)
            val payload = message.data["payload"]
            if (!payload.isNullOrEmpty()) {
                showNotification(message)
            }
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // The job lives in the companion object, so it outlasts this service instance; cancelling
        // it stops an earlier collector from still running alongside the new one.
        tokenJob?.cancel()
        tokenJob = ProcessLifecycleOwner.get().lifecycleScope
            .launch {
                service
                    .preferencesFlow
                    .collectLatest {
                        // collectLatest reacts to every preferences emission; saving only on
                        // mismatch means the emission caused by the save itself matches and writes
                        // nothing further.
                        if (it.notificationToken != token) {
                            service.saveString("NOTIFICATION_TOKEN", token)
                            Log.i(TAG, "onNewToken is called. New token received.")
                        }
                    }
            }
        // A Service context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required to start
        // an activity from here.
        startActivity(
            Intent(this@FcmService, LauncherActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
    }

    companion object {
        private const val TAG           = "FcmService"
        private const val CHANNEL_ID    = "CustomNotificationsChannel"
        private const val CHANNEL_NAME  = "National Rail"
        private var tokenJob: Job? = null
    }
}
