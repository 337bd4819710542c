package com.quavorio.jbl.portable.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.device.HmDevice;

import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.ConnectingActivity;
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A speaker tapped on Home goes through ConnectingActivity to its dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @BeforeClass
    public static void cloud() throws Exception {
        VendorCloud.start();
    }

    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    @Test
    public void tappedSpeakerConnectsAndOpensItsDashboard() {
        SpeakerHost.start("204f:a2dp");
        assertEquals(NewDashboardActivity.class.getName(), connect(tap()).getComponent().getClassName());
    }

    /** Lets Home's scan find the speaker and returns the intent Home sends for it. */
    private static Intent tap() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        idleFor(10000);
        HmDevice device = DeviceMgr.INSTANCE.getScanManager().getDeviceList().iterator().next();
        ConnectingActivity.startConnectingActivity(RuntimeEnvironment.getApplication(),
                new Intent(RuntimeEnvironment.getApplication(), ConnectingActivity.class), device);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs ConnectingActivity with the intent and returns the intent of the screen it routes to. */
    private static Intent connect(Intent intent) {
        open(ConnectingActivity.class, intent);
        idleFor(20000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleFor(2000);
        return activity;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
