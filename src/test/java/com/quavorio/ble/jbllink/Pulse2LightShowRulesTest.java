package com.quavorio.ble.jbllink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import com.quavorio.ble.jbllink.pulse2.AnimationHelper;
import com.quavorio.ble.jbllink.pulse2.AppConfigHelper;
import com.quavorio.ble.jbllink.pulse2.MusicHelper;
import com.quavorio.sdk.device.Pulse2Device;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The light show's theme list and its looping ambient sound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Pulse2LightShowRulesTest {

  @Test
  public void themeListFollowsTheMcuVersion() {
    Pulse2Device speaker = new Pulse2Device();
    speaker.setFirmwareVer("1.0.62.1");
    assertEquals(8, AnimationHelper.getAnimationList(speaker).size());
    speaker.setFirmwareVer("1.0.63.1");
    assertEquals(AnimationHelper.animation_Equalizer, AnimationHelper.getAnimationList(speaker).get(0));
    assertEquals(10, AnimationHelper.getAnimationList(speaker).size());
  }

  /** The fire theme's sound, one second long, in the app's music folder. */
  private static File fireSound(Activity activity) throws Exception {
    AppConfigHelper.createAppPath(activity);
    File fire = new File(AppConfigHelper.AppMusicPath, "fire.mp3");
    try (FileOutputStream out = new FileOutputStream(fire)) {
      out.write(new byte[64]);
    }
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fire.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
    return fire;
  }

  /**
   * The theme's sound from the music folder plays until stopped. (Robolectric's MediaPlayer does
   * not chain a next player, so the start-over at the end is not seen here.)
   */
  @Test
  public void ambientSoundPlaysUntilStopped() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    fireSound(activity);

    MusicHelper.startMusic(activity, AnimationHelper.animation_Fire);
    ShadowLooper.idleMainLooper();
    assertTrue(MusicHelper.isMusicPlaying());
    MusicHelper.stopMusic();
    assertFalse(MusicHelper.isMusicPlaying());
  }

  /** As on a device: a player takes no next player that is not prepared. */
  @Implements(MediaPlayer.class)
  public static class DeviceMediaPlayer extends ShadowMediaPlayer {
    @Implementation
    protected void setNextMediaPlayer(MediaPlayer next) {
      if (next != null && !((ShadowMediaPlayer) Shadow.extract(next)).isPrepared()) {
        throw new IllegalStateException("next player is not prepared");
      }
    }
  }

  /** The sound's file goes while it loops: the loop ends with the play in hand. */
  @Test
  @Config(shadows = DeviceMediaPlayer.class)
  public void ambientSoundWhoseFileGoesStopsLooping() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    File fire = fireSound(activity);
    MusicHelper.startMusic(activity, AnimationHelper.animation_Fire);

    fire.delete();
    ShadowMediaPlayer.addException(DataSource.toDataSource(fire.getPath()), new IOException("no file"));
    ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    MusicHelper.stopMusic();
    assertFalse(MusicHelper.isMusicPlaying());
  }
}
