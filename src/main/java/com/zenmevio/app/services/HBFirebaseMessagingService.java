/*
 * Receives Firebase Cloud Messaging pushes, logs the sender and payload, and turns the body of a
 * notification payload into a system notification that opens MainActivity when tapped.
 * onMessageReceived passes only the body text to sendNotification, which builds the tap intent,
 * makes sure the notification channel exists on Android O and later, and posts the notification
 * under a fixed id.
 */
package com.zenmevio.app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenmevio.app.R;
import com.zenmevio.app.activities.MainActivity;

/** Messaging servive class that manage recived notification, autometically call from Google Firebase framework */

public class HBFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Log tag used by every log call in this service.
     */
    private static final String TAG = "HBFirebaseMsgService";

    /**
     * Logs the sender and data payload; a notification payload's body is posted as a notification
     * through sendNotification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // The data payload is only logged; no code here acts on its contents.
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Only the body text goes on, so any title in the payload is dropped and the app name
            // is shown as the title instead.
            sendNotification(remoteMessage.getNotification().getBody());
        }

    }


    private void sendNotification(String messageBody) {
        Log.d(TAG, "custom: " + messageBody);
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, a running MainActivity is brought forward and gets the
        // intent in onNewIntent instead of a second copy being started, and activities above it
        // are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, which is updated in place rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The same channel id is used by the builder and by the channel created below, so the two
        // must match for the notification to show on O and later.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_push_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Running this on every message is harmless because creating a channel that already
            // exists does not reset it.
            notificationManager.createNotificationChannel(channel);
        }

        // A fixed id of 0 means each new message replaces the notification already shown rather
        // than adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
