/*
 * Drives MainActivity under Robolectric against speakers started by SpeakerHost. It checks the
 * speaker card, renaming, the play/voice switch, reconnecting after a dropped link, and linking
 * and unlinking a second speaker. The other test classes in this package share startDashboard and
 * runUntil. stopLink, which tearDown calls, resets three things: the static dashboard controller,
 * the activity's device connection and the speakers. That lets the next test start from nothing. A
 * test must start its speakers before calling startDashboard, because startDashboard waits until
 * exactly one card is in the list.
 */
package com.quavorio.ble.jbllink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.quavorio.ble.jbllink.controls.UCLinkedDevice;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The legacy dashboard, started as the connect-plus part starts it, with a TWS speaker over SPP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegacyDashboardTest {

  /**
   * Runs after each test even when the test fails, so a link left open never carries into the next
   * test.
   */
  @After
  public void tearDown() {
    stopLink();
  }

  /**
   * Controller of the dashboard last built by startDashboard. It is static so that stopLink, which
   * other test classes call, can pause it; it is null when no dashboard has been built since the
   * last stopLink.
   */
  static ActivityController<MainActivity> dashboard;

  /** Closes the link (the paused screen stops looking for the speaker) and stops the stand-in speakers. */
  static void stopLink() {
    // The reference is cleared after pausing, so a second stopLink call, or a test that never
    // built a dashboard, skips this step.
    if (dashboard != null) {
      dashboard.pause();
      dashboard = null;
    }
    // The connection is closed through the static deviceSettings only when some MainActivity has
    // set the static instance.
    if (MainActivity.instance != null) {
      MainActivity.deviceSettings.disconnect();
    }
    // The speakers are stopped last, after the app side has let go of the link.
    SpeakerHost.stop();
  }

  /**
   * Polls the condition up to 300 times. Each round runs 100 ms of main-looper time and then
   * sleeps 10 ms of real time. That is at most 30 s of looper time and about 3 s of real sleep.
   * The final assertTrue evaluates the condition once more, so a condition that turns true on the
   * last round still passes, and one that never does fails the test.
   */
  static void runUntil(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 300 && !condition.call(); i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      // The real sleep lets work on other threads, such as the speaker's replies, move on between
      // looper turns.
      Thread.sleep(10);
    }
    assertTrue(condition.call());
  }

  static MainActivity startDashboard() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Stores the first run as done, the same flag that LegacyTutorialTest's Start button clears.
    // commit writes synchronously, so the activity reads the value as soon as it is created.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FIRST_TIME_RUN_OLD_DEV", false).commit();
    dashboard = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class));
    // setup takes the activity through create, start, postCreate, resume and visible, so its views
    // are laid out and shown.
    MainActivity activity = dashboard.setup().get();
    FrameLayout cards = activity.findViewById(R.id.layoutLinkedDeviceList);
    runUntil(() -> cards.getChildCount() == 1);
    return activity;
  }

  @Test
  public void speakerShowsRenamesAndSwitchesToVoice() throws Exception {
    // Setting mfb to 1 before connecting is what the dashboard later reads as voiceFunction 1. The
    // play click then moves it to 0, and the voice click back to 1.
    Speaker speaker = SpeakerHost.start("0023:a2dp").get(0);
    speaker.mfb = 1;
    MainActivity activity = startDashboard();
    FrameLayout cards = activity.findViewById(R.id.layoutLinkedDeviceList);
    UCLinkedDevice card = (UCLinkedDevice) cards.getChildAt(0);
    assertEquals(speaker.name, ((TextView) card.findViewById(R.id.tvDeviceName)).getText().toString());
    assertTrue(card.getDeviceModel().isMainDevice);
    // the search panel ("Looking for speakers", "Connecting") goes once the speaker is linked
    assertFalse(activity.findViewById(R.id.ucConnectingBLETips).isShown());

    // Rename opens renameDialog. Idling the looper lets the dialog fragment attach its view before
    // the view is looked up.
    card.findViewById(R.id.layoutRename).performClick();
    ShadowLooper.idleMainLooper();
    ((EditText) activity.renameDialog.getView().findViewById(R.id.etRename)).setText("Garden");
    activity.renameDialog.getView().findViewById(R.id.flOK).performClick();
    // The new name has to reach the speaker itself before the card's label is checked.
    runUntil(() -> "Garden".equals(speaker.name));
    assertEquals("Garden", ((TextView) card.findViewById(R.id.tvDeviceName)).getText().toString());

    // the play/voice row shows the speaker's setting once it has answered
    runUntil(() -> activity.findViewById(R.id.voice_control).getVisibility() == View.VISIBLE);
    assertEquals(1, MainActivity.mainDeviceModel.devInfo.voiceFunction);
    activity.findViewById(R.id.play_fun).performClick();
    runUntil(() -> speaker.mfb == 0);
    // Waits for activity.animationIdle so that the voice click is not made while the play switch
    // is still animating.
    runUntil(() -> activity.animationIdle);
    activity.findViewById(R.id.voice_fun).performClick();
    runUntil(() -> speaker.mfb == 1);
  }

  @Test
  public void droppedSpeakerClosesTheSerialLinkAndTheDashboardConnectsItAgain() throws Exception {
    Speaker speaker = SpeakerHost.start("0023:a2dp").get(0);
    MainActivity activity = startDashboard();
    FrameLayout cards = activity.findViewById(R.id.layoutLinkedDeviceList);
    // Both waits are needed: a single wait for one card could pass before the drop has been seen.
    // This way the card has to go away and then come back.
    speaker.dropConnection();
    runUntil(() -> cards.getChildCount() == 0);
    runUntil(() -> cards.getChildCount() == 1);
  }

  @Test
  public void secondSpeakerLinksAndUnlinks() throws Exception {
    // Two comma-separated entries give a list of two speakers. The first is linked to the
    // dashboard, and the second is only seen once it joins the first.
    java.util.List<Speaker> speakers = SpeakerHost.start("0023:a2dp,0023");
    MainActivity activity = startDashboard();
    FrameLayout cards = activity.findViewById(R.id.layoutLinkedDeviceList);
    // flJBLConnect opens discoveryDialog. The looper is idled so that the dialog is showing before
    // isVisible is checked.
    activity.findViewById(R.id.flJBLConnect).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(activity.discoveryDialog.isVisible());
    // the Connect buttons of both speakers are pressed: the second joins the first one's link
    speakers.get(0).link(speakers.get(1));
    runUntil(() -> cards.getChildCount() == 2);
    // The discovery dialog is dismissed and its field cleared once the second speaker's card has
    // appeared.
    assertEquals(null, activity.discoveryDialog);
    // Index 1 is the joined speaker; index 0 stays the main device's card.
    UCLinkedDevice linked = (UCLinkedDevice) cards.getChildAt(1);
    assertEquals(speakers.get(1).name, ((TextView) linked.findViewById(R.id.tvDeviceName)).getText().toString());

    // Selecting the card first brings up its delete control. ivDelete opens deleteDialog, and its
    // OK unlinks the speaker.
    linked.findViewById(R.id.layoutDevice).performClick();
    linked.findViewById(R.id.ivDelete).performClick();
    ShadowLooper.idleMainLooper();
    activity.deleteDialog.getView().findViewById(R.id.flOK).performClick();
    runUntil(() -> cards.getChildCount() == 1);
    // Unlinking is checked on the speaker's side as well: the first speaker no longer holds a
    // linked speaker.
    assertEquals(null, speakers.get(0).linkedSpeaker);
  }
}
