/*
 * Posts a dismissable notification, creating the channel first because Android 8 and later drop
 * notifications that have no channel.
 */
package com.calviria.abchamp.app.action.util;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calviria.abchamp.app.R;

/**
 * Shows a message as a system notification on the app's one channel.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "general";

    public static void sendNotification(String title, String message, Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Runs on every send; creating a channel whose id already exists leaves the user's
        // settings for that channel in place.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName("Notifications").build());
        // Using the current milliseconds as the id keeps each notification from replacing the one
        // before it; auto cancel removes it once it is tapped.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .build());
    }
}
