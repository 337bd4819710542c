/*
 * Delivers a campaign push to PushListenerService in the way the messaging platform does, with the
 * process importance set beforehand. The service then either opens a dialog over the activity in
 * front or posts a notification. The importance is set on the shadow ActivityManager before the
 * intent is delivered, so the service sees it when it handles the message.
 */
package com.quavorio.jblconnectplus.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.quavorio.jbl.portable.ui.activities.InfoActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A campaign push shows on the screen in front while the app is in the foreground, else as a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushListenerServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pushSwitchedOn() {
        // as the developer settings switch it: the next message sets Pinpoint up for this app
        Pinpoint.disable();
        // Disabling before enabling puts Pinpoint into the switched-on state whatever state an
        // earlier test left it in.
        Pinpoint.enable();
    }

    /**
     * Lists a single running process for the app's package with the given importance, then sends
     * the message and runs what the service posted to the main looper.
     */
    private void push(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, new String[]{context.getPackageName()});
        process.importance = importance;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        // The message data travels as string extras: "from" holds the sender and the pinpoint.*
        // keys hold the campaign and the notification text.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "sender-1")
                .putExtra("pinpoint.campaign.campaign_id", "campaign-7")
                .putExtra("pinpoint.notification.title", "New firmware")
                .putExtra("pinpoint.notification.body", "Update your speaker");
        // The service is created and then given one start command, as the system does; idle() then
        // runs the dialog or notification work posted to the main thread.
        Robolectric.buildService(PushListenerService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushInForegroundShowsOnTheScreenInFront() {
        // A resumed activity must exist, because the foreground dialog needs a screen to show on.
        Robolectric.buildActivity(InfoActivity.class).setup();
        push(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message holds the push data as key=value text, which is why the campaign ID
        // is matched that way.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("pinpoint.campaign.campaign_id=campaign-7"));
    }

    @Test
    public void pushInBackgroundPostsANotification() {
        // No activity is built here, and the cached importance sends the service down the
        // notification path.
        push(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The content text holds the body "Update your speaker".
        assertTrue(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString().contains("Update"));
    }
}
