package com.quavorio.ble.jbllink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavorio.ble.jbllink.fragments.UpgradeFragment;
import com.quavorio.ble.jbllink.utils.DialogFragmentHelper;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.sdk.utils.MD5Util;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The firmware check after connecting, and the update's download of a legacy speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LegacyFirmwareUpdateTest {

  @After
  public void tearDown() {
    VendorCloud.stop();
    LegacyDashboardTest.stopLink();
  }

  @Test
  public void newerFirmwareIsOfferedDownloadedAndChecked() throws Exception {
    VendorCloud.start();
    Speaker speaker = SpeakerHost.start("0023:a2dp").get(0);
    MainActivity activity = LegacyDashboardTest.startDashboard();
    // the index offers 1.2.3.5 to a speaker on 1.2.3.4
    LegacyDashboardTest.runUntil(() -> MainActivity.mainDeviceModel.showDownloadIcon);
    // the update needs the speaker on its charger
    speaker.setBattery(80, true);
    LegacyDashboardTest.runUntil(() -> MainActivity.mainDeviceModel.devInfo.BatteryPower > 100);

    // the speaker card's download icon shows the offer; a tap opens the update dialog
    android.view.View download = activity.findViewById(R.id.ivDownload);
    assertTrue(download.isShown());
    download.performClick();
    ShadowLooper.idleMainLooper();
    DialogFragmentHelper.deviceUpgradeDialogFragment.getView().findViewById(R.id.flOK).performClick();
    // the image passed its MD5 check: the transfer step starts
    LegacyDashboardTest.runUntil(() -> UpgradeFragment.currentStep == 2);
    File image = new File(AppConfigHelper.AppUpdatePath, "23_1cacd39d2680cccfccf8c3265c8d037e_1235.dfu");
    assertTrue("1cacd39d2680cccfccf8c3265c8d037e".equalsIgnoreCase(MD5Util.md5ForFile(image.getPath())));
    // the speaker takes the image in packets, checks it, applies it and reports the new version
    LegacyDashboardTest.runUntil(() -> UpgradeFragment.currentStep == 3);
    assertTrue(speaker.firmwareApplied);
    assertEquals(300, speaker.firmwareImage.size());
    assertEquals(activity.getString(R.string.transfer_success),
        ((android.widget.TextView) activity.findViewById(R.id.tvUpgradeStatus)).getText().toString());
    // the finish step's OK has its room: the page scrolls down to it
    ShadowLooper.idleMainLooper();
    assertTrue(activity.findViewById(R.id.flOK).getHeight() > 0);
    assertEquals("1.2.3.5", String.format("%d.%d.%d.%d", speaker.firmware[0], speaker.firmware[1], speaker.firmware[2], speaker.firmware[3]));
  }

  @Test
  public void dropOffDuringTheUpdateTellsThatItFailed() throws Exception {
    SpeakerHost.start("0023:a2dp");
    MainActivity activity = LegacyDashboardTest.startDashboard();
    activity.showDropOffDialog();
    ShadowLooper.idleMainLooper();
    assertEquals(activity.getString(R.string.upgrade_failed),
        ((android.widget.TextView) activity.upgradeDialog.getView().findViewById(R.id.tvTitle)).getText().toString());
  }
}
