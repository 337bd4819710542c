package com.quavorio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import com.quavorio.host.speaker.SpeakerHost;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.setting.AppConfig;
import com.quavorio.sdk.setting.LightShowConfig;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.JsonUtil;
import com.quavorio.sdk.utils.StringUtility;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/** What the transport tests share: a fresh DeviceMgr on the bundled product list, and the clock. */
public final class SpeakerTests {
  /** Products of the stand-in speakers: protocol 4, classic frames, TWS (SPP), Pulse light show. */
  public static final String P4 = "2107";
  public static final String CLASSIC = "204f";
  static final String TWS = "0023";
  static final String PULSE = "1f56";

  private SpeakerTests() {}

  /** The listed device with this product ID. */
  static HmDevice listed(String pid) {
    for (HmDevice d : DeviceMgr.INSTANCE.getScanManager().getDeviceList()) {
      if (pid.equalsIgnoreCase(d.getDevicePid())) return d;
    }
    throw new AssertionError("not listed: " + pid);
  }

  static Application init() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ((AtomicBoolean) ReflectionHelpers.getStaticField(DeviceMgr.class, "initialized")).set(false);
    DeviceMgr.INSTANCE.init(app, SdkTestConfig.load(app));
    DeviceUtils.setSupportLightShowConfig(JsonUtil.getJson().fromJson(
        StringUtility.readAssetsFile(app, "LightShowList.json"), LightShowConfig.class));
    DeviceMgr.INSTANCE.setAppConfig(new AppConfig());
    return app;
  }

  /** Runs the main looper for the given time of the fake clock. */
  public static void run(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Runs the main looper until the condition holds (the SPP streams run on real threads). */
  public static void runUntil(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 600 && !condition.call(); i++) {
      run(10);
      Thread.sleep(5);
    }
    if (!condition.call()) throw new AssertionError("condition not reached");
  }

  /** Scans until the device with this product ID is listed. */
  public static HmDevice find(String pid) throws Exception {
    HmDevice[] found = new HmDevice[1];
    com.quavorio.sdk.scan.ScanManager.ScanListener listener = new com.quavorio.sdk.scan.ScanManager.ScanListener() {
      @Override public void onScanResult(HmDevice device) {
        if (pid.equalsIgnoreCase(device.getDevicePid())) found[0] = device;
      }
      @Override public void onDeviceOffline(HmDevice device) {}
      @Override public void onScanFailed(int errorCode, String message) {}
    };
    DeviceMgr.INSTANCE.getScanManager().addScanListener(java.util.Collections.emptyList(), listener, null);
    runUntil(() -> found[0] != null);
    DeviceMgr.INSTANCE.getScanManager().removeScanListener(java.util.Collections.emptyList(), listener);
    return found[0];
  }

  static void stop() {
    SpeakerHost.stop();
  }

  /** The phone is on Wi-Fi with internet (Robolectric's networks have none): the uploads and fetches go ahead. */
  public static void online() {
    ConnectivityManager cm = Shadow.newInstanceOf(ConnectivityManager.class);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
  }

  /** DeviceMgr outlives each test's application: it starts afresh on the application's configs. */
  public static void appSdk() {
    ((AtomicBoolean) ReflectionHelpers.getStaticField(DeviceMgr.class, "initialized")).set(false);
    Application app = RuntimeEnvironment.getApplication();
    DeviceMgr.INSTANCE.init(app, SdkTestConfig.load(app));
    DeviceMgr.INSTANCE.setAppConfig(DeviceUtils.getAppConfig());
  }
}
