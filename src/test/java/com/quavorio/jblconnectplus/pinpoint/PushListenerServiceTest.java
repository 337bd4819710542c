package com.quavorio.jblconnectplus.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A campaign push goes to the app's receivers while it is in the foreground, else to a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushListenerServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void push(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, new String[]{context.getPackageName()});
        process.importance = importance;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "sender-1")
                .putExtra("pinpoint.campaign.campaign_id", "campaign-7")
                .putExtra("pinpoint.notification.title", "New firmware")
                .putExtra("pinpoint.notification.body", "Update your speaker");
        Robolectric.buildService(PushListenerService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushInForegroundReachesTheApp() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(PushListenerService.PUSH_NOTIFICATION_ACTION));
        push(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertEquals(1, received.size());
        assertEquals("sender-1", received.get(0).getStringExtra(PushListenerService.EXTRA_FROM));
        HashMap<?, ?> data = (HashMap<?, ?>) received.get(0).getSerializableExtra(PushListenerService.EXTRA_DATA);
        assertEquals("campaign-7", data.get("pinpoint.campaign.campaign_id"));
    }

    @Test
    public void pushInBackgroundPostsANotification() {
        push(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertTrue(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString().contains("Update"));
    }
}
