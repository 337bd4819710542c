/*
 * Robolectric tests of the connect-plus engine against speakers run by SpeakerHost, plus two
 * static helpers the screen tests share. start resets the SDK's DeviceMgr, the EventBus and the
 * DeviceManager singleton for the new application, and must come before any engine or activity
 * use. runUntil polls a condition while advancing the main looper. One test discovers a speaker
 * and builds its model; the other counts device-info events to check that the info exchange
 * happens once.
 */
package com.quavorio.jblconnectplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.app.Application;
import android.os.Looper;

import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.HarmanDevice;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.setting.AppConfig;
import com.quavorio.sdk.setting.ProductConfig;
import com.quavorio.sdk.utils.JsonUtil;
import com.quavorio.sdk.utils.DeviceRole;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** The connect-plus engine finds a stand-in speaker and reads it over the SDK transport. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineTest {
    /** Brings the stand-in speakers up and the SDK and the connect-plus engine on top. */
    public static Application start(String speakers) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the speakers described by the spec string; SpeakerHost.speakers() then returns
        // them, the first at index 0.
        SpeakerHost.start(speakers);
        ((AtomicBoolean) ReflectionHelpers.getStaticField(DeviceMgr.class, "initialized")).set(false);
        // Reads product_list_config.json from the assets as UTF-8 and passes the parsed
        // ProductConfig to init. Try-with-resources closes the reader even if parsing throws.
        try (InputStreamReader in = new InputStreamReader(app.getAssets().open("product_list_config.json"), StandardCharsets.UTF_8)) {
            DeviceMgr.INSTANCE.init(app, JsonUtil.getJson().fromJson(in, ProductConfig.class));
        }
        DeviceMgr.INSTANCE.setAppConfig(new AppConfig());
        // The EventBus is bound to the new application as well.
        EventBus.getInstance().initialize(app);
        // each test has a new application: the engine's process-wide state starts afresh
        ((AtomicBoolean) ReflectionHelpers.getStaticField(JBLDeviceModel.class, "broadcastRegister")).set(false);
        DeviceManager devices = DeviceManager.getInstance();
        // Clears the device map, the private seen map, the main device and the BLE service
        // reference, so nothing found by an earlier test carries into this one.
        devices.getDevices().clear();
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(devices, "seen")).clear();
        devices.setMainDevice(null);
        ReflectionHelpers.setField(devices, "bluetoothLeService", null);
        return app;
    }

    /**
     * Polls up to 600 rounds; each round advances the main looper by 10 ms and sleeps 2 ms of real
     * time so work on other threads can progress. That caps the wait at 6 s of looper time and
     * about 1.2 s of sleep.
     */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        // The condition is checked once more after the loop, so one that turns true on the last
        // round still passes; otherwise the test fails with this message.
        assertTrue("condition not reached", condition.call());
    }

    @After
    public void tearDown() {
        SpeakerHost.stop();
    }

    @Test
    public void discoveryListsTheSpeakerAndItsModelReadsIt() throws Exception {
        Application app = start("1f56");
        Speaker speaker = SpeakerHost.speakers().get(0);
        // Set before discovery so the model read later reports 55.
        speaker.battery = 55;
        ConnectionManager.getInstance().startDiscovery();
        // Discovery is asynchronous: the wait ends once DeviceManager holds a device under the
        // speaker's BLE address.
        runUntil(() -> DeviceManager.getInstance().getDevice(speaker.bleAddress) != null);
        HarmanDevice seen = DeviceManager.getInstance().getDevice(speaker.bleAddress);
        assertEquals(0x1f56, seen.PID);
        assertTrue(seen.isOnline());

        // Builds the engine model by hand from the adapter's remote device and the scan operation,
        // instead of going through a screen.
        JBLDeviceModel model = DeviceManager.getInstance().initializeDeviceEngineModelBLE(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(speaker.bleAddress), app, true, speaker.pid, "01",
                DeviceRole.NORMAL, ConnectionManager.getInstance().getScanDevicesOperation(), true, null);
        // The method reference serves as the Callable; the battery and name checks below run only
        // once device info has been found.
        runUntil(model::isRetDevInfosFound);
        assertEquals(55, model.getBatteryPercent());
        assertEquals(speaker.name, model.getDeviceName());
        assertNotNull(DeviceManager.getInstance().getDevices().get(speaker.bleAddress));
    }

    @Test
    public void theAcknowledgedDeviceInfoIsOneExchange() throws Exception {
        Application app = start("1f27");
        // Counts only REQ_DEV_INFO_RECEIVED events; the listener ignores every other type.
        AtomicInteger received = new AtomicInteger();
        EventBus.getInstance().register(new DeviceEventListener() {
            // registerListener is left empty because only onDeviceEvent matters here.
            @Override public void registerListener(DeviceEventListener listener) {}
            @Override public void onDeviceEvent(DeviceEvent event) {
                if (event.getType() == ConnectionState.REQ_DEV_INFO_RECEIVED) received.incrementAndGet();
            }
        });
        JBLDeviceModel model = DashboardCardsTest.connectMain(SpeakerHost.speakers().get(0), app);
        // the app acknowledges the device info; the speaker's answer to that asks for nothing more
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(model.isRetDevInfosFound());
        // Exactly one: a second event would mean the acknowledgement set off another info
        // exchange.
        assertEquals(1, received.get());
    }
}
