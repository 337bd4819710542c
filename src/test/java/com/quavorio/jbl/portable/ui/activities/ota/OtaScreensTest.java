package com.quavorio.jbl.portable.ui.activities.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.SdkTestConfig;
import com.quavorio.sdk.SpeakerTests;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.ota.OTATask;
import com.quavorio.sdk.protocol4.cmd.PortableControl;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.OTAStatus;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The firmware update as the user goes through it: what's new, progress, restart, result. */
@RunWith(RobolectricTestRunner.class)
public class OtaScreensTest {
  private ActivityController<? extends Activity> screen;
  private Speaker speaker;
  private HmDevice device;

  @BeforeClass
  public static void cloud() throws Exception {
    VendorCloud.start();
  }

  /** DeviceMgr outlives each test's application: it starts afresh on the application's configs. */
  @Before
  public void freshSdk() {
    ((AtomicBoolean) ReflectionHelpers.getStaticField(DeviceMgr.class, "initialized")).set(false);
    Application app = RuntimeEnvironment.getApplication();
    DeviceMgr.INSTANCE.init(app, SdkTestConfig.load(app));
    DeviceMgr.INSTANCE.setAppConfig(DeviceUtils.getAppConfig());
  }

  @After
  public void tearDown() {
    SpeakerHost.stop();
  }

  /**
   * The speaker connected, as the connecting screen leaves it, with the update that its dashboard
   * found (config read, file downloaded and checked), and the what's-new screen that the
   * dashboard's update card opens.
   */
  private void updateOffered(String spec) throws Exception {
    speaker = SpeakerHost.start(spec).get(0);
    SpeakerTests.runUntil(JBLConnectBaseApplication::isLocalConfigInitialized);
    device = SpeakerTests.find(speaker.pid);
    DeviceMgr.INSTANCE.getDeviceConnector(device).connect(device);
    SpeakerTests.runUntil(device::isConnected);
    DeviceMgr.INSTANCE.getDeviceController(device).getBatteryInfo(device, null);
    PortableControl.INSTANCE.getFirmwareVersion(device, null, false);
    SpeakerTests.runUntil(() -> device.getBatteryInfo() != null && device.getFirmwareVer() != null);
    OTATask ota = DeviceMgr.INSTANCE.getOTATask(device);
    ota.requestRemoteConfig(device);
    SpeakerTests.runUntil(() -> device.getRemoteOTAConfig() != null);
    ota.requestFirmwareWhatsNew(device, Locale.ENGLISH);
    ota.startDownloadOtaFile(device, device.getRemoteOTAConfig());
    SpeakerTests.runUntil(() -> ota.getOTAStatus() == OTAStatus.STATUS_DOWNLOAD_SUCCEED);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTAInfoActivity.class)
        .putExtra("KEY_DEVICE_HOLDER", device.getConnectAddress());
    screen = Robolectric.buildActivity(OTAInfoActivity.class, intent).setup();
  }

  /** Clicks the view and follows to the screen that it starts. */
  private void click(int id, Class<? extends Activity> next) throws Exception {
    screen.get().findViewById(id).performClick();
    follow(next);
  }

  /** Waits for the current screen to start the next one, which then takes its place. */
  private void follow(Class<? extends Activity> next) throws Exception {
    SpeakerTests.runUntil(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
    Intent started = shadowOf(screen.get()).getNextStartedActivity();
    assertEquals(next.getName(), started.getComponent().getClassName());
    screen.pause().stop();
    if (screen.get().isFinishing()) screen.destroy();
    screen = Robolectric.buildActivity(next, started).setup();
  }

  private String text(int id) {
    return ((TextView) screen.get().findViewById(id)).getText().toString();
  }

  private void update(String spec) throws Exception {
    updateOffered(spec);
    assertTrue(text(R.id.new_version).endsWith("V1.2.3.5"));
    assertEquals("Faster pairing and a fix for sound dropouts.", text(R.id.release_note));
    click(R.id.upgrade, OTAActivity.class);
    SpeakerTests.runUntil(() -> speaker.firmwareImage.size() > 0);
    follow(OTARestartActivity.class);
    follow(OTASuccessActivity.class);
    assertEquals("1.2.3.5", device.getFirmwareVer());
  }

  @Test
  public void classicSpeakerUpdates() throws Exception {
    update(SpeakerTests.CLASSIC + ":a2dp");
  }

  @Test
  public void protocol4SpeakerUpdates() throws Exception {
    update(SpeakerTests.P4 + ":a2dp");
  }

  @Test
  public void pauseDuringTheTransferStopsItAndKeepsTheOldFirmware() throws Exception {
    updateOffered(SpeakerTests.CLASSIC + ":a2dp");
    click(R.id.upgrade, OTAActivity.class);
    screen.get().findViewById(R.id.close).performClick();
    SpeakerTests.run(0);
    DialogFragment dialog = (DialogFragment) ((FragmentActivity) screen.get()).getSupportFragmentManager().findFragmentByTag("pauseUpdate");
    dialog.requireView().findViewById(R.id.button1).performClick();
    SpeakerTests.runUntil(() -> DeviceMgr.INSTANCE.getOTATask(device).getOTAStatus() == OTAStatus.STATUS_CANCELED);
    assertEquals(NewDashboardActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    assertTrue(screen.get().isFinishing());
    assertTrue(speaker.firmwareImage.size() < 48000);
    assertFalse(speaker.firmwareApplied);
    assertEquals("1.2.3.4", device.getFirmwareVer());
  }

  @Test
  public void droppedConnectionDuringTheTransferEndsOnTheFailScreen() throws Exception {
    updateOffered(SpeakerTests.CLASSIC + ":a2dp");
    speaker.dropAtByte = 1000;
    click(R.id.upgrade, OTAActivity.class);
    follow(OTAFailActivity.class);
    assertFalse(speaker.firmwareApplied);
  }
}
