/*
 * Drives a firmware update through the app's screens under Robolectric, against speakers started
 * by SpeakerHost, with VendorCloud started once for the class. Each test first reaches the offered
 * update through updateOffered. It then moves from screen to screen with click and follow, which
 * replace the single `screen` controller with each newly started activity. The checks read the
 * speaker's own state (firmwareImage, firmwareApplied) and the version the device reports, as well
 * as screen text. The fields screen, speaker and device are shared by the helpers and are set by
 * updateOffered, so it has to run before click, follow or text.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.jbl.portable.ui.debug.UpgradingDebugActivity;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.SpeakerTests;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.protocol4.cmd.PortableControl;
import com.quavorio.sdk.utils.OTAStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The firmware update as the user goes through it: what's new, progress, restart, result. */
@RunWith(RobolectricTestRunner.class)
public class OtaScreensTest {
  /**
   * The controller of the screen now in front; follow swaps it for the next screen, and text and
   * the tests read views through it.
   */
  private ActivityController<? extends Activity> screen;
  /**
   * Set by updateOffered, or directly by a test that skips it; its fields show what the update
   * really did on the speaker side.
   */
  private Speaker speaker;
  private HmDevice device;

  @BeforeClass
  public static void cloud() throws Exception {
    // Runs once, before any test starts its speakers.
    VendorCloud.start();
  }

  @Before
  public void freshSdk() {
    SpeakerTests.appSdk();
  }

  @After
  public void tearDown() {
    // Stops the speakers after every test, so the next test's SpeakerHost.start begins from none.
    SpeakerHost.stop();
  }

  /**
   * The speaker connected, as the connecting screen leaves it, on its dashboard: the dashboard reads
   * the OTA config, downloads and checks the file, and shows the update card, which opens what's new.
   */
  private void updateOffered(String spec) throws Exception {
    // The spec yields a list of speakers; only the first one is used here.
    speaker = SpeakerHost.start(spec).get(0);
    // The device is looked up only once the application's local config is initialized.
    SpeakerTests.runUntil(JBLConnectBaseApplication::isLocalConfigInitialized);
    device = SpeakerTests.find(speaker.pid);
    DeviceMgr.INSTANCE.getDeviceConnector(device).connect(device);
    SpeakerTests.runUntil(device::isConnected);
    // Battery info and firmware version are requested with null callbacks; the wait below polls
    // the device's own fields instead.
    DeviceMgr.INSTANCE.getDeviceController(device).getBatteryInfo(device, null);
    PortableControl.INSTANCE.getFirmwareVersion(device, null, false);
    SpeakerTests.runUntil(() -> device.getBatteryInfo() != null && device.getFirmwareVer() != null);
    // Screens find their device by its connect address under KEY_DEVICE_HOLDER; every screen
    // opened directly in these tests gets it the same way.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDashboardActivity.class)
        .putExtra("KEY_DEVICE_HOLDER", device.getConnectAddress());
    screen = Robolectric.buildActivity(NewDashboardActivity.class, intent).setup();
    // The card appears only after the dashboard has read the config and fetched the file, so this
    // waits rather than checking at once.
    SpeakerTests.runUntil(() -> screen.get().findViewById(R.id.ota_card_new).getVisibility() == View.VISIBLE);
    // Confirms the download finished before what's new opens, so a later failure points at the
    // screens and not the download.
    assertEquals(OTAStatus.STATUS_DOWNLOAD_SUCCEED, DeviceMgr.INSTANCE.getOTATask(device).getOTAStatus());
    click(R.id.ota_card_new, OTAInfoActivity.class);
  }

  /** Clicks the view and follows to the screen that it starts. */
  private void click(int id, Class<? extends Activity> next) throws Exception {
    screen.get().findViewById(id).performClick();
    follow(next);
  }

  /** Waits for the current screen to start the next one, which then takes its place. */
  private void follow(Class<? extends Activity> next) throws Exception {
    // peekNextStartedActivity leaves the intent queued; the wait only ends once some activity has
    // been started.
    SpeakerTests.runUntil(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
    // getNextStartedActivity removes the intent, so the next follow sees only what starts after
    // this one.
    Intent started = shadowOf(screen.get()).getNextStartedActivity();
    assertEquals(next.getName(), started.getComponent().getClassName());
    // The old screen is destroyed only if it finished itself; a screen that stays behind the new
    // one is left stopped.
    screen.pause().stop();
    if (screen.get().isFinishing()) screen.destroy();
    // The new screen is built from the intent that started it, so its extras, such as the device
    // address, carry over.
    screen = Robolectric.buildActivity(next, started).setup();
  }

  private String text(int id) {
    // Assumes the view is a TextView; any other view type throws ClassCastException.
    return ((TextView) screen.get().findViewById(id)).getText().toString();
  }

  private void update(String spec) throws Exception {
    updateOffered(spec);
    assertTrue(text(R.id.new_version).endsWith("V1.2.3.5"));
    assertEquals("Faster pairing and a fix for sound dropouts.", text(R.id.release_note));
    // Progress is seen from the speaker side: the wait ends once its firmwareImage holds any
    // bytes, and only then does follow wait for the restart screen.
    click(R.id.upgrade, OTAActivity.class);
    SpeakerTests.runUntil(() -> speaker.firmwareImage.size() > 0);
    follow(OTARestartActivity.class);
    follow(OTASuccessActivity.class);
    click(R.id.shadowLayout, NewDashboardActivity.class);
    // The version read back from the device must match the one what's new offered, and the update
    // card then hides.
    SpeakerTests.runUntil(() -> "1.2.3.5".equals(device.getFirmwareVer()));
    SpeakerTests.runUntil(() -> screen.get().findViewById(R.id.ota_card_new).getVisibility() == View.GONE);
  }

  /**
   * The same update flow runs on a SpeakerTests.CLASSIC speaker here and on a SpeakerTests.P4
   * speaker below.
   */
  @Test
  public void classicSpeakerUpdates() throws Exception {
    update(SpeakerTests.CLASSIC + ":a2dp");
  }

  @Test
  public void protocol4SpeakerUpdates() throws Exception {
    update(SpeakerTests.P4 + ":a2dp");
  }

  @Test
  public void successScreenCloseButtonLeavesForTheDashboard() throws Exception {
    updateOffered(SpeakerTests.CLASSIC + ":a2dp");
    click(R.id.upgrade, OTAActivity.class);
    SpeakerTests.runUntil(() -> speaker.firmwareImage.size() > 0);
    follow(OTARestartActivity.class);
    follow(OTASuccessActivity.class);
    // Closing the success screen also returns to the dashboard; unlike update, the version is not
    // checked afterwards.
    click(R.id.close, NewDashboardActivity.class);
  }

  @Test
  public void pauseDuringTheTransferStopsItAndKeepsTheOldFirmware() throws Exception {
    updateOffered(SpeakerTests.CLASSIC + ":a2dp");
    click(R.id.upgrade, OTAActivity.class);
    // Close on the progress screen asks first, through a dialog tagged "pauseUpdate".
    screen.get().findViewById(R.id.close).performClick();
    // Lets posted work run so the dialog fragment is attached before it is looked up by tag.
    SpeakerTests.run(0);
    DialogFragment dialog = (DialogFragment) ((FragmentActivity) screen.get()).getSupportFragmentManager().findFragmentByTag("pauseUpdate");
    dialog.requireView().findViewById(R.id.button1).performClick();
    SpeakerTests.runUntil(() -> DeviceMgr.INSTANCE.getOTATask(device).getOTAStatus() == OTAStatus.STATUS_CANCELED);
    // Read directly instead of through follow, because no new screen is built after the cancel.
    assertEquals(NewDashboardActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    assertTrue(screen.get().isFinishing());
    // The cancel cuts the transfer short: the speaker holds under 48000 bytes, nothing is applied,
    // and the version stays 1.2.3.4.
    assertTrue(speaker.firmwareImage.size() < 48000);
    assertFalse(speaker.firmwareApplied);
    assertEquals("1.2.3.4", device.getFirmwareVer());
  }

  @Test
  public void debugUpgradeCountsACompletedTransferAndAppliesTheFirmware() throws Exception {
    updateOffered(SpeakerTests.CLASSIC + ":a2dp");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradingDebugActivity.class)
        .putExtra("KEY_DEVICE_HOLDER", device.getConnectAddress());
    // The debug screen starts the upgrade by itself, with no click, on the device whose update was
    // just offered.
    screen = Robolectric.buildActivity(UpgradingDebugActivity.class, intent).setup();
    SpeakerTests.runUntil(() -> speaker.firmwareImage.size() > 0);
    SpeakerTests.runUntil(() -> speaker.firmwareApplied);
    // The counter under "automation_success_count" defaults to 0 when absent, so 1 means exactly
    // one completed run.
    assertEquals(1, JBLConnectPreferences.getIntValueFromKey("automation_success_count", RuntimeEnvironment.getApplication(), 0));
  }

  @Test
  public void droppedConnectionDuringTheTransferEndsOnTheFailScreen() throws Exception {
    updateOffered(SpeakerTests.CLASSIC + ":a2dp");
    // Set before the upgrade starts, so the link breaks once the transfer reaches byte 1000.
    speaker.dropAtByte = 1000;
    click(R.id.upgrade, OTAActivity.class);
    // The progress screen goes straight to the fail screen; no restart screen comes between.
    follow(OTAFailActivity.class);
    assertFalse(speaker.firmwareApplied);
  }

  @Test
  public void outdoorSpeakerWithUnreadFirmwareClosesTheWhatsNewPage() throws Exception {
    // Unlike updateOffered, the speaker is never connected and no dashboard is opened.
    speaker = SpeakerHost.start("202f:a2dp").get(0);
    SpeakerTests.runUntil(JBLConnectBaseApplication::isLocalConfigInitialized);
    device = SpeakerTests.find(speaker.pid);
    device.setFirmwareVer(null); // not read yet
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTAInfoActivity.class)
        .putExtra("KEY_DEVICE_HOLDER", device.getConnectAddress());
    screen = Robolectric.buildActivity(OTAInfoActivity.class, intent).setup();
    // What's new finishes itself during setup when the firmware version is unknown.
    assertTrue(screen.get().isFinishing());
  }

  @Test
  public void outdoorSpeakerOnItsFirstFirmwareOffersTheComputerUpdate() throws Exception {
    // The spec sets the speaker's starting firmware, for which what's new shows the extreme
    // upgrade option.
    updateOffered("202f:a2dp:fw=0.1.3.0");
    click(R.id.layout_extreme_upgrade_option, ExtremeUpgradeFailActivity.class);
    // Copying puts tv_copy_url's text in the clipboard; the check reads the first item of the
    // primary clip.
    screen.get().findViewById(R.id.iv_copy).performClick();
    android.content.ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(android.content.ClipboardManager.class);
    assertEquals(text(R.id.tv_copy_url), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }
}
