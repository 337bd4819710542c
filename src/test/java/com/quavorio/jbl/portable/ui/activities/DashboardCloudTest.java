/*
 * Robolectric tests that connect a simulated speaker, build its dashboard and read what the app
 * posted to the cloud, which keeps each post as a file under target/cloud-posted. clearPosted()
 * empties a path's folder before a test, and posted() waits for the newest body there, so a post
 * from an earlier test cannot satisfy a check. acceptLegal() passes the first-start consent, which
 * the classic-analytics and rating tests call before connecting. The rating test then counts
 * review requests in Robolectric's captured log.
 */
package com.quavorio.jbl.portable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.DialogFragment;
import com.google.gson.JsonObject;
import com.quavorio.firebase.AnalyticsUploadTest;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.host.speaker.Speaker;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.jbl.portable.R;
import com.quavorio.rating.RatingInAppMgr;
import com.quavorio.rating.model.UserAction;
import com.quavorio.remote.config.RemoteConfig;
import com.quavorio.sdk.SpeakerTests;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.protocol4.cmd.analytics.DeviceAnalyticsFeature4;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What a speaker's dashboard sends to the cloud stand-in, and the rating prompt that the cloud's config sets up. */
@RunWith(RobolectricTestRunner.class)
public class DashboardCloudTest {
  /**
   * The Robolectric application, used by connect() to start screens and read their queued intents.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @BeforeClass
  public static void cloud() throws Exception {
    VendorCloud.start();
  }

  @Before
  public void freshSdk() {
    SpeakerTests.appSdk();
  }

  @After
  public void tearDown() {
    SpeakerHost.stop();
  }

  /** Home's tap on the speaker: the connecting screen connects it and returns the dashboard's intent. */
  private Intent connect(String spec) throws Exception {
    // Starts the speakers from spec and looks up the app's device for the first one by its pid.
    HmDevice device = SpeakerTests.find(SpeakerHost.start(spec).get(0).pid);
    ConnectingActivity.startConnectingActivity(app, new Intent(app, ConnectingActivity.class), device);
    Robolectric.buildActivity(ConnectingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    // Runs the app and speaker for 20000 ms so that the connection completes and the dashboard
    // intent is queued.
    SpeakerTests.run(20000);
    Intent dashboard = shadowOf(app).getNextStartedActivity();
    assertEquals(NewDashboardActivity.class.getName(), dashboard.getComponent().getClassName());
    return dashboard;
  }

  /** The newest body posted to the cloud's path after the test began. */
  private static JsonObject posted(String path) throws Exception {
    JsonObject[] post = {null};
    // A one-element array lets the lambda keep the post it found, and runUntil repeats the lookup
    // until it is non-null.
    SpeakerTests.runUntil(() -> (post[0] = AnalyticsUploadTest.lastPostFor(path, null)) != null);
    return post[0];
  }

  private static void clearPosted(String path) {
    File[] old = new File("target/cloud-posted/audio-gateway.example/prod-stage", path).listFiles();
    // listFiles returns null when the folder does not exist yet, and the loop's guard covers that
    // case.
    for (int i = 0; old != null && i < old.length; i++) old[i].delete();
  }

  @Test
  public void protocol4AnalyticsThatTheSpeakerReportsAreUploaded() throws Exception {
    clearPosted("portableanalytics");
    Intent dashboard = connect(SpeakerTests.P4 + ":a2dp");
    Robolectric.buildActivity(NewDashboardActivity.class, dashboard).setup();
    // Keys come from the feature enum's cloud names, so the test follows the names the upload
    // uses.
    JsonObject analytics = posted("portableanalytics").getAsJsonObject(DeviceAnalyticsFeature4.AnalyticsKey.getCloudName());
    JsonObject buttons = analytics.getAsJsonObject(DeviceAnalyticsFeature4.Portable.getCloudName())
        .getAsJsonObject(DeviceAnalyticsFeature4.ButtonUsage.getCloudName());
    // 4 and 9 must match the counters the protocol-4 speaker reports.
    assertEquals(4, buttons.get(DeviceAnalyticsFeature4.TimesOfDutPowerOn.getCloudName()).getAsInt());
    assertEquals(9, buttons.get(DeviceAnalyticsFeature4.TimesOfPlayPausePressed.getCloudName()).getAsInt());
  }

  /** The first start's legal consent, accepted: the main tab comes next. */
  private static void acceptLegal() {
    LegalInformationActivity legal = Robolectric.buildActivity(LegalInformationActivity.class).setup().get();
    legal.findViewById(R.id.btn_start).performClick();
    SpeakerTests.run(0);
    // The consent dialog appears only after the start button's click has run, and is then found by
    // its tag.
    DialogFragment consent = (DialogFragment) legal.getSupportFragmentManager().findFragmentByTag("PrivacyAndEulaDialogFragment");
    consent.requireView().findViewById(R.id.btn_accept).performClick();
  }

  @Test
  public void classicSpeakerAnalyticsAreUploadedOnceOnConnecting() throws Exception {
    clearPosted("devicesinfo");
    SpeakerTests.online();
    acceptLegal();
    connect(SpeakerTests.CLASSIC + ":a2dp");
    Speaker speaker = SpeakerHost.speakers().get(0);
    JsonObject data = posted("devicesinfo").getAsJsonObject("data"); // the counters, then cleared on the speaker
    JsonObject device = data.getAsJsonObject("harmanDevice");
    assertEquals(speaker.classicAddress, device.get("macAddress").getAsString());
    assertEquals(0x204f, device.get("productId").getAsInt());
    assertEquals("1.2.3.4", device.get("firmwareVersion").getAsString());
    assertEquals(60, data.getAsJsonObject("deviceAnalytics").get("playtime").getAsInt());
    SpeakerTests.run(20000);
    // After 20 more seconds the folder must still hold a single file, so the upload happened once
    // and not again while connected.
    assertEquals(1, new File("target/cloud-posted/audio-gateway.example/prod-stage/devicesinfo").list().length);
    assertEquals(0, speaker.playbackTime);
  }

  @Test
  public void reviewIsAskedForAfterTheConfiguredDashboardVisitsAndNotAfterNever() throws Exception {
    // the consent's accept fetches the remote config, which sets up the rating (dashboard: 3)
    acceptLegal();
    SpeakerTests.runUntil(() -> !RemoteConfig.getInstance().getString("RatingInAppAndroid2").isEmpty());
    SpeakerTests.run(0);

    Intent dashboard = connect(SpeakerTests.CLASSIC + ":a2dp");
    for (int visit = 1; visit <= 5; visit++) {
      // Before the fifth visit the user picks never, so that visit must not ask again.
      if (visit == 5) RatingInAppMgr.getInstance().logUserAction(UserAction.ACTION_NEVER);
      Robolectric.buildActivity(NewDashboardActivity.class, dashboard).setup();
      SpeakerTests.run(0);
      // reviewsAsked counts all matching log lines so far, so a count of 1 at visit 5 means no new
      // request came after never.
      assertEquals("visit " + visit, visit >= 4 ? 1 : 0, reviewsAsked()); // the 4th only
    }
  }

  /** The review flow asks Play's review service; here there is no Play Store, so the flow ends there. */
  private static long reviewsAsked() {
    // Counts Robolectric's captured log lines whose message contains requestInAppReview, so the
    // number can only grow from one visit to the next.
    return ShadowLog.getLogs().stream().filter(log -> log.msg.contains("requestInAppReview")).count();
  }
}
