/*
 * Receives Firebase Cloud Messaging callbacks and turns a message's notification payload into a
 * system notification that opens MenuActivity. onMessageReceived logs through handleNow and passes
 * the payload to sendNotification only when a notification part is present, so data-only messages
 * show nothing. onNewToken logs each refreshed token through both Log and Timber.
 */
package com.ralderio.fieldsense.repository.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.activities.MenuActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The data payload is only inspected; it is not processed further.
        remoteMessage.data.isEmpty()
        handleNow()

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            sendNotification(it)
        }
    }


    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        sendRegistrationToServer(token)
    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    /**
     * Logs the new FCM registration token.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String) {
        Timber.d("sendRegistrationTokenToServer($token)")
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM notification received.
     */
    private fun sendNotification(remoteMessage: RemoteMessage.Notification) {
        val intent = Intent(this, MenuActivity::class.java)
        // CLEAR_TOP makes an existing MenuActivity in the task come forward, with the activities
        // above it finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        val pendingIntent = PendingIntent.getActivity(
                this,
                0 /* Request code */,
                intent,
                PendingIntent.FLAG_ONE_SHOT
        )
        // Messages that name no channel fall back to a fixed id, which is also the id of the
        // channel created below.
        val channelId = remoteMessage.channelId ?: "default_channel_id"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val largeIcon = BitmapFactory.decodeResource(this.resources,
                R.drawable.logo_full)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(largeIcon)
                .setContentTitle(remoteMessage.title)
                .setContentText(remoteMessage.body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps the existing channel, so doing this
            // for every message creates no duplicates.
            val channel = NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // With the fixed id 0, each new notification replaces the one still shown, so at most one
        // from this service is visible.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    companion object {

        private const val TAG = "MyFirebaseMsgService"
    }
}
