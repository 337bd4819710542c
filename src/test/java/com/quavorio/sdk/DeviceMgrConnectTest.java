/*
 * Checks that the device found for each speaker spec prefers the expected transport, then connects
 * over it, reads the firmware version and disconnects. The registered connection listener must
 * report exactly connecting, connected and disconnected, in that order and each with that same
 * protocol.
 */
package com.quavorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothProfile;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.utils.DeviceProtocol;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Connect and disconnect over each transport; the connection listener sees every state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceMgrConnectTest {

  @After
  public void tearDown() {
    SpeakerTests.stop();
  }

  @Test
  public void connectOverBleGatt() throws Exception {
    connectAndDisconnect(SpeakerTests.P4, DeviceProtocol.PROTOCOL_BLE);
  }

  @Test
  public void connectOverGattBrEdr() throws Exception {
    connectAndDisconnect(SpeakerTests.CLASSIC + ":a2dp", DeviceProtocol.PROTOCOL_GATT_BR_EDR);
  }

  @Test
  public void connectOverSpp() throws Exception {
    connectAndDisconnect(SpeakerTests.TWS, DeviceProtocol.PROTOCOL_SPP);
  }

  /**
   * The spec decides the transport: a protocol-4 speaker prefers BLE, a classic one with a2dp
   * prefers GATT over BR/EDR, and a TWS speaker prefers SPP, as the three tests assert.
   */
  private static void connectAndDisconnect(String spec, DeviceProtocol protocol) throws Exception {
    Speaker speaker = SpeakerHost.start(spec).get(0);
    SpeakerTests.init();
    HmDevice device = SpeakerTests.find(speaker.pid);
    assertEquals(protocol, device.getPreferredProtocol());
    List<String> states = new ArrayList<>();
    DeviceConnector connector = DeviceMgr.INSTANCE.getDeviceConnector(device);
    connector.registerConnectionListener(new DeviceConnector.ConnectionListener() {
      @Override public void onStatusChanged(HmDevice d, int status, DeviceProtocol p) { states.add(status + " " + p); }
      @Override public void onDataReceived(BaseMessage message) {}
    });
    connector.connect(device);
    SpeakerTests.runUntil(device::isConnected);
    // A null listener is passed, so the version read is checked on the HmDevice rather than
    // through a callback; it shows that data moves over the link.
    DeviceMgr.INSTANCE.getDeviceController(device).getFirmwareVer(device, null);
    SpeakerTests.runUntil(() -> "1.2.3.4".equals(device.getFirmwareVer()));
    assertTrue(speaker.attached());
    connector.disconnect(device);
    // Both sides must see the link gone: the device no longer reports connected and the speaker is
    // no longer attached.
    SpeakerTests.runUntil(() -> !device.isConnected() && !speaker.attached());
    assertEquals(List.of(BluetoothProfile.STATE_CONNECTING + " " + protocol, BluetoothProfile.STATE_CONNECTED + " " + protocol,
        BluetoothProfile.STATE_DISCONNECTED + " " + protocol), states);
  }
}
