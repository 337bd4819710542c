/*
 * Checks that the firmware upgrade screen shows the version the engine read from a connected
 * speaker next to the one the cloud's release index offers, and that it carries the update through
 * to the speaker. The steps depend on each other: discovery must register the speaker before its
 * engine model can be built, the BLE link must be up before the version request is sent, and the
 * update check needs that version before the screen is opened. After the upgrade click, the test
 * waits for the speaker to disconnect and reconnect before it reads the success message.
 */
package com.quavorio.jblconnectplus;

import static com.quavorio.jblconnectplus.EngineTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jblconnectplus.core.tasks.FirmwareVersionTask;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.ui.activities.UpgradeInfoActivity;
import com.quavorio.jblconnectplus.utils.PacketBuilder;
import com.quavorio.jblconnectplus.ui.fragments.RestartFragment;
import com.quavorio.sdk.SpeakerTests;
import com.quavorio.sdk.utils.DeviceRole;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The connect-plus upgrade screen opens for the main speaker, as the engine reads it, and updates it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeScreensTest {
    @BeforeClass
    public static void cloud() throws Exception {
        // The cloud is started once for the class, before any test, so the update check and the
        // release-notes request have a server to answer them.
        VendorCloud.start();
    }

    @After
    public void tearDown() {
        // Stopping the speakers after each test means the next test starts with only the speakers
        // it starts itself.
        SpeakerHost.stop();
    }

    @Test
    public void upgradeInfoShowsTheIndexedReleaseAndUpdatesTheSpeaker() throws Exception {
        SpeakerTests.appSdk();
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getInstance().initialize(app);
        // The spec is a product ID plus ":a2dp", which marks a speaker that plays from the phone;
        // get(0) takes the only speaker started.
        Speaker speaker = SpeakerHost.start("1f56:a2dp").get(0);
        ConnectionManager.getInstance().startDiscovery();
        // The model can only be built for a device that discovery has already registered, so this
        // polls until the scan has reported this address.
        runUntil(() -> DeviceManager.getInstance().getDevice(speaker.bleAddress) != null);
        JBLDeviceModel model = DeviceManager.getInstance().initializeDeviceEngineModelBLE(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(speaker.bleAddress), app, true, speaker.pid, "01",
                DeviceRole.NORMAL, ConnectionManager.getInstance().getScanDevicesOperation(), true, null);
        // Commands sent before the LE link is up would go nowhere, so this waits for the
        // connection.
        runUntil(model::isLEConected);
        // the version request the connecting screen sends
        BluetoothDataManager.getInstance().sendCommand(
                PacketBuilder.buildPacket(PacketBuilder.REQ_FIRMWARE_VERSION, new byte[] {0}, false), model);
        runUntil(() -> model.getmFirmwareVersion() != null);
        // the dashboards' update check: the product's release index offers 1.2.3.5
        new FirmwareVersionTask("1f56", app).execute();
        runUntil(model::isFirmwareUpdateAvailable);

        // setup() takes the activity through create, start and resume, so its views are filled in.
        // The intent carries no extras: the screen takes the speaker from the engine.
        UpgradeInfoActivity screen = Robolectric.buildActivity(UpgradeInfoActivity.class,
                new Intent(app, UpgradeInfoActivity.class)).setup().get();
        assertEquals(app.getString(R.string.current_firmware_version) + " 1.2.3.4",
                ((TextView) screen.findViewById(R.id.current_version)).getText().toString());
        assertEquals(app.getString(R.string.new_software_version) + " V1.2.3.5",
                ((TextView) screen.findViewById(R.id.new_version)).getText().toString());
        // the product has no release notes in the cloud
        TextView notes = screen.findViewById(R.id.release_note);
        // The release notes arrive asynchronously, so the text is polled until it shows the
        // empty-content string.
        runUntil(() -> app.getString(R.string.no_content_found_for_whats_new).equals(notes.getText().toString()));

        // the upgrade sends the file the index names to the speaker, which applies it and restarts
        screen.findViewById(R.id.upgrade).performClick();
        runUntil(() -> speaker.firmwareApplied);
        runUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.upgrade_info_container) instanceof RestartFragment);
        assertEquals(5, speaker.firmware[3]);
        // the speaker restarts (off the air), is connected again and tells its version: the update took
        runUntil(() -> !model.isRetDevInfosFound());
        // Each round advances the looper clock and also sleeps in real time, because idleFor alone
        // would not move the 2 s real-time delay. The loop runs at most 100 rounds, about 10 s.
        for (int i = 0; i < 100 && !model.isRetDevInfosFound(); i++) { // the scan tells of a speaker again after 2 s of real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        TextView message = screen.findViewById(R.id.upgrade_message_cp_upgrade);
        // The message is polled until it ends in the new version, then checked in full.
        runUntil(() -> message.getText().toString().endsWith(" 1.2.3.5"));
        assertEquals(app.getString(R.string.update_success) + "\n" + app.getString(R.string.current_firmware_version) + " 1.2.3.5",
                message.getText().toString());
        // Back leaves the update screens
        screen.onBackPressed();
        // After Back, the container holds no fragment once the update screens are gone.
        runUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.upgrade_info_container) == null);
    }
}
