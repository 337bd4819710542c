/*
 * Checks what the app fetches from VendorCloud at start-up: the app-upgrade XML, the
 * unsupported-device config for each product, and the cross-AuraCast list. cloudUp runs once
 * before any test. It copies the stubs/cloud tree into a new temp directory, points the cloud.dir
 * property at that copy and starts VendorCloud, so a test can rewrite a served file without
 * touching stubs/cloud. The fetches finish on their own schedule, so the tests poll with await
 * until a result appears.
 */
package com.quavorio.jbl.portable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.jbl.portable.ui.activities.blacklist.UnSupportCodeConfigs;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.utils.AppUpgradeUtil;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.utils.SharePreferenceHelper;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start-up fetches from the cloud stand-in (a copy of stubs/cloud): app upgrade, unsupported devices, cross-AuraCast. */
@RunWith(RobolectricTestRunner.class)
public class CloudStartupTest {
  private static final String UPGRADE = "storage.vendor.example/JBLConnectPlus/AppUpdateConfig/AppUpdateConfig_Product.xml";
  /**
   * Root of the copied tree, shared by every test in the class.
   */
  private static Path cloud;

  @BeforeClass
  public static void cloudUp() throws Exception {
    Path from = Paths.get("stubs/cloud");
    cloud = Files.createTempDirectory("cloud");
    // Files.walk yields each directory before its contents, so createDirectories runs before any
    // file is copied into it. The try-with-resources closes the walk's stream.
    try (var files = Files.walk(from)) {
      for (Path p : (Iterable<Path>) files::iterator) {
        Path to = cloud.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
      }
    }
    // Set before VendorCloud.start(), so the property already names the copy when the cloud
    // starts.
    System.setProperty("cloud.dir", cloud.toString());
    VendorCloud.start();
  }

  @AfterClass
  public static void cloudBack() {
    // Removed after the class so later test classes do not inherit it.
    System.clearProperty("cloud.dir");
  }

  @Test
  public void homeOffersTheUpgradeForANewerAppVersionOnly() throws Exception {
    AppUpgradeUtil.startDownloadAppUpgradeInfo("https://" + UPGRADE); // as the app starts online
    // A non-null upgrade URL shows that the first fetch has finished.
    await(() -> AppUpgradeUtil.getUpgradeUrl() != null);
    // The XML as copied names version 6.9.12 (code 60912), and for it the test expects no upgrade
    // and no dialog on Home.
    assertFalse(AppUpgradeUtil.shouldAppUpgrade());
    Robolectric.buildActivity(MainTabActivity.class).setup();
    assertNull(ShadowDialog.getLatestDialog());

    Path xml = cloud.resolve(UPGRADE);
    // Raises the served version from 60912 to 60913, in the copy only; the next fetch must then
    // report an upgrade.
    Files.writeString(xml, Files.readString(xml).replace("\"6.9.12\" versionCode=\"60912\"", "\"6.9.13\" versionCode=\"60913\""));
    AppUpgradeUtil.startDownloadAppUpgradeInfo("https://" + UPGRADE);
    await(AppUpgradeUtil::shouldAppUpgrade);
    Robolectric.buildActivity(MainTabActivity.class).setup();
    // Runs the main-looper tasks the new activity posted; the upgrade dialog is expected to be
    // showing after them.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    TextView action = ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_dialog_action_text);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.upgrade_dialog_action_text), action.getText().toString());
    action.performClick(); // opens the store page that the cloud names
    // The started intent's data must equal the URL that AppUpgradeUtil read from the cloud.
    assertEquals(AppUpgradeUtil.getUpgradeUrl(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
  }

  @Test
  public void unsupportedDevicesConfigMarksTheSpeaker() throws Exception {
    await(() -> UnSupportCodeConfigs.Companion.getUnSupportedConfigs("2050") != null);
    assertTrue(UnSupportCodeConfigs.Companion.isBlacklistChipsetCodes(new byte[] {1, 2, 3, 4}, "2050"));
    // The two codes differ only in their last byte, so the whole code takes part in the match.
    assertFalse(UnSupportCodeConfigs.Companion.isBlacklistChipsetCodes(new byte[] {1, 2, 3, 5}, "2050"));
    assertTrue(UnSupportCodeConfigs.Companion.isEnabledPopupForChipId("2050"));
  }

  @Test
  public void actionFeatureCodesFrom80UpAreSentAsBytes() {
    // The fetched map is held here and put back in finally, so tests that run later still see it.
    java.util.HashMap<String, Object> saved = org.robolectric.util.ReflectionHelpers.getStaticField(UnSupportCodeConfigs.class, "configsMap");
    java.util.HashMap<String, Object> map = new java.util.HashMap<>();
    map.put("9999", com.quavorio.sdk.utils.JsonUtil.getJson().fromJson(
        "{\"action\": {\"feature_disable\": true, \"feature_list\": [\"1A\", \"80\", \"FF\"]}}", java.util.HashMap.class));
    org.robolectric.util.ReflectionHelpers.setStaticField(UnSupportCodeConfigs.class, "configsMap", map);
    try {
      // Each hex string becomes one byte: 1A is 26, while 80 (128) and FF (255) lie above Java's
      // signed byte range and come out as -128 and -1.
      org.junit.Assert.assertArrayEquals(new byte[] {0x1A, (byte) 0x80, (byte) 0xFF}, UnSupportCodeConfigs.Companion.requestActions("9999"));
    } finally {
      org.robolectric.util.ReflectionHelpers.setStaticField(UnSupportCodeConfigs.class, "configsMap", saved);
    }
  }

  @Test
  public void crossAuraCastListIsFetchedAndCached() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    // Shared-preferences key under which the fetched cross-AuraCast list is cached.
    String key = ctx.getPackageName() + "_CrossAuraCast_Config";
    await(() -> DeviceUtils.isAdvFormat5Device("4101"));
    assertTrue(SharePreferenceHelper.INSTANCE.getString(ctx, key, "").contains("\"pid\": \"4101\""));
  }

  /**
   * Polls up to 100 times with 50 ms sleeps, about 5 s, then asserts once more, so a timeout fails
   * the test.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(done.getAsBoolean());
  }
}
