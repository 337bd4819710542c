/*
 * Checks that the product settings card shows a connected speaker's playback and power-on times,
 * and that both app-list adapters put an app's name into their rows. The first test starts
 * VendorCloud and one speaker itself, reuses connect and idleFor from SpeakerDashboardsTest, and
 * stops the speaker host at its end. The second test uses only the adapters and a bare parent
 * view.
 */
package com.quavorio.jbl.portable.ui.activities;

import static com.quavorio.jbl.portable.ui.activities.SpeakerDashboardsTest.connect;
import static com.quavorio.jbl.portable.ui.activities.SpeakerDashboardsTest.idleFor;
import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.AppModel;
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.fragment.InstalledAppAdapter;
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.fragment.SupportedAppAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The screens of the one-touch view model (one test of it: its class has a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
public class OneTouchScreensTest {

    @Test
    public void productSettingsShowTheSpeakersPlaybackAndPowerOnTime() throws Exception {
        VendorCloud.start();
        Speaker speaker = SpeakerHost.start("2107:a2dp,2107").get(0);
        // Set before connecting so that the connection reads these values: 600 minutes must show
        // as "10 Hours" and 1200 as "20 Hours".
        speaker.playbackTime = 600; // minutes
        speaker.powerOnTime = 1200;
        NewDashboardActivity dashboard = connect(speaker, NewDashboardActivity.class);
        dashboard.findViewById(R.id.product_setting_card).performClick();
        // Gives the card 3 s of looper time to read the times from the speaker.
        idleFor(3000);
        assertEquals("10 Hours", ((TextView) dashboard.findViewById(R.id.playBackTime)).getText().toString());
        assertEquals("20 Hours", ((TextView) dashboard.findViewById(R.id.powerOnTime)).getText().toString());
        SpeakerHost.stop();
    }

    @Test
    public void appRowsShowTheAppsName() {
        AppModel app = new AppModel();
        app.setAppName("Spotify");
        // A one-item list, so position 0 is the only row either adapter can bind.
        ArrayList<AppModel> apps = new ArrayList<>(List.of(app));
        // A bare FrameLayout is enough for the adapters to inflate their rows against.
        FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication());
        InstalledAppAdapter installed = new InstalledAppAdapter(RuntimeEnvironment.getApplication(), apps);
        InstalledAppAdapter.ViewHolder row = installed.onCreateViewHolder(list, 0);
        installed.onBindViewHolder(row, 0);
        assertEquals("Spotify", row.getAppNameTV().getText().toString());
        // The same list goes to the second adapter, whose row must show the same name.
        SupportedAppAdapter supported = new SupportedAppAdapter(RuntimeEnvironment.getApplication(), apps);
        SupportedAppAdapter.ViewHolder supportedRow = supported.onCreateViewHolder(list, 0);
        supported.onBindViewHolder(supportedRow, 0);
        assertEquals("Spotify", supportedRow.getAppNameTV().getText().toString());
    }
}
