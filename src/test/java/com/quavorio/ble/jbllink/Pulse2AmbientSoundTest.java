/*
 * Follows the ambient sound from the Pulse2 light show. With the Fire theme picked, the sound
 * button asks to download the sound, and OK opens Pulse2InfoActivity, whose ambient row fetches
 * fire.mp3 from VendorCloud. A second press on the sound button then plays the file through
 * MusicHelper. Entering the show and picking a theme reuse Pulse2LightShowTest's helpers.
 * VendorCloud is started once for the class, and tearDown stops only the speakers.
 */
package com.quavorio.ble.jbllink;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.quavorio.ble.jbllink.pulse2.AppConfigHelper;
import com.quavorio.ble.jbllink.pulse2.MusicHelper;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.ui.activities.SpeakerDashboardsTest;
import com.quavorio.jbl.portable.ui.fragments.dialogs.DialogFragmentHelper;
import java.io.File;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The Pulse2 info screen's ambient-sound download, asked for by the light show's sound button. */
@RunWith(RobolectricTestRunner.class)
public class Pulse2AmbientSoundTest {

  @BeforeClass
  public static void cloud() throws Exception {
    VendorCloud.start();
  }

  @After
  public void tearDown() {
    SpeakerHost.stop();
  }

  @Test
  public void ambientSoundsDownloadFromTheInfoScreenAndLoop() throws Exception {
    Speaker speaker = SpeakerHost.start("0026:a2dp").get(0);
    Pulse2AnimationActivity show = Pulse2LightShowTest.enterLightShow(speaker);
    Pulse2LightShowTest.pickTheme(show, "Fire");
    show.findViewById(R.id.ivSoundEffectState).performClick();
    SpeakerDashboardsTest.idleFor(500);
    // This press opens downloadAmbientSoundDialogFragment, and its OK queues the start of
    // Pulse2InfoActivity.
    DialogFragmentHelper.downloadAmbientSoundDialogFragment.getView().findViewById(R.id.flOK).performClick();
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    Pulse2InfoActivity info = Robolectric.buildActivity(Pulse2InfoActivity.class, next).setup().get();
    File fire = new File(AppConfigHelper.AppMusicPath, "fire.mp3");
    // Waits for a non-empty ambientSoundUrl before the row is clicked.
    LegacyDashboardTest.runUntil(() -> info.ambientSoundUrl.length() > 0);
    info.findViewById(R.id.llAmbientSounds).performClick();
    LegacyDashboardTest.runUntil(() -> fire.exists());

    // Robolectric's MediaPlayer can prepare and play a path only once media info is registered for
    // it. Here the info is 1000 ms long with no preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fire.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
    show.findViewById(R.id.ivSoundEffectState).performClick();
    SpeakerDashboardsTest.idleFor(500);
    assertTrue(MusicHelper.isMusicPlaying());
    // MusicHelper's playing state is static, so it is stopped before the test ends.
    MusicHelper.stopMusic();
  }
}
