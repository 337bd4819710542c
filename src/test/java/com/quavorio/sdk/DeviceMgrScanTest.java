/*
 * Exercises DeviceMgr's system-state observers and its ScanManager. The first test switches
 * Bluetooth and location and expects a DeviceMgrObserver callback for each change. The second
 * starts two advertising speakers and checks the scan fields read from each. It then stops one
 * from advertising and expects only that one to be reported offline and dropped from the list.
 */
package com.quavorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.setting.AppConfig;
import com.quavorio.sdk.utils.JsonUtil;
import com.quavorio.sdk.utils.DeviceRole;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Bluetooth and location state reach the observers; the scan lists the stand-in speakers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceMgrScanTest {

  @After
  public void tearDown() {
    SpeakerTests.stop();
  }

  @Test
  public void bluetoothAndLocationOnOffReachTheObserver() throws Exception {
    // An empty spec starts the host with no speakers; only DeviceMgr's reaction to system
    // broadcasts is under test here.
    SpeakerHost.start("");
    Application app = SpeakerTests.init();
    List<String> seen = new ArrayList<>();
    DeviceMgr.INSTANCE.registerObserver(new DeviceMgrObserver() {
      @Override public void onA2DPConnected(String address, boolean isConnected) {}
      @Override public void onBtEnabled(boolean isEnable) { seen.add("bt " + isEnable); }
      @Override public void onNetworkEnabled(boolean isEnable) {}
      @Override public void onLocationEnabled(boolean isEnable) { seen.add("location " + isEnable); }
    });
    BluetoothAdapter.getDefaultAdapter().disable();
    // Each adapter change is followed by an explicit state-change broadcast carrying the new
    // state, which is what the observer is expected to react to.
    app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
    BluetoothAdapter.getDefaultAdapter().enable();
    app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    // With both the GPS and network providers off, location counts as disabled, as
    // isLocationEnabled confirms below.
    app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    SpeakerTests.run(10);
    // containsAll lets repeated or extra callbacks pass, and the recorded list is the failure
    // message.
    assertTrue(seen.toString(), seen.containsAll(List.of("bt false", "bt true", "location false")));
    assertFalse(DeviceMgr.INSTANCE.isLocationEnabled(app));
    assertTrue(DeviceMgr.INSTANCE.isBluetoothEnabled());
  }

  @Test
  public void scanFindsSpeakersAndLosesTheOneThatStopsAdvertising() throws Exception {
    List<Speaker> speakers = SpeakerHost.start(SpeakerTests.P4 + "," + SpeakerTests.CLASSIC);
    // Roles and battery are set before init so the first advertisements carry them. Role 2 is read
    // as MASTER, role 1 as SLAVE, and battery 100 on the classic speaker as battery status "111".
    speakers.get(0).role = 2;
    speakers.get(1).battery = 100;
    speakers.get(1).role = 1;
    SpeakerTests.init();
    List<HmDevice> offline = new ArrayList<>();
    ScanManager scan = DeviceMgr.INSTANCE.getScanManager();
    // An empty filter list is passed, and both speakers are expected to be listed after run(1000).
    scan.addScanListener(Collections.emptyList(), new ScanManager.ScanListener() {
      @Override public void onScanResult(HmDevice device) {}
      @Override public void onDeviceOffline(HmDevice device) { offline.add(device); }
      @Override public void onScanFailed(int errorCode, String message) {}
    }, null);
    SpeakerTests.run(1000);
    assertEquals(2, scan.getDeviceList().size());
    HmDevice p4 = SpeakerTests.listed(SpeakerTests.P4);
    assertEquals(speakers.get(0).name, p4.getDeviceName());
    assertEquals(80, p4.getBatteryInfo().getMasterLevel());
    assertEquals(DeviceRole.MASTER, p4.getRole());
    HmDevice classic = SpeakerTests.listed(SpeakerTests.CLASSIC);
    assertEquals(speakers.get(1).name, classic.getDeviceName());
    assertEquals("111", classic.getBatteryStatus());
    assertEquals(DeviceRole.SLAVE, classic.getRole());

    SpeakerHost.advertise(speakers.get(1), false);
    // lastTouchTime is wall-clock time: a speaker is offline after deviceDuration without advertising
    DeviceMgr.INSTANCE.setAppConfig(JsonUtil.getJson().fromJson("{\"deviceDuration\": 300}", AppConfig.class));
    // Thread.sleep is what moves wall-clock time here: eight rounds add at least 800 ms, and each
    // run(300) lets the scan handle whatever it has by then.
    for (int i = 0; i < 8; i++) {
      Thread.sleep(100);
      SpeakerTests.run(300);
    }
    // Only the classic speaker, which stopped advertising, may go offline; the protocol-4 one
    // keeps advertising and must stay the only listed device.
    assertEquals(List.of(classic), offline);
    assertEquals(List.of(p4), new ArrayList<>(scan.getDeviceList()));
  }
}
