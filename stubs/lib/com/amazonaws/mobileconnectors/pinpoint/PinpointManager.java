// Stands in for AWS Pinpoint's PinpointManager (com.amazonaws:aws-android-sdk-pinpoint). The served
// AAR needs the project's Pinpoint app id and Cognito credentials, which the repository does not
// hold, and reaches AWS for every call. This one keeps only the notification client.
package com.amazonaws.mobileconnectors.pinpoint;

import android.content.Context;

import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;

public class PinpointManager {
    private final NotificationClient notificationClient;

    public PinpointManager(Context context) {
        notificationClient = new NotificationClient(context);
    }

    public NotificationClient getNotificationClient() {
        return notificationClient;
    }
}
