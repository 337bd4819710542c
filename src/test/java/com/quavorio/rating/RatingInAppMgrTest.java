/*
 * Tests the in-app rating guide. It is set up either from the cloud's "RatingInAppAndroid2"
 * remote-config string or from inline JSON, and then driven by trigger events and user actions per
 * product ID. fetch registers a callback on RemoteConfig and polls, idling the main looper, until
 * the callback reports success or failure. The guide manager is a shared singleton, and each test
 * calls init on it before use.
 */
package com.quavorio.rating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.rating.model.RatingGuideType;
import com.quavorio.rating.model.UserAction;
import com.quavorio.remote.config.RemoteConfig;
import com.quavorio.remote.config.RemoteConfigCallback;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rating guide as the cloud's remote config (RatingInAppAndroid2) sets it up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the rules alone, without the app's start-up
public class RatingInAppMgrTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private final RatingInAppMgr mgr = RatingInAppMgr.getInstance();

  @BeforeClass
  public static void cloudUp() throws Exception {
    // The cloud is started once before the class, so fetch can reach it. The test that stops it
    // restarts it in finally.
    VendorCloud.start();
  }

  @Test
  public void guideFollowsTriggersAndStopsAfterNever() throws Exception {
    initFromRemoteConfig("1.0.0");
    // Each pass asserts that no guide is shown yet and then logs one dashboard event, so the guide
    // appears only after the third event.
    for (int i = 0; i < 3; i++) {
      assertEquals(RatingGuideType.RATING_NONE, mgr.getGuideType("2050"));
      mgr.logTriggerEvent("2050", "dashboard");
    }
    assertEquals(RatingGuideType.RATING_WITH_NOT_NOW, mgr.getGuideType("2050"));
    // Events logged for product 2050 give no guide to product 1234.
    assertEquals(RatingGuideType.RATING_NONE, mgr.getGuideType("1234"));

    // After "not now", the earlier events no longer count: five eqChange events are needed before
    // the guide returns, this time offering "never".
    mgr.logUserAction(UserAction.ACTION_NOT_NOW);
    assertEquals(RatingGuideType.RATING_NONE, mgr.getGuideType("2050"));
    for (int i = 0; i < 5; i++) mgr.logTriggerEvent("2050", "eqChange");
    assertEquals(RatingGuideType.RATING_WITH_NEVER, mgr.getGuideType("2050"));

    // After "never", further events bring no guide.
    mgr.logUserAction(UserAction.ACTION_NEVER);
    for (int i = 0; i < 5; i++) mgr.logTriggerEvent("2050", "dashboard");
    assertEquals(RatingGuideType.RATING_NONE, mgr.getGuideType("2050"));
  }

  @Test
  public void blacklistedAppVersionGetsNoGuide() throws Exception {
    // With "dashboard":1, one event would show the guide, but app version 2.0.0 is on the
    // blacklist.
    String config = "{\"enable\":true,\"triggers\":{\"dashboard\":1},\"blackList\":{\"appVersion\":[\"2.0.0\"]}}";
    mgr.init(ctx, "2.0.0", config);
    mgr.logTriggerEvent("2050", "dashboard");
    assertEquals(RatingGuideType.RATING_NONE, mgr.getGuideType("2050"));
    mgr.init(ctx, "2.0.1", config);
    // The event logged under 2.0.0 still counts after init with 2.0.1, so the guide shows without
    // a new event.
    assertEquals(RatingGuideType.RATING_WITH_NOT_NOW, mgr.getGuideType("2050"));
  }

  @Test
  public void noConfigWhileTheCloudIsDown() throws Exception {
    VendorCloud.stop();
    try {
      // With the cloud stopped, the fetch ends in onFailure. The finally restarts the cloud for
      // the other tests.
      assertEquals("failure", fetch());
    } finally {
      VendorCloud.start();
    }
  }

  private void initFromRemoteConfig(String appVersion) throws Exception {
    // Success is asserted first, so the config string is read only after a completed fetch.
    assertEquals("success", fetch());
    mgr.init(ctx, appVersion, RemoteConfig.getInstance().getString("RatingInAppAndroid2"));
  }

  private static String fetch() throws InterruptedException {
    // A one-element array lets the anonymous callback write the result that the method returns.
    String[] result = {null};
    RemoteConfig.getInstance().setCallback(new RemoteConfigCallback() {
      @Override public void onSuccess() { result[0] = "success"; }
      @Override public void onFailure() { result[0] = "failure"; }
    });
    // The callback may be posted to the main thread, so each 50 ms wait also idles the main
    // looper. The wait lasts at most about 5 s.
    for (int i = 0; i < 100 && result[0] == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The result is still null if no callback came in time, which fails the caller's assertEquals.
    return result[0];
  }
}
