/*
 * Receives Firebase Cloud Messaging callbacks and passes them to the Pinpoint notification client
 * held by the PinpointHelper singleton. On each incoming message, the Pinpoint manager is created
 * if it is missing, and the message is dropped if it still cannot be obtained. The sender and data
 * map go to handleCampaignPush. Only when that call reports the app is in the foreground is the
 * data rebroadcast inside the process under PUSH_NOTIFICATION_ACTION, with EXTRA_FROM and
 * EXTRA_DATA.
 */
package com.quavorio.jblconnectplus.pinpoint;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationDetails;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavorio.jblconnectplus.logging.AppLog;

import java.util.HashMap;

public class PushListenerService extends FirebaseMessagingService {

    public static final String TAG = PushListenerService.class.getSimpleName();
    public static final String PUSH_NOTIFICATION_ACTION = "push-notification";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_DATA = "data";

    /**
     * LocalBroadcastManager delivers only to receivers in this process, and the HashMap travels as
     * a Serializable extra.
     */
    private void broadcastPush(String from, HashMap<String, String> data) {
        Intent intent = new Intent(PUSH_NOTIFICATION_ACTION);
        intent.putExtra(PushListenerService.EXTRA_FROM, from);
        intent.putExtra(PushListenerService.EXTRA_DATA, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Converts the data entry with toString, so a null bundle or a bundle with no data entry
     * throws NullPointerException.
     */
    public static String getDataFromBundle(Bundle bundle) {
        return bundle.get("data").toString();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        AppLog.debug("Message: " + message.getData());
        if (PinpointHelper.getInstance().getPinpointManager() == null) {
            PinpointHelper.getInstance().init(this.getApplicationContext());
        }
        // init can still leave the manager null, so the check is repeated rather than assumed to
        // have succeeded.
        if (PinpointHelper.getInstance().getPinpointManager() == null) {
            return;
        }
        final NotificationClient.CampaignPushResult pushResult = PinpointHelper.getInstance().getPinpointManager()
                .getNotificationClient()
                .handleCampaignPush(NotificationDetails.builder()
                                .from(message.getFrom())
                                .mapData(message.getData())
                                .intentAction("com.amazonaws.intent.fcm.NOTIFICATION_OPEN")
                                .build());

        // A campaign message that arrives while the app is in the foreground is not shown as a
        // notification; it goes to the app's receivers instead.
        if (NotificationClient.CampaignPushResult.APP_IN_FOREGROUND.equals(pushResult)) {
            // getData returns a Map, so it is copied into a HashMap that can be put as a
            // Serializable extra.
            broadcastPush(message.getFrom(), new HashMap<>(message.getData()));
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        AppLog.debug("Registering push notifications token: " + s);
        // Unlike onMessageReceived, no init is attempted here, so a token that arrives before the
        // manager exists is only logged.
        if (PinpointHelper.getInstance().getPinpointManager() != null)
            PinpointHelper.getInstance().getPinpointManager().getNotificationClient().registerDeviceToken(s);
    }
}
