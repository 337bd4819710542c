/*
 * Drives DeviceMgr's controllers against Speaker objects started by SpeakerHost. Each test
 * connects one device, sends requests or sets, and waits with SpeakerTests.runUntil until the
 * speaker's fields change or the Recorder has seen a reply with a given MessageID. Sets are
 * checked on the speaker side and gets on the HmDevice side. connect() must come first in every
 * test because it fills the speaker, device and control fields, and tearDown stops the host after
 * each test so the next connect starts from nothing.
 */
package com.quavorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.sdk.command.ReqAnalyticsCommand;
import com.quavorio.sdk.command.ReqRadioInfoCommand;
import com.quavorio.sdk.command.ReqSerialNumberCommand;
import com.quavorio.sdk.command.RoleCheckCommand;
import com.quavorio.sdk.command.SetRadioInfoCommand;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.control.DeviceStatusControl;
import com.quavorio.sdk.control.LightShowControl;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.message.RadioInfo;
import com.quavorio.sdk.message.SimpleEQSettings;
import com.quavorio.sdk.protocol4.cmd.PortableControl;
import com.quavorio.sdk.protocol4.cmd.imp.DeviceFeature;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.AuraCastGroupInfo;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.StatusCode;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each command goes to the stand-in speaker and is answered from its state; sets change it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceMgrCommandTest {
  /**
   * JUnit builds a new test instance for each test method, so each test gets an empty Recorder.
   */
  private final Recorder listener = new Recorder();
  private Speaker speaker;
  private HmDevice device;
  private DeviceStatusControl control;

  @After
  public void tearDown() {
    SpeakerTests.stop();
  }

  /**
   * Starts the speakers described by spec and uses the first, calling SpeakerTests.init after
   * SpeakerHost.start and then looking the HmDevice up by that speaker's pid. The controller is
   * fetched only once the device reports connected. A second call in the same test, as in the
   * advanced EQ test, overwrites all three fields.
   */
  private void connect(String spec) throws Exception {
    speaker = SpeakerHost.start(spec).get(0);
    SpeakerTests.init();
    device = SpeakerTests.find(speaker.pid);
    DeviceMgr.INSTANCE.getDeviceConnector(device).connect(device);
    SpeakerTests.runUntil(device::isConnected);
    control = DeviceMgr.INSTANCE.getDeviceController(device);
  }

  /**
   * Satisfied by any recorded message with that id, including an earlier or duplicate one, which
   * is why some tests clear the list before waiting.
   */
  private void answered(MessageID id) throws Exception {
    SpeakerTests.runUntil(() -> listener.ids().contains(id));
  }

  @Test
  public void deviceInfoBatteryAndFirmware() throws Exception {
    connect(SpeakerTests.CLASSIC);
    speaker.battery = 55;
    control.getDeviceInfo(device, listener);
    answered(MessageID.DEVICE_INFO);
    assertEquals(speaker.name, device.getDeviceName());
    control.getFirmwareVer(device, listener);
    SpeakerTests.runUntil(() -> "1.2.3.4".equals(device.getFirmwareVer()));
    // Clearing here makes the BATTERY_STATUS awaited below come from the request made after
    // setBattery(30, true), not from an earlier reply.
    listener.messages.clear();
    speaker.setBattery(30, true);
    control.getBatteryInfo(device, listener);
    answered(MessageID.BATTERY_STATUS);
  }

  @Test
  public void renameIdentifyAndChannel() throws Exception {
    connect(SpeakerTests.CLASSIC + ":a2dp");
    control.setDeviceName(device, "Kitchen", listener);
    control.identifyDevice(device, listener);
    control.setAudioChannel(device, AudioChannel.STEREO_LEFT, listener);
    // Only the last of the three sets is awaited, so the name and identify assertions rely on the
    // speaker handling the commands in the order they were sent. STEREO_LEFT shows up on the
    // speaker as channel 1.
    SpeakerTests.runUntil(() -> speaker.channel == 1);
    assertEquals("Kitchen", speaker.name);
    assertEquals(1, speaker.identifyCount);
    control.getAudioChannel(device, listener);
    SpeakerTests.runUntil(() -> device.getChannel() == AudioChannel.STEREO_LEFT);
  }

  @Test
  public void feedbackToneAndSimpleEq() throws Exception {
    connect(SpeakerTests.CLASSIC);
    control.setFeedbackToneStatus(device, (byte) 0, listener);
    SpeakerTests.runUntil(() -> speaker.feedbackTone == 0);
    control.getFeedbackToneStatus(device, listener);
    SpeakerTests.runUntil(() -> device.getFeedbackToneStatus() == 0);
    SimpleEQSettings eq = new SimpleEQSettings();
    eq.setCategoryId((byte) 2);
    eq.getParam().add(new SimpleEQSettings.Parameter((byte) 1, (byte) 3));
    DeviceMgr.INSTANCE.getSimpleEQController(device).setEQ(device, eq, listener);
    // Category id 2 from the settings sent must appear as the first byte of the speaker's first
    // stored entry, and it is then read back through EQ_STATUS.
    SpeakerTests.runUntil(() -> speaker.simpleEq.get(0)[0] == 2);
    DeviceMgr.INSTANCE.getSimpleEQController(device).getEQ(device, listener);
    answered(MessageID.EQ_STATUS);
    assertEquals(2, device.getSimpleEQSettings().get(0).getCategoryId());
  }

  @Test
  public void advancedEqClassicAndProtocol4() throws Exception {
    connect(SpeakerTests.CLASSIC);
    control.getAdvancedEQ(device, listener);
    answered(MessageID.RET_ADVANCED_EQ_STATUS);
    assertEquals(7, device.getAdvancedNewEQSettings().get(0).getCustomEQPayload().getParams().size());
    // The first connection is torn down and the recorder emptied, so the second answered() call
    // can only be satisfied by the protocol-4 reply.
    SpeakerTests.stop();
    listener.messages.clear();
    connect(SpeakerTests.P4);
    // Registering the Recorder globally as well means replies handed to global listeners also
    // reach it.
    control.registerGlobalListener(listener);
    PortableControl.INSTANCE.getEQData(device, listener);
    answered(MessageID.RET_ADVANCED_EQ_STATUS);
    assertEquals(7, device.getAdvancedNewEQSettings().get(0).getCustomEQPayload().getParams().size());
  }

  @Test
  public void protocol4SetsChangeTheSpeaker() throws Exception {
    connect(SpeakerTests.P4);
    PortableControl.INSTANCE.changeName(device, listener, "Garden");
    PortableControl.INSTANCE.setLightState(device, listener, false);
    control.setProtocol4AuracastMode(device, (byte) 1, listener);
    // The null check keeps the wait from throwing before the speaker has stored any AuraCastMode
    // value.
    SpeakerTests.runUntil(() -> "Garden".equals(speaker.name) && speaker.lightStatus == 0
        && speaker.p4.get(DeviceFeature.AuraCastMode) != null && speaker.p4.get(DeviceFeature.AuraCastMode)[0] == 1);
    PortableControl.INSTANCE.getDeviceInfo(device, listener);
    SpeakerTests.runUntil(() -> "1.2.3.4".equals(device.getFirmwareVer()));
    // A role pushed from the speaker side, with no request sent, must still reach the HmDevice;
    // role 2 shows up as MASTER.
    speaker.setRole(2);
    SpeakerTests.runUntil(() -> device.getRole() == DeviceRole.MASTER);
  }

  @Test
  public void protocol4BassBoostLightTakesTheStatusGiven() throws Exception {
    connect(SpeakerTests.P4);
    PortableControl.INSTANCE.setBassBoostLight(device, listener, true);
    SpeakerTests.runUntil(device::isBassBoostLightEnabled);
  }

  @Test
  public void protocol4AutoStandbyTakesTheValueGiven() throws Exception {
    connect(SpeakerTests.P4);
    // 0x8000 | 30 is 32798, and the read back must return exactly that value, with neither part
    // lost.
    PortableControl.INSTANCE.setAutoStandbyStatus(device, listener, 0x8000 | 30);
    PortableControl.INSTANCE.getAutoStandbyStatus(device, listener);
    SpeakerTests.runUntil(() -> device.getStandbyStatus() == (0x8000 | 30));
  }

  @Test
  public void protocol4DestroyLlsGroupUngroupsThePair() throws Exception {
    // Two protocol-4 speakers start and connect() uses the first. The pair is linked both ways by
    // hand so the ungroup can be seen clearing each side.
    connect(SpeakerTests.P4 + "," + SpeakerTests.P4);
    Speaker other = SpeakerHost.speakers().get(1);
    speaker.stereoPartner = other;
    other.stereoPartner = speaker;
    PortableControl.INSTANCE.destroyLLSGroup(device, listener, new AuraCastGroupInfo());
    SpeakerTests.runUntil(() -> speaker.stereoPartner == null && other.stereoPartner == null);
  }

  @Test
  public void lightShowOnPulse() throws Exception {
    connect(SpeakerTests.PULSE);
    LightShowControl light = DeviceMgr.INSTANCE.getLightShowController(device);
    light.getPatternList(device, listener);
    answered(MessageID.RET_LED_PATTERN_INFO);
    light.setPatternForNormal(device, "02", "00ff00", "01", listener);
    light.setLightStatus(device, (byte) 0, listener);
    light.setBrightness(device, 20, listener);
    // Pattern id "02" passed to setPatternForNormal must become the speaker's activePattern; all
    // three sets are awaited together.
    SpeakerTests.runUntil(() -> speaker.lightStatus == 0 && speaker.brightness == 20 && "02".equals(speaker.activePattern));
    light.reqBrightness(device, listener);
    answered(MessageID.BRIGHTNESS_STATUS);
  }

  @Test
  public void partyRoleRadioAndAnalytics() throws Exception {
    connect(SpeakerTests.CLASSIC);
    control.setLinkMode(device, (byte) 1, listener);
    SpeakerTests.runUntil(() -> speaker.linkMode == 1);
    control.sendCommand(device, new RoleCheckCommand(), listener);
    SpeakerTests.runUntil(() -> device.getRole() == DeviceRole.MASTER);
    control.sendCommand(device, new SetRadioInfoCommand(RadioInfo.Command.values()[0], new byte[] {1}), listener);
    SpeakerTests.runUntil(() -> speaker.radio.length > 0);
    control.registerGlobalListener(listener);
    control.sendCommand(device, new ReqRadioInfoCommand(RadioInfo.RequestType.LastStation), listener);
    answered(MessageID.RET_RADIO_INFO);
    control.sendCommand(device, new ReqAnalyticsCommand(), listener);
    answered(MessageID.ANALYTICS_INFO_DATA);
  }

  @Test
  public void unansweredCommandTimesOutAndEeIsUnsupported() throws Exception {
    connect(SpeakerTests.CLASSIC);
    // Command id 0x41 is made silent and the serial is cleared, so the test expects the
    // firmware-version request to time out and the serial request to be answered as UNSUPPORTED.
    speaker.silentCommands.add(0x41);
    speaker.serial = null;
    control.getFirmwareVer(device, listener);
    control.sendCommand(device, new ReqSerialNumberCommand(), listener);
    // Runs 3100 first to give the unanswered request time to reach its timeout. The exact list
    // check below also rules out any other reply and fixes the order as TIMEOUT_STATUS before
    // UNSUPPORTED.
    SpeakerTests.run(3100);
    answered(MessageID.UNSUPPORTED);
    assertEquals(List.of(MessageID.TIMEOUT_STATUS, MessageID.UNSUPPORTED), listener.ids());
  }

  /** Records every message a listener gets. */
  static final class Recorder implements DeviceListener {
    final List<BaseMessage> messages = new ArrayList<>();

    /**
     * Both callbacks feed one list, so ids() cannot tell a change notification from a read reply.
     */
    @Override public void onChanged(HmDevice device, StatusCode code, BaseMessage msg) { messages.add(msg); }

    @Override public void onRead(HmDevice device, StatusCode code, BaseMessage msg) { messages.add(msg); }

    List<MessageID> ids() {
      List<MessageID> ids = new ArrayList<>();
      for (BaseMessage m : messages) ids.add(m.getMsgID());
      return ids;
    }
  }
}
