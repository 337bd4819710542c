/*
 * Records usage counters for the currently connected device in a stored request payload, and
 * getInstance gives one shared instance. getInitializedRequestPayload builds a fresh payload with
 * every app analytics field zeroed or empty, and unInitRequestPayload zeroes those same fields on
 * the stored payload. checkPayloadData decides whether a payload is complete enough to use. Each
 * public log method fetches the payload for currentAddress from StorageManager, returns early with
 * an error log if there is none, changes one field, then passes the payload back through
 * updateCurRequestPayload, so currentAddress must be set before any logging.
 */
package com.ralteto.awsdataanalysisilib.imp;

import android.content.Context;

import com.quavorio.log.Logger;
import com.ralteto.awsdataanalysisilib.api.ISADataAnalytics;

import telnodex.model.RequestPayload;
import telnodex.model.RequestPayloadData;
import telnodex.model.RequestPayloadDataAppAnalytics;
import telnodex.model.RequestPayloadDataAppAnalyticsSpeakerMode;
import telnodex.model.RequestPayloadDataDeviceAnalytics;
import telnodex.model.RequestPayloadDataHarmanDevice;

public class SADataAnalyticManager extends BaseDataAnalyticManager implements ISADataAnalytics {

    /**
     * Every log call in this class is written under this tag string, including calls from the
     * speaker mode and validation paths.
     */
    private static final String TAG = "BaseDataAnalyticManager";

    /**
     * Declared volatile so that a thread reading a non-null reference outside the lock sees a
     * fully constructed object, which the unlocked first check in getInstance depends on.
     */
    private static volatile SADataAnalyticManager instance;


    /**
     * Double-checked locking: the first null test skips the lock once the instance exists. The
     * second test, inside the lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static SADataAnalyticManager getInstance() {
        if (instance == null) {
            synchronized (SADataAnalyticManager.class) {
                if (instance == null) {
                    // Only reached by the first thread to take the lock while instance is still
                    // null. Later callers, and any thread that was waiting on the lock, return
                    // this same object.
                    instance = new SADataAnalyticManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean init(Context context) {
        // The source is set before delegating, so the value is already in place while the base
        // initialization runs. The boolean result of the base call is returned unchanged.
        eSource = SOURCE.SMART_AUDIO;
        return super.init(context);
    }

    @Override
    public RequestPayload getInitializedRequestPayload() {
        // Builds a new payload rather than reading storage, so it works before any payload exists
        // for the current address.
        RequestPayload requestPayload = new RequestPayload();
        requestPayload.setData(new RequestPayloadData());
        // The device holder is created empty. checkHarmanDevice rejects it until its MAC address,
        // firmware version, product name and color name are all filled in.
        requestPayload.getData().setHarmanDevice(new RequestPayloadDataHarmanDevice());

        // The analytics object is attached to the payload first and filled afterwards through the
        // same reference, so the payload holds the populated values. Device analytics is not set
        // here; logDeviceInfo attaches it later.
        RequestPayloadDataAppAnalytics appAnalytics = new RequestPayloadDataAppAnalytics();
        requestPayload.getData().setAppAnalytics(appAnalytics);
        // Speaker mode counts start at zero. logSpeakerMode can then add one to an existing value
        // instead of building a new holder.
        RequestPayloadDataAppAnalyticsSpeakerMode speakerMode = new RequestPayloadDataAppAnalyticsSpeakerMode();
        // Every counter starts at an explicit 0 rather than being left unset. A later log call
        // then reads 0 and writes 1 without taking its null branch.
        speakerMode.setSingle(0);
        speakerMode.setParty(0);
        speakerMode.setStereo(0);
        appAnalytics.setSpeakerMode(speakerMode);
        appAnalytics.setAppToneToggle(0);
        appAnalytics.setAppMFBMode(0);
        appAnalytics.setAppHFPToggle(0);
        appAnalytics.setAppEQMode(0);
        appAnalytics.setOtaTriggered(0);
        appAnalytics.setOtaSuccessful(0);
        appAnalytics.setOtaUnsuccessful(0);
        appAnalytics.setOtaDuration(0);

        // The platform and device text fields start as empty strings, not null.
        appAnalytics.setAppPlatform("");
        appAnalytics.setAppPlatVer("");
        appAnalytics.setMobDevBrand("");
        appAnalytics.setMobModel("");

        appAnalytics.setAppVolume(0);
        appAnalytics.setAppDurationJBLConnect(0);
        appAnalytics.setCustomizeEQ(0);

        // The ten light counters are zeroed one by one. Each of them has a matching logAppLightN
        // method that increments it.
        appAnalytics.setAppLightT1(0);
        appAnalytics.setAppLightT2(0);
        appAnalytics.setAppLightT3(0);
        appAnalytics.setAppLightT4(0);
        appAnalytics.setAppLightT5(0);
        appAnalytics.setAppLightT6(0);
        appAnalytics.setAppLightT7(0);
        appAnalytics.setAppLightT8(0);
        appAnalytics.setAppLightT9(0);
        appAnalytics.setAppLightT10(0);
        return requestPayload;
    }

    /**
     * Resets the app analytics counters of the stored payload for the current device.
     */
    @Override
    RequestPayload unInitRequestPayload() {
        // The payload is read from storage for currentAddress and changed in place. The same
        // object is returned; this method does not call updateCurRequestPayload itself.
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        RequestPayloadDataAppAnalyticsSpeakerMode speakerMode = new RequestPayloadDataAppAnalyticsSpeakerMode();
        speakerMode.setSingle(0);
        speakerMode.setParty(0);
        speakerMode.setStereo(0);
        // A new zeroed speaker mode object replaces the existing one instead of clearing its three
        // fields. The device holder and device analytics are not touched by this reset.
        requestPayload.getData().getAppAnalytics().setSpeakerMode(speakerMode);

        requestPayload.getData().getAppAnalytics().setAppToneToggle(0);
        requestPayload.getData().getAppAnalytics().setAppMFBMode(0);
        requestPayload.getData().getAppAnalytics().setAppHFPToggle(0);
        requestPayload.getData().getAppAnalytics().setAppEQMode(0);
        requestPayload.getData().getAppAnalytics().setOtaTriggered(0);
        requestPayload.getData().getAppAnalytics().setOtaSuccessful(0);
        requestPayload.getData().getAppAnalytics().setOtaUnsuccessful(0);
        requestPayload.getData().getAppAnalytics().setOtaDuration(0);

        requestPayload.getData().getAppAnalytics().setAppPlatform("");
        requestPayload.getData().getAppAnalytics().setAppPlatVer("");
        requestPayload.getData().getAppAnalytics().setMobDevBrand("");
        requestPayload.getData().getAppAnalytics().setMobModel("");

        requestPayload.getData().getAppAnalytics().setAppVolume(0);
        requestPayload.getData().getAppAnalytics().setAppDurationJBLConnect(0);
        requestPayload.getData().getAppAnalytics().setCustomizeEQ(0);

        requestPayload.getData().getAppAnalytics().setAppLightT1(0);
        requestPayload.getData().getAppAnalytics().setAppLightT2(0);
        requestPayload.getData().getAppAnalytics().setAppLightT3(0);
        requestPayload.getData().getAppAnalytics().setAppLightT4(0);
        requestPayload.getData().getAppAnalytics().setAppLightT5(0);
        requestPayload.getData().getAppAnalytics().setAppLightT6(0);
        requestPayload.getData().getAppAnalytics().setAppLightT7(0);
        requestPayload.getData().getAppAnalytics().setAppLightT8(0);
        requestPayload.getData().getAppAnalytics().setAppLightT9(0);
        requestPayload.getData().getAppAnalytics().setAppLightT10(0);

        return requestPayload;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which is logged at debug level.
     * The order is: a complete device holder, then device analytics only when needDeviceAnalytics
     * is true, then a non-null currentAddress.
     */
    @Override
    boolean checkPayloadData(RequestPayload requestPayload, boolean needDeviceAnalytics) {
        RequestPayloadDataHarmanDevice harmanDevice = requestPayload.getData().getHarmanDevice();
        RequestPayloadDataDeviceAnalytics deviceAnalytics = requestPayload.getData().getDeviceAnalytics();
        // Testing for null first keeps checkHarmanDevice from being called on a null holder.
        if (harmanDevice == null || !checkHarmanDevice(harmanDevice)) {
            Logger.d(TAG, "checkPayloadData HarmanDevice contains null");
            return false;
        }
        // With needDeviceAnalytics false, a payload without device analytics still passes. This
        // matches a payload built by getInitializedRequestPayload before logDeviceInfo has run.
        if (needDeviceAnalytics && deviceAnalytics == null) {
            Logger.d(TAG, "checkPayloadData DeviceAnalytics contains null");
            return false;
        }
        if (currentAddress == null) {
            Logger.d(TAG, "checkPayloadData currentAddress is null");
            return false;
        }
        return true;
    }

    /**
     * Replaces the stored device analytics object as a whole with the given one, including null,
     * instead of merging fields. The updated payload is then written back for the same address.
     */
    public void logDeviceInfo(RequestPayloadDataDeviceAnalytics deviceAnalytics) {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logDeviceInfo requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        requestPayload.getData().setDeviceAnalytics(deviceAnalytics);
        Logger.i(TAG, "logDeviceInfo deviceAnalytics: " + deviceAnalytics);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    /**
     * These three public methods each pass a fixed enum constant to logSpeakerMode, which does the
     * storage read, increment and write.
     */
    public void logSpeakerSingle() {
        logSpeakerMode(APPNormalCount.SINGLE);
    }

    public void logSpeakerStereo() {
        logSpeakerMode(APPNormalCount.STEREO);
    }

    public void logSpeakerParty() {
        logSpeakerMode(APPNormalCount.PARTY);
    }

    /**
     * Counter pattern shared by most log methods below. A null stored count is treated as 0, then
     * one is added and the payload is saved. For example, null becomes 1 and 4 becomes 5.
     */
    public void logAppToneToggle() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppToneToggle requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer appToneToggle = requestPayload.getData().getAppAnalytics().getAppToneToggle();
        if (appToneToggle == null) {
            appToneToggle = 0;
        }
        // Integer unboxes, increments and reboxes here. The new value is then set back on the
        // payload, because the local variable is not linked to the stored field.
        appToneToggle++;
        requestPayload.getData().getAppAnalytics().setAppToneToggle(appToneToggle);
        Logger.d(TAG, "logAppToneToggle: " + appToneToggle);
        // Writing back is the last step and only happens when a payload was found. An early return
        // leaves storage unchanged.
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logAppMfbMode() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppMfbMode requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer appMFBMode = requestPayload.getData().getAppAnalytics().getAppMFBMode();
        if (appMFBMode == null) {
            appMFBMode = 0;
        }
        appMFBMode++;
        requestPayload.getData().getAppAnalytics().setAppMFBMode(appMFBMode);
        Logger.d(TAG, "logAppMfbMode: " + appMFBMode);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logAppHfpToggle() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppHfpToggle requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer appHFPToggle = requestPayload.getData().getAppAnalytics().getAppHFPToggle();
        if (appHFPToggle == null) {
            appHFPToggle = 0;
        }
        appHFPToggle++;
        requestPayload.getData().getAppAnalytics().setAppHFPToggle(appHFPToggle);
        Logger.d(TAG, "logAppHfpToggle: " + appHFPToggle);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logAppEqMode() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppEqMode requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer mode = requestPayload.getData().getAppAnalytics().getAppEQMode();
        if (mode == null) {
            mode = 0;
        }
        mode++;
        requestPayload.getData().getAppAnalytics().setAppEQMode(mode);
        Logger.d(TAG, "logAppEqMode: " + mode);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logOtaTriggered() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logOtaTriggered requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        // These debug lines print the payload, its data, its analytics and the current count
        // before the increment. They make it possible to see which level was missing if a later
        // access fails.
        Logger.d(TAG, "requestPayload: " + requestPayload);
        Logger.d(TAG, "requestPayload getData: " + requestPayload.getData());
        Logger.d(TAG, "requestPayload getAppAnalytics: " + requestPayload.getData().getAppAnalytics());
        Logger.d(TAG, "requestPayload getOtaTriggered: " + requestPayload.getData().getAppAnalytics().getOtaTriggered());
        Integer otaTriggered = requestPayload.getData().getAppAnalytics().getOtaTriggered();
        if (otaTriggered == null) {
            otaTriggered = 0;
        }
        otaTriggered++;
        requestPayload.getData().getAppAnalytics().setOtaTriggered(otaTriggered);
        Logger.d(TAG, "logOtaTriggered: " + otaTriggered);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logOtaSuccessful() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logOtaSuccessful requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer otaSuccessful = requestPayload.getData().getAppAnalytics().getOtaSuccessful();
        if (otaSuccessful == null) {
            otaSuccessful = 0;
        }
        otaSuccessful++;
        requestPayload.getData().getAppAnalytics().setOtaSuccessful(otaSuccessful);
        Logger.d(TAG, "logOtaSuccessful: " + otaSuccessful);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logOtaUnsuccessful() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logOtaUnsuccessful requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer otaUnsuccessful = requestPayload.getData().getAppAnalytics().getOtaUnsuccessful();
        if (otaUnsuccessful == null) {
            otaUnsuccessful = 0;
        }
        otaUnsuccessful++;
        requestPayload.getData().getAppAnalytics().setOtaUnsuccessful(otaUnsuccessful);
        Logger.d(TAG, "logOtaUnsuccessful: " + otaUnsuccessful);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    /**
     * Accumulates instead of counting: the argument is added to the stored total. For example, a
     * stored 30 plus a duration of 12 saves 42, and a negative argument lowers the total.
     */
    public void logOtaDuration(int duration) {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logOtaDuration requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer otaDuration = requestPayload.getData().getAppAnalytics().getOtaDuration();
        if (otaDuration == null) {
            otaDuration = 0;
        }
        otaDuration += duration;
        requestPayload.getData().getAppAnalytics().setOtaDuration(otaDuration);
        Logger.d(TAG, "logOtaDuration: " + otaDuration);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    /**
     * Overwrites instead of accumulating: the stored value becomes count exactly. For example, a
     * stored 7 followed by logAppVolume(3) leaves 3.
     */
    public void logAppVolume(int count) {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppVolume requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        requestPayload.getData().getAppAnalytics().setAppVolume(count);
        Logger.d(TAG, "logAppVolume: " + count);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    /**
     * Adds the given duration to the stored total, with null treated as 0. For example, null plus
     * 20 saves 20, and a later call with 15 saves 35.
     */
    public void logAppDurationJblConnect(int duration) {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppDurationJblConnect requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer curTime = requestPayload.getData().getAppAnalytics().getAppDurationJBLConnect();
        if (curTime == null) {
            curTime = 0;
        }
        curTime += duration;
        requestPayload.getData().getAppAnalytics().setAppDurationJBLConnect(curTime);
        Logger.d(TAG, "logAppDurationJblConnect: " + curTime);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    /**
     * Same increment pattern as the toggle counters. Each call adds exactly one, whatever changed
     * in the EQ.
     */
    public void logCustomizeEQ() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logCustomizeEQ requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer customizeEQ = requestPayload.getData().getAppAnalytics().getCustomizeEQ();
        if (customizeEQ == null) {
            customizeEQ = 0;
        }
        customizeEQ++;
        requestPayload.getData().getAppAnalytics().setCustomizeEQ(customizeEQ);
        Logger.d(TAG, "logCustomizeEQ: " + customizeEQ);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    /**
     * logAppLight1 through logAppLight10 are identical apart from the field they read and write.
     * Each one increments its own light counter from null-or-current by one and saves the payload.
     */
    public void logAppLight1() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppLight1 requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer lightX = requestPayload.getData().getAppAnalytics().getAppLightT1();
        if (lightX == null) {
            lightX = 0;
        }
        lightX++;
        requestPayload.getData().getAppAnalytics().setAppLightT1(lightX);
        Logger.d(TAG, "logAppLight1: " + lightX);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logAppLight2() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppLight2 requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer lightX = requestPayload.getData().getAppAnalytics().getAppLightT2();
        if (lightX == null) {
            lightX = 0;
        }
        lightX++;
        requestPayload.getData().getAppAnalytics().setAppLightT2(lightX);
        Logger.d(TAG, "logAppLight2: " + lightX);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logAppLight3() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppLight3 requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer lightX = requestPayload.getData().getAppAnalytics().getAppLightT3();
        if (lightX == null) {
            lightX = 0;
        }
        lightX++;
        requestPayload.getData().getAppAnalytics().setAppLightT3(lightX);
        Logger.d(TAG, "logAppLight3: " + lightX);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logAppLight4() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppLight4 requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer lightX = requestPayload.getData().getAppAnalytics().getAppLightT4();
        if (lightX == null) {
            lightX = 0;
        }
        lightX++;
        requestPayload.getData().getAppAnalytics().setAppLightT4(lightX);
        Logger.d(TAG, "logAppLight4: " + lightX);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logAppLight5() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppLight5 requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer lightX = requestPayload.getData().getAppAnalytics().getAppLightT5();
        if (lightX == null) {
            lightX = 0;
        }
        lightX++;
        requestPayload.getData().getAppAnalytics().setAppLightT5(lightX);
        Logger.d(TAG, "logAppLight5: " + lightX);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logAppLight6() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppLight6 requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer lightX = requestPayload.getData().getAppAnalytics().getAppLightT6();
        if (lightX == null) {
            lightX = 0;
        }
        lightX++;
        requestPayload.getData().getAppAnalytics().setAppLightT6(lightX);
        Logger.d(TAG, "logAppLight6: " + lightX);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logAppLight7() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppLight7 requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer lightX = requestPayload.getData().getAppAnalytics().getAppLightT7();
        if (lightX == null) {
            lightX = 0;
        }
        lightX++;
        requestPayload.getData().getAppAnalytics().setAppLightT7(lightX);
        Logger.d(TAG, "logAppLight7: " + lightX);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logAppLight8() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppLight8 requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer lightX = requestPayload.getData().getAppAnalytics().getAppLightT8();
        if (lightX == null) {
            lightX = 0;
        }
        lightX++;
        requestPayload.getData().getAppAnalytics().setAppLightT8(lightX);
        Logger.d(TAG, "logAppLight8: " + lightX);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logAppLight9() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppLight9 requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer lightX = requestPayload.getData().getAppAnalytics().getAppLightT9();
        if (lightX == null) {
            lightX = 0;
        }
        lightX++;
        requestPayload.getData().getAppAnalytics().setAppLightT9(lightX);
        Logger.d(TAG, "logAppLight9: " + lightX);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    public void logAppLight10() {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppLight10 requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer lightX = requestPayload.getData().getAppAnalytics().getAppLightT10();
        if (lightX == null) {
            lightX = 0;
        }
        lightX++;
        requestPayload.getData().getAppAnalytics().setAppLightT10(lightX);
        Logger.d(TAG, "logAppLight10: " + lightX);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    /**
     * Shared by logSpeakerSingle, logSpeakerStereo and logSpeakerParty. It increments one of three
     * speaker mode counts on the stored payload and writes the payload back.
     */
    private void logSpeakerMode(APPNormalCount count) {
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logSpeakerMode requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        RequestPayloadDataAppAnalyticsSpeakerMode speakerMode = requestPayload.getData().getAppAnalytics().getSpeakerMode();
        // If the stored payload has no speaker mode holder, a zeroed one is created, so the first
        // call yields a count of 1 for the chosen mode and 0 for the other two.
        if (speakerMode == null) {
            speakerMode = new RequestPayloadDataAppAnalyticsSpeakerMode();
            speakerMode.setStereo(0);
            speakerMode.setParty(0);
            speakerMode.setSingle(0);
        }
        // Only SINGLE, PARTY and STEREO change a count. Any other enum value matches no branch,
        // and the payload is still written back with its counts unchanged.
        if (count == APPNormalCount.SINGLE) {
            speakerMode.setSingle(speakerMode.getSingle() + 1);
        } else if (count == APPNormalCount.PARTY) {
            speakerMode.setParty(speakerMode.getParty() + 1);
        } else if (count == APPNormalCount.STEREO) {
            speakerMode.setStereo(speakerMode.getStereo() + 1);
        }
        // Setting the holder back is needed when it was just created in the null branch. Otherwise
        // the new object would never be attached to the payload.
        requestPayload.getData().getAppAnalytics().setSpeakerMode(speakerMode);
        Logger.d(TAG, "logSpeakerMode: " + speakerMode);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    /**
     * All four fields must be non-null for the holder to pass. An empty string counts as present,
     * since only null is tested.
     */
    private boolean checkHarmanDevice(RequestPayloadDataHarmanDevice harmanDevice) {
        if (harmanDevice.getMacAddress() == null ||
                harmanDevice.getFirmwareVersion() == null ||
                harmanDevice.getProductName() == null ||
                harmanDevice.getColorName() == null) {
            return false;
        }
        return true;
    }

    /**
     * Within this class only SINGLE, PARTY and STEREO are read, in logSpeakerMode. Every other
     * counter is updated by its own dedicated log method and not through this enum.
     */
    public enum APPNormalCount {
        ToneToggle,
        MFBMode,
        HFPToggle,
        EQMode,
        OTATriggered,
        OTASuccessful,
        OTAUnsuccessful,
        OTADuration,
        AppVolume,
        AppDurationJBLConnect,
        STEREO,
        PARTY,
        SINGLE,
        CustomizeEQ
    }
}
