// Stands in for AWS Pinpoint's NotificationClient (com.amazonaws:aws-android-sdk-pinpoint; see
// PinpointManager here). As the real one does, it takes only campaign messages (data key
// "pinpoint.campaign.campaign_id"), leaves them to the app while it is in the foreground, and
// otherwise posts a notification with the message's title and body that opens the app with the
// given intent action. The device token is kept in preferences.
package com.amazonaws.mobileconnectors.pinpoint.targeting.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationClient {
    private static final String CHANNEL_ID = "PINPOINT.NOTIFICATION";
    private final Context context;

    public enum CampaignPushResult {
        NOT_HANDLED, POSTED_NOTIFICATION, APP_IN_FOREGROUND, OPTED_OUT, NOTIFICATION_OPENED, SILENT
    }

    public NotificationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public CampaignPushResult handleCampaignPush(NotificationDetails details) {
        if (details.mapData == null || !details.mapData.containsKey("pinpoint.campaign.campaign_id")) {
            return CampaignPushResult.NOT_HANDLED;
        }
        // No campaign event is recorded in this stub; the Pinpoint client records a received event
        // for both the foreground and the background case.
        if (isAppInForeground()) {
            return CampaignPushResult.APP_IN_FOREGROUND;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            open = new Intent();
        }
        open.setAction(details.intentAction);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(details.mapData.get("pinpoint.notification.title"))
                .setContentText(details.mapData.get("pinpoint.notification.body"))
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        manager.notify(details.mapData.get("pinpoint.campaign.campaign_id").hashCode(), notification);
        return CampaignPushResult.POSTED_NOTIFICATION;
    }

    public void registerDeviceToken(String token) {
        // This stub only stores the token locally, whereas the Pinpoint client also updates the
        // device's endpoint profile with it so the service can reach the device.
        context.getSharedPreferences("pinpoint_notification", Context.MODE_PRIVATE).edit().putString("device_token", token).apply();
    }

    private boolean isAppInForeground() {
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        if (activityManager.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
