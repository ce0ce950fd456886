/*
 * Shows Firebase push messages as local notifications and, while the player is in the lobby, also
 * forwards data messages to the app by broadcast.
 */
package com.calviria.abchamp.app.action.service;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calviria.abchamp.app.action.util.NotificationUtils;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.view.HomeActivity;

public class PushNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(getClass().getName(),remoteMessage.getMessageId());
        // Data messages with more than two entries are shown using their title and message keys.
        // If the lobby flag is set, the whole map is also broadcast as JSON in the
        // notification_body extra. Otherwise, a notification block with a body is shown, and
        // anything else is dropped.
        if(remoteMessage.getData().size() > 2) {
            NotificationUtils.sendNotification(
                    remoteMessage.getData().get("title"),
                    remoteMessage.getData().get("message"),
                    this
            );
            if (HomeActivity.PLAYER_IN_LOBBY){
                Intent intent=new Intent();
                intent.setAction("notification_body_intent");
                intent.putExtra("notification_body", ObjectHelper.toJsonStr(remoteMessage.getData()));
                getApplicationContext().sendBroadcast(intent);
            }
        } else if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {
            NotificationUtils.sendNotification(
                    remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody(),
                    this
            );
        }
    }

    @Override
    public void onNewToken(String mToken) {
        // The new token is only logged, not stored.
        Log.d(getClass().getName(),"New push token received");
    }
}
