/*
 * Checks two screens that the legacy dashboard leads to. One is the release notes reached from the
 * firmware upgrade dialog. The other is InfoActivity's ambient-sound download, with VendorCloud
 * serving the index, the notes and the sound file. Each test starts VendorCloud and a speaker,
 * builds the dashboard with LegacyDashboardTest.startDashboard, and then follows the Intent the
 * app started. tearDown stops the cloud and the link.
 */
package com.quavorio.ble.jbllink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.quavorio.ble.jbllink.utils.DialogFragmentHelper;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.SpeakerHost;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The legacy dashboard's release notes and info screen, with the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LegacyInfoScreensTest {

  @After
  public void tearDown() {
    VendorCloud.stop();
    LegacyDashboardTest.stopLink();
  }

  /**
   * Takes the Intent the app queued most recently with startActivity and fails unless it targets
   * cls. It then builds that activity through setup so its views exist. Each call consumes one
   * queued Intent.
   */
  private static <T extends android.app.Activity> T next(Class<T> cls) {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(cls, intent).setup().get();
  }

  @Test
  public void upgradeDialogShowsTheReleaseNotes() throws Exception {
    VendorCloud.start();
    SpeakerHost.start("0023:a2dp");
    MainActivity activity = LegacyDashboardTest.startDashboard();
    // The upgrade dialog has something to offer only once the firmware check has set
    // showDownloadIcon.
    LegacyDashboardTest.runUntil(() -> MainActivity.mainDeviceModel.showDownloadIcon);
    activity.showDeviceUpgradeDialog();
    ShadowLooper.idleMainLooper();
    DialogFragmentHelper.deviceUpgradeDialogFragment.getView().findViewById(R.id.upgrade_layout).performClick();
    UpgradeDetailActivity notes = next(UpgradeDetailActivity.class);
    TextView title = notes.findViewById(R.id.tvTitle);
    // The title is filled in after the notes are fetched, so it is polled rather than read once.
    LegacyDashboardTest.runUntil(() -> "What is new in 1.2.3.5".equals(title.getText().toString()));
    assertEquals(2, ((android.widget.ListView) notes.findViewById(R.id.listView)).getAdapter().getCount());
  }

  @Test
  public void infoScreenDownloadsTheAmbientSounds() throws Exception {
    VendorCloud.start();
    SpeakerHost.start("0026:a2dp");
    MainActivity activity = LegacyDashboardTest.startDashboard();
    // Deleting the file first makes the final exists check prove that this test downloaded it.
    new File(AppConfigHelper.AppMusicPath, "wave.mp3").delete();
    activity.findViewById(R.id.flInfo).performClick();
    InfoActivity info = next(InfoActivity.class);
    View ambient = info.findViewById(R.id.llAmbientSounds);
    assertEquals(View.VISIBLE, ambient.getVisibility());
    // Waits until InfoActivity holds a non-empty soundUrl before the row is clicked.
    LegacyDashboardTest.runUntil(() -> info.soundUrl.length() > 0);
    ambient.performClick();
    // The ambient row is hidden once the download has finished.
    LegacyDashboardTest.runUntil(() -> ambient.getVisibility() == View.GONE);
    assertTrue(new File(AppConfigHelper.AppMusicPath, "wave.mp3").exists());
  }
}
