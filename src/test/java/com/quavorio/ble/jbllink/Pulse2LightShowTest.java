/*
 * Tests the Pulse2 light show, Pulse2AnimationActivity. It checks that the show is reached from
 * the TWS dashboard's light card, and opened by itself from the legacy dashboard. It also checks
 * that a picked theme, a captured colour and the sound button take effect. Pulse2AmbientSoundTest
 * uses enterLightShow and pickTheme as well. Each step advances the main looper through
 * SpeakerDashboardsTest.idleFor. VendorCloud is started once for the class, and
 * LegacyDashboardTest.stopLink runs after each test.
 */
package com.quavorio.ble.jbllink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import com.quavorio.ble.jbllink.pulse2.AnimationHelper;
import com.quavorio.ble.jbllink.pulse2.UCAnimationItem;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.ui.activities.SpeakerDashboardsTest;
import com.quavorio.jbl.portable.ui.activities.tws.TwsDashboardActivity;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.scan.ScanManager;
import java.util.Collections;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Pulse2 light show, entered from the TWS dashboard's light card, on a Pulse2 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Pulse2LightShowTest {

  @BeforeClass
  public static void cloud() throws Exception {
    VendorCloud.start();
  }

  @After
  public void tearDown() {
    LegacyDashboardTest.stopLink();
  }

  /**
   * Connects the speaker on a TwsDashboardActivity and presses the enter control inside the
   * pulse2_enter card. It then checks that this queued Pulse2AnimationActivity and builds that
   * activity from the Intent. A further second of looper time passes before the show is returned.
   */
  static Pulse2AnimationActivity enterLightShow(Speaker speaker) {
    TwsDashboardActivity dashboard = SpeakerDashboardsTest.connect(speaker, TwsDashboardActivity.class);
    dashboard.findViewById(R.id.pulse2_enter).findViewById(R.id.enter).performClick();
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Pulse2AnimationActivity.class.getName(), next.getComponent().getClassName());
    Pulse2AnimationActivity show = Robolectric.buildActivity(Pulse2AnimationActivity.class, next).setup().get();
    SpeakerDashboardsTest.idleFor(1000);
    return show;
  }

  /**
   * Clicks each theme item whose animId matches the id AnimationHelper gives for the name; if none
   * matches, nothing is clicked. The idle afterwards lets the choice reach the speaker.
   */
  static void pickTheme(Pulse2AnimationActivity show, String theme) {
    LinearLayout themes = show.findViewById(R.id.llEffectList);
    for (int i = 0; i < themes.getChildCount(); i++) {
      UCAnimationItem item = (UCAnimationItem) themes.getChildAt(i);
      if (item.animId == AnimationHelper.getAnimationId(theme)) item.findViewById(R.id.llAnimationItem).performClick();
    }
    SpeakerDashboardsTest.idleFor(1000);
  }

  @Test
  public void legacyDashboardHandsTheLightShowItsSpeaker() throws Exception {
    Speaker speaker = SpeakerHost.start("0026:a2dp").get(0);
    ScanManager.ScanListener hub = new ScanManager.ScanListener() { // the connect-plus hub scans before it opens the dashboard
      @Override public void onScanResult(HmDevice device) {}
      @Override public void onDeviceOffline(HmDevice device) {}
      @Override public void onScanFailed(int errorCode, String message) {}
    };
    // The listener does nothing itself; registering it keeps the scan manager scanning for 2 s of
    // looper time before it is removed.
    DeviceMgr.INSTANCE.getScanManager().addScanListener(Collections.emptyList(), hub, null);
    SpeakerDashboardsTest.idleFor(2000);
    DeviceMgr.INSTANCE.getScanManager().removeScanListener(Collections.emptyList(), hub);
    LegacyDashboardTest.startDashboard();
    // 3 s after the link the dashboard opens the light show by itself
    Intent[] next = new Intent[1];
    // The lambda keeps the first Intent it finds, because getNextStartedActivity removes it from
    // the queue and a later call could return null. Once next[0] is set, the || skips any further
    // lookup.
    LegacyDashboardTest.runUntil(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    assertEquals(Pulse2AnimationActivity.class.getName(), next[0].getComponent().getClassName());
    ActivityController<Pulse2AnimationActivity> show = Robolectric.buildActivity(Pulse2AnimationActivity.class, next[0]).setup();
    // The show is handed the dashboard's speaker: its device MAC is the speaker's classic address.
    assertEquals(speaker.classicAddress, show.get().mainPulse2Device.getDeviceMAC());
    assertFalse(show.get().isFinishing());
    show.pause().stop().destroy(); // its observer would act on the next test's speaker
  }

  @Test
  public void themeColourAndSoundReachTheSpeaker() {
    Speaker speaker = SpeakerHost.start("0026:a2dp").get(0);
    Pulse2AnimationActivity show = enterLightShow(speaker);
    pickTheme(show, "Rain");
    // The speaker reports the active pattern as the theme id in at least two lowercase hex digits;
    // for example, an id of 10 would appear as "0a".
    assertEquals(String.format("%02x", AnimationHelper.getAnimationId("Rain")), speaker.activePattern);

    show.findViewById(R.id.ivCaptureColor).performClick();
    // The colour is sent after the capture button is pressed. Color.rgb gives full alpha, so the
    // stored canvas colour must be 0xFF3366CC.
    speaker.sniffColour(0x3366CC);
    SpeakerDashboardsTest.idleFor(1000);
    assertEquals(Color.rgb(0x33, 0x66, 0xCC), show.mainPulse2Device.getCanvasColor());

    show.findViewById(R.id.ivSoundDevice).performClick();
    SpeakerDashboardsTest.idleFor(500);
    // At least two fragments afterwards shows that the sound button added a fragment to what the
    // activity already held.
    assertTrue(show.getSupportFragmentManager().getFragments().size() >= 2);
  }
}
