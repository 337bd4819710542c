/*
 * Opens the PartyBoost screens the way the VM dashboard does and checks that their controls change
 * the two SpeakerHost speakers. openFromDashboard starts the engine, connects the first speaker
 * and waits until DeviceManager lists both. It then clicks the dashboard's party card and builds
 * whichever activity that click started, after asserting its class, so the spec string decides
 * between VMPartyboostActivity and the older-firmware screen. The tests join the second speaker,
 * switch between party and stereo and swap channels. Each step waits with runUntil on the
 * speakers' role and channel fields and on the names the screen shows.
 */
package com.quavorio.jblconnectplus;

import static com.quavorio.jblconnectplus.EngineTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.nearby.NearbyController;
import com.quavorio.jblconnectplus.ui.activities.VMNewDashboardActivity;
import com.quavorio.jblconnectplus.ui.activities.VMPartyboostActivity;
import com.quavorio.jblconnectplus.ui.old.firmware.PartyBoostDashboardOldFirmWareActivity;
import com.quavorio.sdk.utils.DeviceRole;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** The PartyBoost screens the VM dashboard's party card opens, with two stand-in speakers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PartyBoostScreensTest {
    @After
    public void tearDown() {
        // Stops the speaker host after each test; every test starts its own through
        // openFromDashboard.
        SpeakerHost.stop();
    }

    /** The first stand-in connected as the main speaker, the second seen; the screen the dashboard's party card starts. */
    private static <T extends Activity> ActivityController<T> openFromDashboard(String spec, Class<T> screen) throws Exception {
        Application app = EngineTest.start(spec);
        List<Speaker> speakers = SpeakerHost.speakers();
        // Gives the second speaker a fixed name that the nearby row and the slave and
        // right-channel name fields are later compared with.
        speakers.get(1).name = "Patio speaker";
        DashboardVariantsTest.connect(app);
        // Waits until both speakers are in the device list, so the screen opened next can offer
        // the second one.
        runUntil(() -> DeviceManager.getInstance().getDeviceList().size() == 2);
        VMNewDashboardActivity dashboard = Robolectric.buildActivity(VMNewDashboardActivity.class,
                new Intent(app, VMNewDashboardActivity.class)).setup().get();
        dashboard.findViewById(R.id.open_partyboost_iv).performClick();
        // Takes the intent the party card started, consuming it; the next line rejects any screen
        // other than the one the caller asked for.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Builds the screen from that same intent, so any extras the dashboard put on it reach it.
        // Returning the controller lets a test pause and stop the screen.
        return Robolectric.buildActivity(screen, started).setup();
    }

    /**
     * Reads the text of a TextView under root; the id must belong to a TextView there, or the cast
     * or the call fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theNearbySpeakerJoinsThePartyAndThePairPlaysStereo() throws Exception {
        VMPartyboostActivity party = openFromDashboard("1f56:a2dp,1f56", VMPartyboostActivity.class).get();
        List<Speaker> speakers = SpeakerHost.speakers();
        // Opening the party screen alone moves the main speaker to role 2; no test code sets it.
        runUntil(() -> speakers.get(0).role == 2);
        RecyclerView nearby = party.findViewById(R.id.add_near_by_speakers_recycler_view);
        runUntil(() -> nearby.findViewHolderForAdapterPosition(0) != null);
        // Row 0 of the nearby list shows the renamed second speaker, not the connected main one.
        assertEquals(speakers.get(1).name, text(nearby.findViewHolderForAdapterPosition(0).itemView, R.id.device_name));

        nearby.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the row joins that speaker; once joined it leaves the nearby list, which is then
        // empty.
        runUntil(() -> speakers.get(1).role == 2 && nearby.getAdapter().getItemCount() == 0);
        View page = party.findViewById(R.id.party_boost_layout);
        runUntil(() -> speakers.get(1).name.equals(text(page, R.id.slave_device_name_tv)));
        assertEquals(speakers.get(0).name, text(page, R.id.master_device_name_tv));

        party.findViewById(R.id.tab_stereo_mode_tv).performClick();
        // In stereo the main speaker takes channel 1 and the joined one channel 2; the right-hand
        // name field shows the joined one.
        runUntil(() -> speakers.get(0).channel == 1 && speakers.get(1).channel == 2);
        View stereo = party.findViewById(R.id.party_boost_stereo_layout);
        runUntil(() -> speakers.get(1).name.equals(text(stereo, R.id.device_name_r_tv)));

        stereo.findViewById(R.id.iv_swap_channel).performClick();
        // The swap button exchanges the two channels; going back to the party tab sets both to 0.
        runUntil(() -> speakers.get(0).channel == 2 && speakers.get(1).channel == 1);
        party.findViewById(R.id.tab_party_mode_tv).performClick();
        runUntil(() -> speakers.get(0).channel == 0 && speakers.get(1).channel == 0);
    }

    @Test
    public void leavingWithinASecondOfTheFirstStereoSwitchDoesNotCrash() throws Exception {
        // Keeps the controller so the screen can be paused and stopped straight after the stereo
        // tap.
        ActivityController<VMPartyboostActivity> screen = openFromDashboard("1f56:a2dp,1f56", VMPartyboostActivity.class);
        VMPartyboostActivity party = screen.get();
        List<Speaker> speakers = SpeakerHost.speakers();
        RecyclerView nearby = party.findViewById(R.id.add_near_by_speakers_recycler_view);
        runUntil(() -> nearby.findViewHolderForAdapterPosition(0) != null);
        nearby.findViewHolderForAdapterPosition(0).itemView.performClick();
        View page = party.findViewById(R.id.party_boost_layout);
        runUntil(() -> speakers.get(1).name.equals(text(page, R.id.slave_device_name_tv)));

        party.findViewById(R.id.tab_stereo_mode_tv).performClick();
        // Leaves the screen before the stereo switch has finished. Idling the main looper for a
        // second then runs whatever was posted in that time, and the test passes if none of it
        // throws.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theOlderFirmwareScreenShowsTheSpeakerAndSwitchesPartyAndStereo() throws Exception {
        // The spec here makes the party card open PartyBoostDashboardOldFirmWareActivity, as
        // openFromDashboard asserts.
        PartyBoostDashboardOldFirmWareActivity party = openFromDashboard("1f56:a2dp:oldfw,1f56:oldfw",
                PartyBoostDashboardOldFirmWareActivity.class).get();
        List<Speaker> speakers = SpeakerHost.speakers();
        View partyDevices = party.findViewById(R.id.party_devices);
        // The master name is read at once, with no wait, so it must already be filled in when
        // setup returns.
        assertEquals(speakers.get(0).name, text(partyDevices, R.id.master_device_name_tv));

        party.findViewById(R.id.party_imageView).performClick();
        // The party button must set role 2 on the speaker and a role other than NORMAL on the
        // engine's main device.
        runUntil(() -> speakers.get(0).role == 2 && DeviceManager.getInstance().getMainDevice().getRole() != DeviceRole.NORMAL);
        // the second speaker joins (its own button on this firmware; the engine connects it as the nearby list does)
        new NearbyController(null).connect(new NearbyController(null).getNearbyDevices().get(0));
        runUntil(() -> speakers.get(1).name.equals(text(partyDevices, R.id.slave_device_name_tv)));

        party.findViewById(R.id.stereo_imageView).performClick();
        runUntil(() -> speakers.get(0).channel == 1 && speakers.get(1).channel == 2);
        View stereoDevices = party.findViewById(R.id.stereo_devices);
        // Stereo shows the stereo_devices panel and hides party_devices; the party button below
        // shows party_devices again and resets both channels to 0.
        runUntil(() -> stereoDevices.getVisibility() == View.VISIBLE && partyDevices.getVisibility() == View.GONE);
        assertEquals(speakers.get(1).name, text(stereoDevices, R.id.device_name_r_tv));

        party.findViewById(R.id.party_imageView).performClick();
        runUntil(() -> speakers.get(0).channel == 0 && speakers.get(1).channel == 0 && partyDevices.getVisibility() == View.VISIBLE);
    }
}
