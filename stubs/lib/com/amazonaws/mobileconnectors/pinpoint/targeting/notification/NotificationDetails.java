// Stands in for AWS Pinpoint's NotificationDetails (com.amazonaws:aws-android-sdk-pinpoint; see
// PinpointManager here): a push message's sender, data and the action of the intent that opens it.
package com.amazonaws.mobileconnectors.pinpoint.targeting.notification;

import java.util.Map;

public class NotificationDetails {
    String from;
    Map<String, String> mapData;
    String intentAction;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final NotificationDetails details = new NotificationDetails();

        public Builder from(String from) {
            details.from = from;
            return this;
        }

        public Builder mapData(Map<String, String> mapData) {
            details.mapData = mapData;
            return this;
        }

        public Builder intentAction(String intentAction) {
            details.intentAction = intentAction;
            return this;
        }

        public NotificationDetails build() {
            return details;
        }
    }
}
