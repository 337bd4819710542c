/*
 * Robolectric tests of the radio screens of a tuner speaker, plus one direct test of the preset
 * adapter. Radio requests run partly off the main looper, so the helpers here mix real sleeps with
 * looper idling. dashboard() pumps both while connecting, started() drains the queue of started
 * intents, and until() polls a condition on the speaker or the screen. top() returns whichever
 * fragment the dashboard's container shows at the moment of the call, so each step sees the screen
 * after the latest navigation.
 */
package com.quavorio.jbl.portable.ui;

import static org.junit.Assert.assertEquals;
import static com.quavorio.jbl.portable.ui.LightShowTest.idleFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.ConnectingActivity;
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.tuner3.PresetStationsAdapterForRadiosPage;
import com.quavorio.jbl.portable.ui.tuner3.RadiosFragment;
import com.quavorio.jbl.portable.ui.tuner3.StationsFragment;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.SpeakerTests;
import com.quavorio.sdk.message.PresetStation;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The radio card of a tuner speaker (214c) switches the band, scans, saves a preset and picks it. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    @BeforeClass
    public static void cloud() throws Exception {
        VendorCloud.start();
    }

    @Before
    public void freshSdk() {
        SpeakerTests.appSdk();
    }

    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    @Test
    public void radioSwitchesBandScansSavesAndPicksAPreset() throws Exception {
        Speaker speaker = SpeakerHost.start("214c:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        // Puts the speaker on 4 first; the switch tap below must then move it to band 5, the value
        // under which the other test's DAB station appears.
        speaker.selectRadio(4);
        idleFor(1000);
        dashboard.findViewById(R.id.card_radio_presets).performClick();
        idleFor(1000);
        // radio holds the page the card tap opened, and the later steps keep using its views.
        View radio = top(dashboard).requireView();

        radio.findViewById(R.id.iv_radio_switch).performClick();
        until(() -> speaker.band == 5);

        radio.findViewById(R.id.tv_scan).performClick();
        // Waits until the speaker has recorded a scan of band 5 and the container has switched to
        // the stations list.
        until(() -> speaker.scanned.contains(5) && top(dashboard) instanceof StationsFragment);
        idleFor(1000);
        RecyclerView found = top(dashboard).requireView().findViewById(R.id.station_recycle_view);
        // Row 1 of the found stations must tune "DAB Two" on band 5.
        found.findViewHolderForAdapterPosition(1).itemView.performClick();
        until(() -> "DAB Two".equals(speaker.tuned.get(5).name));

        radio.findViewById(R.id.iv_favorite).performClick();
        idleFor(1000);
        // The save dialog is the first child fragment of the screen now on top, and its positive
        // button stores the tuned station.
        DialogFragment save = (DialogFragment) top(dashboard).getChildFragmentManager().getFragments().get(0);
        save.requireView().findViewById(R.id.btn_positive).performClick();
        // A preset number of 1 on the tuned station shows that the save reached the speaker.
        until(() -> speaker.tuned.get(5).preset == 1);

        radio.findViewById(R.id.iv_previous).performClick();
        // Moves off the saved station so that the preset tap below has something to change.
        until(() -> "DAB One".equals(speaker.tuned.get(5).name));
        RecyclerView presets = radio.findViewById(R.id.preset_stations_recycler_view);
        presets.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping preset row 0 brings back "DAB Two", so the first preset row holds the station
        // just saved.
        until(() -> "DAB Two".equals(speaker.tuned.get(5).name));
    }

    @Test
    public void dabPickedOnTheSpeakerShowsItsStationAndOpensTheRadioPage() throws Exception {
        Speaker speaker = SpeakerHost.start("214c:a2dp").get(0);
        NewDashboardActivity dashboard = dashboard();
        speaker.selectRadio(5);
        // The dashboard's frequency field must show the DAB station's name.
        until(() -> "DAB One".equals(((TextView) dashboard.findViewById(R.id.tv_frequency)).getText().toString()));
        dashboard.findViewById(R.id.card_radio_presets).performClick();
        idleFor(1000);
        assertEquals(RadiosFragment.class, top(dashboard).getClass());
    }

    @Test
    public void presetRowsShowOnlyTheSelectedRowSelected() {
        PresetStationsAdapterForRadiosPage adapter = new PresetStationsAdapterForRadiosPage(RuntimeEnvironment.getApplication(),
                Arrays.asList(new PresetStation(), new PresetStation()), -1);
        // Marks index 1 of the two empty presets as selected.
        adapter.setSelectedPosition(1);
        // One holder of view type 1 is bound at 0 and then at 1, which shows that selection
        // follows the bound position, not the holder.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
        adapter.bindViewHolder(row, 0);
        assertEquals(false, row.itemView.isSelected());
        adapter.bindViewHolder(row, 1);
        assertEquals(true, row.itemView.isSelected());
    }

    /** Home's scan finds the speaker; ConnectingActivity connects it and its dashboard opens. */
    private static NewDashboardActivity dashboard() throws InterruptedException {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        idleFor(10000);
        ConnectingActivity.startConnectingActivity(RuntimeEnvironment.getApplication(),
                new Intent(RuntimeEnvironment.getApplication(), ConnectingActivity.class),
                DeviceMgr.INSTANCE.getScanManager().getDeviceList().iterator().next());
        Robolectric.buildActivity(ConnectingActivity.class, started(ConnectingActivity.class)).setup();
        // 40 rounds of 25 ms sleep and 500 ms idle give about one second of wall time and twenty
        // seconds of looper time, the same looper wait as LightShowTest's connect step.
        for (int i = 0; i < 40; i++) { // the radio requests go out from an IO thread
            Thread.sleep(25);
            idleFor(500);
        }
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class, started(NewDashboardActivity.class)).setup().get();
        idleFor(3000);
        return dashboard;
    }

    /** The last started screen of the type. */
    private static Intent started(Class<?> type) {
        Intent found = null;
        // Drains every queued started intent and keeps the last one whose component matches type;
        // other intents queued meanwhile are discarded.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found = i;
        }
        // Fails, naming the expected class, when no matching intent was queued, instead of
        // returning null.
        assertEquals(type.getName(), found == null ? null : found.getComponent().getClassName());
        return found;
    }

    private static Fragment top(NewDashboardActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Lets the app and the speaker run until the condition holds (the screens use IO threads too). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 100 checks, each after 50 ms of real time and 200 ms of looper time: up to about
        // five seconds of wall time and twenty of looper time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idleFor(200);
        }
        // Checks once more after the loop, so the test fails if the limit ran out; the extra 500
        // ms idle lets the screens catch up with the change.
        assertEquals(true, condition.getAsBoolean());
        idleFor(500);
    }
}
