/*
 * Checks analytics collected through FbAwsAnalyticsManager and SADataAnalyticManager. Device and
 * app counts must be posted to VendorCloud, and the upload rules must hold back repeated,
 * over-limit and unsupported uploads. A rejected reply must keep the counts in storage, protocol-4
 * analytics must go to their own path, and app events must be logged through Firebase Analytics.
 * Before each test the context is the application, SpeakerTests marks the network online, and the
 * AWS library and StorageManager are set up again. upload waits on the callback and returns null
 * when none arrives, and lastPostFor reads posted bodies back from files under POSTED.
 */
package com.quavorio.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;


import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavorio.firebase.protocol_4.Firebase4PortableDeviceAnalyticsMgr;
import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.sdk.SpeakerTests;
import com.quavorio.utils.SharePreferenceHelper;
import com.quavorio.sdk.protocol4.cmd.analytics.DeviceAnalyticsFeature4;
import com.ralteto.awsdataanalysisilib.imp.BaseDataAnalyticManager;
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager;
import com.ralteto.awsdataanalysisilib.imp.StorageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import telnodex.model.RequestPayloadDataDeviceAnalytics;

/** Device and app analytics reach the vendor cloud stand-in under the upload rules; app events reach Firebase. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsUploadTest {
    /**
     * Folder where each posted body is read back from, one folder per path holding files named 1,
     * 2, 3 and so on, in the order posted.
     */
    private static final File POSTED = new File("target/cloud-posted/audio-gateway.example/prod-stage");
    private Context context;

    @BeforeClass
    public static void cloud() throws Exception {
        VendorCloud.start();
    }

    @Before
    public void online() {
        context = RuntimeEnvironment.getApplication();
        SpeakerTests.online();
        FbAwsAnalyticsManager.initAWSLib(context, BaseDataAnalyticManager.SOURCE.SMART_AUDIO);
        StorageManager.getInstance().init(context); // each test is a fresh install
    }

    /** The device as the connecting screen registers it: MAC, hex PID, firmware, colour. */
    private void connect(String mac, boolean supported) {
        AwsData data = new AwsData();
        data.key = mac;
        data.deviceName = "Speaker";
        // The PID is given as the hex string 2041, and the posted body carries it as the number
        // 0x2041, which is 8257.
        data.pid = "2041";
        data.fwVersion = "1.4.2";
        data.mid = 3;
        data.midName = "Blue";
        // With isSupport false, nothing is collected for the MAC; uploadRules checks this.
        data.isSupport = supported;
        FbAwsAnalyticsManager.initCurrentSmartAudioDevice(data);
    }

    /**
     * Uploads as the connecting screen does (with the device's analytics, or the early upload
     * without them) and returns the listener's result, or null when the rules kept it from starting.
     */
    private Boolean upload(boolean withDeviceData) throws InterruptedException {
        // Every upload starts with is_device_disconnected_last_time stored as true.
        SharePreferenceHelper.INSTANCE.setBoolean(context, "is_device_disconnected_last_time", true);
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean result = new AtomicBoolean();
        FbAwsAnalyticsManager.uploadSADataToServer(context, withDeviceData, success -> {
            result.set(success);
            done.countDown();
        });
        // Null means the callback did not run within 3 s, which is how a rule-blocked upload shows
        // up here. Otherwise the value is whatever the listener was given.
        return done.await(3, TimeUnit.SECONDS) ? result.get() : null;
    }

    /** The last body posted to the cloud stand-in's path that names the MAC (any body for null). */
    public static JsonObject lastPostFor(String path, String mac) throws Exception {
        // listFiles only gives the count; each file is then opened by the name n from 1 to the
        // count, so the last match wins. For example, with three posts of which 1 and 3 name the
        // MAC, post 3 is returned. A missing folder gives null, and so does a folder with no
        // match.
        File[] posts = new File(POSTED, path).listFiles();
        JsonObject found = null;
        for (int n = 1; posts != null && n <= posts.length; n++) {
            String body = new String(Files.readAllBytes(new File(POSTED, path + "/" + n).toPath()), StandardCharsets.UTF_8);
            if (mac == null || body.contains(mac)) {
                found = JsonParser.parseString(body).getAsJsonObject();
            }
        }
        return found;
    }

    @Test
    public void connectedSpeakerAnalyticsReachTheCloud() throws Exception {
        connect("00:11:22:33:44:01", true);
        // Each log call adds one to the current device's payload, which is why party and
        // appToneToggle are posted as 1.
        SADataAnalyticManager.getInstance().logSpeakerParty();
        SADataAnalyticManager.getInstance().logAppToneToggle();
        RequestPayloadDataDeviceAnalytics device = new RequestPayloadDataDeviceAnalytics();
        device.setJblConnect(7);
        FbAwsAnalyticsManager.logSADeviceInfo(device);

        assertEquals(Boolean.TRUE, upload(true));

        JsonObject data = lastPostFor("devicesinfo", "00:11:22:33:44:01").getAsJsonObject("data");
        assertEquals("UpdateSmartAudioAnalyticsReq", data.get("cmd").getAsString());
        JsonObject device0 = data.getAsJsonObject("harmanDevice");
        assertEquals(0x2041, device0.get("productId").getAsInt());
        assertEquals("1.4.2", device0.get("firmwareVersion").getAsString());
        assertEquals(7, data.getAsJsonObject("deviceAnalytics").get("jblConnect").getAsInt());
        JsonObject app = data.getAsJsonObject("appAnalytics");
        assertEquals(1, app.getAsJsonObject("speakerMode").get("party").getAsInt());
        assertEquals(1, app.get("appToneToggle").getAsInt());
        assertEquals("Android", app.get("appPlatform").getAsString());
        // accepted: the counters start again from zero
        assertEquals(0, (int) StorageManager.getInstance().getCurRequestPayload("00:11:22:33:44:01")
                .getData().getAppAnalytics().getSpeakerMode().getParty());
    }

    @Test
    public void uploadRules() throws Exception {
        connect("00:11:22:33:44:02", true);
        // The first upload goes through. The second comes right after it and gets no callback at
        // all.
        assertEquals(Boolean.TRUE, upload(false));
        // not again within a minute, even for a device selected anew
        connect("00:11:22:33:44:02", true);
        assertNull(upload(false));
        // at most the daily number
        SharePreferenceHelper.INSTANCE.setLong(context, "key_previous_time", 0);
        SharePreferenceHelper.INSTANCE.setInt(context, "key_upload_times", 51);
        assertNull(upload(false));
        // a device whose PID does not support analytics is not collected
        connect("00:11:22:33:44:03", false);
        assertNull(StorageManager.getInstance().getCurRequestPayload("00:11:22:33:44:03"));
    }

    @Test
    public void replyWithoutStatusOneKeepsTheDataAcrossRestarts() throws Exception {
        // A devicesinfo reply file under a temporary cloud.dir makes the cloud answer with status
        // 0. The property is cleared in finally so that later tests get the normal replies.
        File cloudDir = Files.createTempDirectory("cloud").toFile();
        new File(cloudDir, "audio-gateway.example/prod-stage").mkdirs();
        Files.write(new File(cloudDir, "audio-gateway.example/prod-stage/devicesinfo").toPath(),
                "{\"response\":{\"status\":0}}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("cloud.dir", cloudDir.getPath());
        try {
            connect("00:11:22:33:44:04", true);
            SADataAnalyticManager.getInstance().logSpeakerStereo();
            // A reply status other than 1 reaches the listener as FALSE.
            assertEquals(Boolean.FALSE, upload(false));
        } finally {
            System.clearProperty("cloud.dir");
        }
        // Re-initialising StorageManager reads the stored payloads back. The stereo count of 1
        // survives because the rejected upload did not reset it, unlike the accepted upload in
        // connectedSpeakerAnalyticsReachTheCloud.
        StorageManager.getInstance().init(context); // the app starts again
        assertEquals(1, (int) StorageManager.getInstance().getCurRequestPayload("00:11:22:33:44:04")
                .getData().getAppAnalytics().getSpeakerMode().getStereo());
    }

    @Test
    public void protocol4AnalyticsAreUploaded() throws Exception {
        // shaped as the dashboard builds it from what the speaker reports
        Map<String, Object> payload = new HashMap<>();
        // The General and Portable sections are keyed by each feature's cloud name and nested
        // under AnalyticsKey, next to a PartitionKey.
        payload.put(DeviceAnalyticsFeature4.General.getCloudName(), Collections.singletonMap("mac", "00:11:22:33:44:05"));
        payload.put(DeviceAnalyticsFeature4.Portable.getCloudName(), Collections.singletonMap(DeviceAnalyticsFeature4.TimesOfDutPowerOn.getCloudName(), 3));
        Map<String, Object> analytics = new HashMap<>();
        analytics.put(DeviceAnalyticsFeature4.PartitionKey.getCloudName(), "1700000000000");
        analytics.put(DeviceAnalyticsFeature4.AnalyticsKey.getCloudName(), payload);
        String json = new Gson().toJson(analytics);
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean uploaded = new AtomicBoolean();
        // The Kotlin callback has to return Unit.INSTANCE.
        Firebase4PortableDeviceAnalyticsMgr.INSTANCE.uploadAwsServer(false, json, isUploaded -> {
            uploaded.set(isUploaded);
            done.countDown();
            return kotlin.Unit.INSTANCE;
        });
        // Waits up to 10 s, longer than upload's 3 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(uploaded.get());
        // Parsed JSON trees are compared, so the posted body must match the sent one field for
        // field, whatever the key order.
        assertEquals(JsonParser.parseString(json), lastPostFor("portableanalytics", "00:11:22:33:44:05"));
    }

    @Test
    public void appEventsReachFirebaseAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString("event_action", "dashboard_eq");
        FbAwsAnalyticsManager.logEvent(context, "event_action", null, bundle);
        // Robolectric collects android.util.Log output in ShadowLog, so the event is found by its
        // tag, its name and the bundle value.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("logEvent event_action") && log.msg.contains("dashboard_eq")));
    }
}
