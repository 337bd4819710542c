/*
 * Runs firmware updates through OTATask from start to finish. The cloud host serves each product's
 * OTA config and file; the update is downloaded and sent to the speaker, and the device is
 * reconnected to confirm the new version. The listener registered in connectAndReadConfig collects
 * every status and samples upgrade progress at start and at transfer end, and the tests assert on
 * both. Each failure test cuts the flow at one step: a rejected download, no download, a cancel
 * mid-transfer or a dropped link.
 */
package com.quavorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.ota.OTADfuInfo;
import com.quavorio.sdk.ota.OTATask;
import com.quavorio.sdk.ota.RemoteOTAConfig;
import com.quavorio.sdk.protocol4.cmd.PortableControl;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.OTAStatus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The firmware update through OTATask: cloud config and file, transfer to the stand-in speaker, restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OTATaskTest {
  private final List<OTAStatus> statuses = new ArrayList<>();
  private final List<Integer> progress = new ArrayList<>();
  private RemoteOTAConfig config;
  private Speaker speaker;
  private HmDevice device;
  private OTATask ota;

  @After
  public void tearDown() {
    SpeakerTests.stop();
  }

  /** Connects the speaker and reads its product's OTA config from the cloud, as the dashboard does. */
  private void connectAndReadConfig(String pid) throws Exception {
    // The cloud starts before the speaker, and the config host is set on the app config after
    // SpeakerTests.init and before any OTA request.
    VendorCloud.start();
    speaker = SpeakerHost.start(pid).get(0);
    SpeakerTests.init();
    DeviceUtils.getAppConfig().setRemoteProductConfigHost("https://storage.vendor.example/release/portable/");
    device = SpeakerTests.find(pid);
    DeviceMgr.INSTANCE.getDeviceConnector(device).connect(device);
    SpeakerTests.runUntil(device::isConnected);
    ota = DeviceMgr.INSTANCE.getOTATask(device);
    ota.registerOTAStatusListener(new OTATask.StatusListener() {
      @Override public void onOTAStatusChanged(HmDevice d, OTAStatus status, int code) {
        statuses.add(status);
        // Progress is sampled only at STARTED and TRANSFER_COMPLETED, so the classic test can
        // check that it rose from below 100 to 100.
        if (status == OTAStatus.STATUS_STARTED || status == OTAStatus.STATUS_TRANSFER_COMPLETED) progress.add(ota.getUpgradeProgress());
      }
      @Override public void onRemoteConfigRead(HmDevice d, RemoteOTAConfig c) { config = c; }
      @Override public void onFwWhatsNewRead(HmDevice d, RemoteOTAConfig c) {}
      @Override public void onDFUInfoRead(HmDevice d, OTADfuInfo info) {}
    });
    ota.requestRemoteConfig(device);
    SpeakerTests.runUntil(() -> config != null);
  }

  private void download(OTAStatus expected) throws Exception {
    // Uses the config stored on the HmDevice by the earlier remote config read. The wait ends on
    // the expected status, whether that is success or failure.
    ota.startDownloadOtaFile(device, device.getRemoteOTAConfig());
    SpeakerTests.runUntil(() -> statuses.contains(expected));
  }

  /** Sends the firmware and, once the speaker is back from its restart, reads its version. */
  private void updateAndReconnect() throws Exception {
    ota.startFirmwareOta(device, config);
    SpeakerTests.runUntil(() -> ota.getOTAStatus() == OTAStatus.STATUS_TRANSFER_COMPLETED);
    // For a protocol-4 speaker no apply step is sent and the test goes straight to waiting for the
    // disconnect; other speakers need applyNewFirmware and must reach STATUS_SUCCEED first.
    if (!speaker.protocol4()) {
      ota.applyNewFirmware(device);
      SpeakerTests.runUntil(() -> ota.getOTAStatus() == OTAStatus.STATUS_SUCCEED);
    }
    SpeakerTests.runUntil(() -> !device.isConnected());
    // After the restart the device is looked up again by pid and connected afresh. The version,
    // read with a null listener, must then match the cloud config.
    HmDevice back = SpeakerTests.find(speaker.pid);
    DeviceMgr.INSTANCE.getDeviceConnector(back).connect(back);
    SpeakerTests.runUntil(back::isConnected);
    PortableControl.INSTANCE.getFirmwareVersion(back, null, false);
    SpeakerTests.runUntil(() -> config.getVersion().equals(back.getFirmwareVer()));
  }

  private void sendPartOfTheFirmware() throws Exception {
    connectAndReadConfig(SpeakerTests.CLASSIC);
    download(OTAStatus.STATUS_DOWNLOAD_SUCCEED);
    ota.startFirmwareOta(device, config);
    // Waiting for more than 500 bytes on the speaker puts the following step in the middle of the
    // transfer.
    SpeakerTests.runUntil(() -> speaker.firmwareImage.size() > 500);
  }

  @Test
  public void classicSpeakerGetsTheNewFirmwareOverDfu() throws Exception {
    connectAndReadConfig(SpeakerTests.CLASSIC);
    assertEquals("1.2.3.5", config.getVersion());
    // The remote config must carry a file size and a non-zero update date as well as the newer
    // version.
    assertTrue(config.getFirmwareFileSize() > 0 && config.getFirmwareUpdateDate().getTime() > 0);
    ota.requestFirmwareWhatsNew(device, Locale.GERMAN);
    // Asserted right after the call, so the German what's-new title must be in place without
    // running the loop.
    assertEquals("Neu in 1.2.3.5", device.getRemoteOTAConfig().getWhatsNewTitle());
    download(OTAStatus.STATUS_DOWNLOAD_SUCCEED);
    assertEquals(100, ota.getDownloadProgress());
    updateAndReconnect();
    assertTrue(progress.get(progress.size() - 1) == 100 && progress.get(0) < 100);
  }

  @Test
  public void protocol4SpeakerGetsTheNewFirmwareOverOta() throws Exception {
    connectAndReadConfig(SpeakerTests.P4);
    download(OTAStatus.STATUS_DOWNLOAD_SUCCEED);
    updateAndReconnect();
    assertEquals(config.getFirmwareFileSize(), ota.getTransferredLen());
    assertEquals(1, Collections.frequency(statuses, OTAStatus.STATUS_STARTED));
    assertFalse(statuses.contains(OTAStatus.STATUS_FAILED));
  }

  @Test
  public void firmwareFileWithAnotherMd5IsRejected() throws Exception {
    // The download for pid 214c is expected to fail, and a failed download must leave no file at
    // the local path.
    connectAndReadConfig("214c");
    download(OTAStatus.STATUS_DOWNLOAD_FAILED);
    assertFalse(new java.io.File(config.getLocalPath()).exists());
  }

  @Test
  public void firmwareStartWithoutTheFileFailsTheTransfer() throws Exception {
    connectAndReadConfig(SpeakerTests.CLASSIC);
    // No download happened, so the transfer must fail before STARTED is ever reported.
    ota.startFirmwareOta(device, config);
    SpeakerTests.runUntil(() -> statuses.contains(OTAStatus.STATUS_FAILED));
    assertFalse(statuses.contains(OTAStatus.STATUS_STARTED));
  }

  @Test
  public void cancelDuringTheTransferKeepsTheOldFirmware() throws Exception {
    sendPartOfTheFirmware();
    ota.stopFirmwareOta(device);
    SpeakerTests.runUntil(() -> ota.getOTAStatus() == OTAStatus.STATUS_CANCELED);
    SpeakerTests.run(1000);
    assertTrue(speaker.firmwareImage.size() < config.getFirmwareFileSize());
    assertFalse(speaker.firmwareApplied);
    assertEquals(4, speaker.firmware[3]);
  }

  @Test
  public void droppedConnectionDuringTheTransferFailsIt() throws Exception {
    connectAndReadConfig(SpeakerTests.CLASSIC);
    download(OTAStatus.STATUS_DOWNLOAD_SUCCEED);
    // Set before the transfer starts, so the speaker drops the link at byte 1000 of the image.
    speaker.dropAtByte = 1000;
    ota.startFirmwareOta(device, config);
    SpeakerTests.runUntil(() -> ota.getOTAStatus() == OTAStatus.STATUS_FAILED);
    assertFalse(speaker.firmwareApplied);
  }
}
