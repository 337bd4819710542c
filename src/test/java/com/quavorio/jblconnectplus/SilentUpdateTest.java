/*
 * Runs the background firmware update end to end against a SpeakerHost speaker and the VendorCloud
 * server. Discovery first finds a bonded speaker, and switching it to A2DP must start
 * BackgroundService with its address and product id. The service's foreground notification moves
 * from connected to new firmware available once the whole image has reached the speaker. The
 * notification opens SilentUpgradeInfoActivity, whose upgrade button opens
 * SilentOTAFinishActivity, which shows the result after the speaker applies the firmware and comes
 * back on A2DP.
 */
package com.quavorio.jblconnectplus;

import static com.quavorio.sdk.SpeakerTests.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jblconnectplus.bgservice.BackgroundService;
import com.quavorio.jblconnectplus.bgservice.GattConnectionManager;
import com.quavorio.jblconnectplus.bgservice.silentota.SilentOTAFinishActivity;
import com.quavorio.jblconnectplus.bgservice.silentota.SilentUpgradeInfoActivity;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.sdk.SpeakerTests;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The silent background update: the speaker connects on A2DP while the app is in the background,
 * the receiver finds it and starts the service, which fetches the newer firmware from the cloud,
 * sends it to the speaker and notifies; the silent-OTA screens then have it applied and check it.
 */
@RunWith(RobolectricTestRunner.class)
public class SilentUpdateTest {
    /**
     * The Robolectric application, fetched again by freshSdk before each test and used to inspect
     * started services and activities.
     */
    private Application app;

    @BeforeClass
    public static void cloud() throws Exception {
        // Starts the cloud once for the whole class, while the speaker host is stopped after each
        // test.
        VendorCloud.start();
    }

    @Before
    public void freshSdk() {
        // Fresh SDK state for each test, then the event bus bound to this application.
        SpeakerTests.appSdk();
        app = RuntimeEnvironment.getApplication();
        EventBus.getInstance().initialize(app);
    }

    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void connectBroadcastRunsTheSilentUpdateToTheEnd() throws Exception {
        Speaker speaker = SpeakerHost.start("2050").get(0);
        speaker.firmware = new int[] {1, 2, 3};
        // Makes the speaker's device the adapter's only bonded device; the unbonded test below
        // leaves this out and gets no service.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(speaker.bleAddress);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        // the hub has met the speaker before
        ConnectionManager.getInstance().startDiscovery();
        // Discovery runs just until the engine knows the speaker, then stops.
        runUntil(() -> DeviceManager.getInstance().getDevice(speaker.bleAddress) != null);
        ConnectionManager.getInstance().stopDiscovery();

        // the speaker starts playing from the phone: the system's A2DP broadcast reaches the receiver
        SpeakerHost.setA2dp(speaker, true);
        // Peeks first so the wait does not consume the intent; the next line takes it.
        runUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), start.getComponent().getClassName());
        assertEquals(speaker.bleAddress, start.getStringExtra("macaddress"));
        // The service gets the speaker's BLE address and the product id "2050" the host was
        // started with as extras.
        assertEquals("2050", start.getStringExtra("pid"));
        ServiceController<BackgroundService> service =
                Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1);
        Notification connected = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(speaker.name + " " + app.getString(R.string.silent_ota_connected_msg),
                connected.extras.getString(Notification.EXTRA_TITLE));

        // in the background the cloud's newer firmware goes to the speaker; then the update notification
        String updateTitle = speaker.name + " " + app.getString(R.string.silent_ota_new_firmware_avaliable);
        runUntil(() -> updateTitle.equals(shadowOf(service.get()).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TITLE)));
        // The whole image has reached the speaker, but its version stays 1.2.3 until it applies
        // the image.
        assertEquals(speaker.firmwareSize, speaker.firmwareImage.size());
        assertEquals("1.2.3", speaker.firmware[0] + "." + speaker.firmware[1] + "." + speaker.firmware[2]);

        // Sending the notification's pending intent is what starts the info screen.
        shadowOf(service.get()).getLastForegroundNotification().contentIntent.send();
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(SilentUpgradeInfoActivity.class.getName(), info.getComponent().getClassName());
        ActivityController<SilentUpgradeInfoActivity> infoScreen = Robolectric.buildActivity(SilentUpgradeInfoActivity.class, info).setup();
        // The info screen shows the current 1.2.3, the cloud's 1.2.5 and the cloud's release note
        // exactly as given.
        assertTrue(text(infoScreen.get(), R.id.current_version).endsWith("1.2.3"));
        assertTrue(text(infoScreen.get(), R.id.new_version).endsWith("1.2.5"));
        assertEquals("1Steadier Bluetooth connection and longer playtime.\n", text(infoScreen.get(), R.id.release_note));

        infoScreen.get().findViewById(R.id.upgrade).performClick();
        Intent finish = shadowOf(infoScreen.get()).getNextStartedActivity();
        assertEquals(SilentOTAFinishActivity.class.getName(), finish.getComponent().getClassName());
        // The info screen is torn down before the finish screen is built from the intent its
        // button started.
        infoScreen.pause().stop().destroy();
        ActivityController<SilentOTAFinishActivity> finishScreen = Robolectric.buildActivity(SilentOTAFinishActivity.class, finish).setup();

        // the speaker applies the firmware and restarts; it comes back on A2DP
        runUntil(() -> speaker.firmwareApplied
                && finishScreen.get().findViewById(R.id.rotate_container).getVisibility() == View.VISIBLE);
        // Gives the speaker time after applying before A2DP is turned on again; the finish screen
        // then shows its all-set layout.
        SpeakerTests.run(3000);
        SpeakerHost.setA2dp(speaker, true);
        runUntil(() -> finishScreen.get().findViewById(R.id.bg_shadowLayout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.you_all_all_set), text(finishScreen.get(), R.id.upgrade_msg));
        // The speaker now reports the cloud's version.
        assertEquals("1.2.5", speaker.firmware[0] + "." + speaker.firmware[1] + "." + speaker.firmware[2]);

        finishScreen.get().findViewById(R.id.bg_shadowLayout).performClick();
        // Tapping the result layout finishes the screen.
        assertTrue(finishScreen.get().isFinishing());
    }

    @Test
    public void aSpeakerThatIsNotBondedStartsNoService() throws Exception {
        Speaker speaker = SpeakerHost.start("2050").get(0);
        ConnectionManager.getInstance().startDiscovery();
        runUntil(() -> DeviceManager.getInstance().getDevice(speaker.bleAddress) != null);
        // Same discovery as above, but with no bonded devices set.
        ConnectionManager.getInstance().stopDiscovery();

        SpeakerHost.setA2dp(speaker, true);
        // Runs SpeakerTests for 3000 with the speaker on A2DP; no service may have been started in
        // that time.
        SpeakerTests.run(3000);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void aHeadsetConnectWhileTheScanRunsDoesNotCrash() throws Exception {
        // the speaker is not bonded: the receiver's scan finds nothing and keeps running
        aSpeakerThatIsNotBondedStartsNoService();
        // meanwhile the speaker's headset profile connects too
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        // The headset broadcast must neither start a service nor throw while the scan keeps
        // running.
        SpeakerTests.run(3000);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void anotherAddressLeavesTheConnectionToCloseLater() throws Exception {
        Speaker speaker = SpeakerHost.start("2050").get(0);
        // Uses a GattConnectionManager of its own, outside the service; its private gatt field is
        // read by reflection after connect.
        GattConnectionManager manager = new GattConnectionManager(app);
        manager.initialize();
        manager.connect(speaker.bleAddress);
        BluetoothGatt gatt = ReflectionHelpers.getField(manager, "gatt");

        // Disconnects an address that is not connected first, then the speaker's; after both calls
        // the GATT must be closed.
        manager.disconnect("00:11:22:33:44:55");
        manager.disconnect(speaker.bleAddress);
        assertTrue(shadowOf(gatt).isClosed());
    }
}
