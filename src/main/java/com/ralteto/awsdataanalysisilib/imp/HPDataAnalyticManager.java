/*
 * Collects per-device headphone usage analytics into a RequestPayload that StorageManager keeps
 * under the current device address, and validates such payloads field by field. Every public log
 * method first checks the inherited isSupport flag. It then loads the payload for the inherited
 * currentAddress, changes one part of it and writes the whole payload back with
 * updateCurRequestPayload. Counters are read, treated as 0 when null, incremented, and reset to 0
 * when they would reach Integer.MAX_VALUE; setting values are range-checked and replace the stored
 * value. The overridden base hooks build a fresh zeroed payload, zero the event counters of the
 * current payload, validate a payload and judge a firmware version string; init sets the headphone
 * source before the base initialisation runs.
 */
package com.ralteto.awsdataanalysisilib.imp;

import android.content.Context;

import com.google.gson.Gson;
import com.quavorio.log.Logger;
import com.ralteto.awsdataanalysisilib.api.IHPDataAnalytics;

import telnodex.model.RequestPayload;
import telnodex.model.RequestPayloadData;
import telnodex.model.RequestPayloadDataAppAnalytics;
import telnodex.model.RequestPayloadDataDeviceAnalytics;
import telnodex.model.RequestPayloadDataHarmanDevice;
import telnodex.model.RequestPayloadDataHeadphoneDeviceAnalytics;

/**
 * State shared with the base class drives every method: isSupport decides whether a log call does
 * anything, currentAddress selects which stored payload is read and written, and eSource is set
 * once in init.
 */
public class HPDataAnalyticManager extends BaseDataAnalyticManager implements IHPDataAnalytics {

    private String TAG = "HPDataAnalyticManager";
    /**
     * volatile makes the fully built instance visible to other threads once it is assigned, which
     * the unsynchronised first null check in getInstance depends on.
     */
    private static volatile HPDataAnalyticManager instance = null;

    /**
     * Double-checked locking. The outer check skips the class lock once the instance exists, and
     * the inner check stops two threads that both saw null from each creating an instance.
     */
    public static HPDataAnalyticManager getInstance() {
        if (instance == null) {
            synchronized (HPDataAnalyticManager.class) {
                if (instance == null) {
                    instance = new HPDataAnalyticManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean init(Context context) {
        // The source is assigned before delegating so that the base initialisation already sees
        // HEADPHONE when it runs.
        eSource = SOURCE.HEADPHONE;
        return super.init(context);
    }


    @Override
    boolean checkPayloadData(RequestPayload requestPayload, boolean isSuppotDa) {
        // All three sections are read up front; absent ones come back as null and are handled by
        // the checks below.
        RequestPayloadDataHarmanDevice harmanDevice = requestPayload.getData().getHarmanDevice();
        RequestPayloadDataDeviceAnalytics deviceAnalytics = requestPayload.getData().getDeviceAnalytics();
        RequestPayloadDataHeadphoneDeviceAnalytics hpDeviceAnalytics = requestPayload.getData().getHeadphoneDeviceAnalytics();

        if (harmanDevice == null) {
            Logger.e(TAG, "checkPayloadData ERROR: HarmanDevice is null");
            return false;
        }

        // Reached only with a non-null device section, which checkHarmanDevice needs because it
        // calls getters on it without a null test.
        if (!checkHarmanDevice(harmanDevice)) {
            Logger.e(TAG, "checkPayloadData ERROR: checkHarmanDevice is false");
            return false;
        }

        // The support flag is passed in by the caller, so a complete payload is still rejected
        // when device analytics are not supported.
        if (!isSuppotDa) {
            Logger.e(TAG, "checkPayloadData ERROR: isSupportDeviceDa false");
            return false;
        }

        // This fails only when both sections are missing; one of them being null is allowed as
        // long as the other passes the next check.
        if (deviceAnalytics == null && hpDeviceAnalytics == null) {
            Logger.e(TAG, "checkPayloadData ERROR: deviceAnalytics false");
            return false;
        }

        // One valid section is enough. checkDeviceAnalytics returns false for null, so a payload
        // that carries only the headphone section still passes through checkHpDeviceAnalytics.
        if(!checkDeviceAnalytics(deviceAnalytics) && !checkHpDeviceAnalytics(hpDeviceAnalytics)) {
            Logger.e(TAG, "checkPayloadData ERROR: deviceAnalytics or hpDeviceAnalytics is null");
            return false;
        }
        // Without a current address the stale-device comparison below cannot be made, so the
        // payload is rejected instead.
        if (currentAddress == null) {
           Logger.e(TAG,"checkPayloadData currentAddress is null");
            return false;
        }
        // A payload for a device other than the current one, never counted as discovered in the
        // app, is removed from storage and rejected. Example: with current address A, a payload
        // for B with appDeviceDisovered 0 is deleted; the same payload with appDeviceDisovered 2
        // is kept and the method returns true. The current device's own payload is never deleted
        // here.
        if(!currentAddress.equals(harmanDevice.getMacAddress()) && requestPayload.getData().getAppAnalytics().getAppDeviceDisovered() == 0) {
            StorageManager.getInstance().deleteCurRequestPayload(harmanDevice.getMacAddress());
            Logger.e(TAG, "checkPayloadData appDeviceDiscovered is 0, so delete for not current devices mac: " + harmanDevice.getMacAddress());
            return false;
        }
        return true;
    }

    /**
     * Requires every listed field to be non-null and inside its range: the four state flags 0 to
     * 14, the event counters 0 to 32766, and the durations 0 to Integer.MAX_VALUE minus 1. A
     * single failing field, for example a counter of 40000 or a flag of 15, makes the whole
     * section invalid. Null input returns false.
     */
    private boolean checkDeviceAnalytics(RequestPayloadDataDeviceAnalytics requestPayloadDataDeviceAnalytics) {
        if (requestPayloadDataDeviceAnalytics == null) {
            return false;
        }
        return (is4BitsRange(requestPayloadDataDeviceAnalytics.getIsTWS()) &&
                is4BitsRange(requestPayloadDataDeviceAnalytics.getRoleSwitchEnabled()) &&
                is4BitsRange(requestPayloadDataDeviceAnalytics.getState()) &&
                is4BitsRange(requestPayloadDataDeviceAnalytics.getVoiceAssistant()) &&
                is2ByteRange(requestPayloadDataDeviceAnalytics.getGATimes()) &&
                is2ByteRange(requestPayloadDataDeviceAnalytics.getAMATimes()) &&
                is2ByteRange(requestPayloadDataDeviceAnalytics.getXiaoweiTimes()) &&
                is2ByteRange(requestPayloadDataDeviceAnalytics.getPlayPauseTimes()) &&
                is2ByteRange(requestPayloadDataDeviceAnalytics.getPrevNextTimes()) &&
                is2ByteRange(requestPayloadDataDeviceAnalytics.getVAActivityTimes()) &&
                is2ByteRange(requestPayloadDataDeviceAnalytics.getManualPairingTimes()) &&
                is2ByteRange(requestPayloadDataDeviceAnalytics.getAAActiveTimes()) &&
                is2ByteRange(requestPayloadDataDeviceAnalytics.getTTActiveTimes()) &&
                is2ByteRange(requestPayloadDataDeviceAnalytics.getANCTimes()) &&
                is4ByteRange(requestPayloadDataDeviceAnalytics.getPowerOnDurationTWS()) &&
                is4ByteRange(requestPayloadDataDeviceAnalytics.getPlaytimeDurationTWS()) &&
                is4ByteRange(requestPayloadDataDeviceAnalytics.getBTConnectionDurationTWS()) &&
                is4ByteRange(requestPayloadDataDeviceAnalytics.getVoicecallDurationTWS()) &&
                is2ByteRange(requestPayloadDataDeviceAnalytics.getLowBattWarningTimesL()) &&
                is2ByteRange(requestPayloadDataDeviceAnalytics.getLowBattWarningTimesR()) &&
                is4ByteRange(requestPayloadDataDeviceAnalytics.getPowerOnDurationSingleL()) &&
                is4ByteRange(requestPayloadDataDeviceAnalytics.getPowerOnDurationSingleR()) &&
                is4ByteRange(requestPayloadDataDeviceAnalytics.getPlaytimeDurationSingleL()) &&
                is4ByteRange(requestPayloadDataDeviceAnalytics.getPlaytimeDurationSingleR()) &&
                is4ByteRange(requestPayloadDataDeviceAnalytics.getBTConnectionDurationSingleL()) &&
                is4ByteRange(requestPayloadDataDeviceAnalytics.getBTConnectionDurationSingleR()) &&
                is4ByteRange(requestPayloadDataDeviceAnalytics.getVoicecallDurationSingleL()) &&
                is4ByteRange(requestPayloadDataDeviceAnalytics.getVoicecallDurationSingleR()));
    }


    /**
     * All four identity strings must be present. Only null is tested, so empty strings pass.
     */
    private boolean checkHarmanDevice(RequestPayloadDataHarmanDevice harmanDevice) {
        return !(harmanDevice.getMacAddress() == null || harmanDevice.getFirmwareVersion() == null || harmanDevice.getProductName() == null || harmanDevice.getColorName() == null);
    }

    /**
     * The section is serialised with Gson only to measure its JSON length for the log. The
     * non-null test decides the result for null input, whatever the JSON length is.
     */
    private boolean checkHpDeviceAnalytics(RequestPayloadDataHeadphoneDeviceAnalytics headphoneDeviceAnalytics) {
        String HPData = new Gson().toJson(headphoneDeviceAnalytics);
        Logger.d(TAG, "checkHpDeviceAnalytics json length: " + HPData.length());
        return headphoneDeviceAnalytics != null && HPData.length() > 0;
    }

    /**
     * Accepts 0 through Integer.MAX_VALUE minus 1; null and negative values fail.
     */
    private boolean is4ByteRange(Integer num) {
        return !(num == null || num < 0 || num >= Integer.MAX_VALUE);
    }

    /**
     * Accepts 0 through 32766, which is one below Short.MAX_VALUE; null and negative values fail.
     */
    private boolean is2ByteRange(Integer num) {
        return !(num == null || num < 0 || num >= Short.MAX_VALUE);
    }

    /**
     * Accepts only 0 and 1.
     */
    private boolean is1BitRange(int num) {
        return !(num < 0 || num >= 2);
    }

    /**
     * Accepts 0 through 14; 15 and above, negative values and null fail.
     */
    private boolean is4BitsRange(Integer num) {
        return !(num == null || num < 0 || num >= 15);
    }

    @Override
    RequestPayload getInitializedRequestPayload() {
        RequestPayload requestPayload = new RequestPayload();
        RequestPayloadData requestPayloadData = new RequestPayloadData();
        // The data object must be attached first, because the sections below are attached through
        // getData().
        requestPayload.setData(requestPayloadData);

        RequestPayloadDataHarmanDevice harmanDevice = new RequestPayloadDataHarmanDevice();
        requestPayload.getData().setHarmanDevice(harmanDevice);

        RequestPayloadDataAppAnalytics requestPayloadDataAppAnalytics = new RequestPayloadDataAppAnalytics();
        // Discovery starts at 0, the value that checkPayloadData treats as never discovered for a
        // non-current device.
        requestPayloadDataAppAnalytics.setAppDeviceDisovered(0);
        requestPayloadDataAppAnalytics.setMobModel("");
        requestPayloadDataAppAnalytics.setMobDevBrand("");
        requestPayloadDataAppAnalytics.setAppPlatVer("");
        requestPayloadDataAppAnalytics.setAppPlatform("");
        requestPayloadDataAppAnalytics.setAppPersoniFiSetup(0);
        requestPayloadDataAppAnalytics.setAppPersoniFi(0);
        requestPayloadDataAppAnalytics.setAppDJStageChange(0);
        requestPayloadDataAppAnalytics.setAppDJStage(0);
        requestPayloadDataAppAnalytics.setAppFindMyBuds(0);
        requestPayloadDataAppAnalytics.setAppSmartAssistant(0);
        requestPayloadDataAppAnalytics.setAppTalkThru(0);
        requestPayloadDataAppAnalytics.setAppAmbientAware(0);
        requestPayloadDataAppAnalytics.setToneFail(0);
        requestPayloadDataAppAnalytics.setToneSuccessDuration(0);
        requestPayloadDataAppAnalytics.setToneSuccess(0);
        requestPayloadDataAppAnalytics.setToneSuccessSize(0);
        requestPayloadDataAppAnalytics.setToneTriggered(0);
        requestPayloadDataAppAnalytics.setOtaFail(0);
        requestPayloadDataAppAnalytics.setOtaSuccessDuration(0);
        requestPayloadDataAppAnalytics.setOtaSuccess(0);
        requestPayloadDataAppAnalytics.setOtaSuccessSize(0);
        requestPayloadDataAppAnalytics.setOtaTriggered(0);
        requestPayloadDataAppAnalytics.setAppANC(0);
        requestPayloadDataAppAnalytics.setAppVoicePrompt(0);
        requestPayloadDataAppAnalytics.setAppSmartAmbient(0);
        requestPayloadDataAppAnalytics.setAppAutoCalibration(0);
        requestPayloadDataAppAnalytics.setAppAwareness(0);
        requestPayloadDataAppAnalytics.setAppEQMode(0);
        requestPayloadDataAppAnalytics.setAppEQ(0);
        requestPayloadDataAppAnalytics.setAppEQChange(0);
        requestPayloadDataAppAnalytics.setAppAutoOff(0);
        requestPayloadDataAppAnalytics.setAppSmartButton(0);
        requestPayloadDataAppAnalytics.setPersonifiStartSetup(0);
        requestPayloadDataAppAnalytics.setProfileCanceled(0);
        requestPayloadDataAppAnalytics.setProfileStarted(0);
        requestPayloadDataAppAnalytics.setProfileCompleted(0);
        requestPayloadDataAppAnalytics.setHearingTestCanceled(0);
        requestPayloadDataAppAnalytics.setHearingTestCompleted(0);
        requestPayloadDataAppAnalytics.setHearingTestStarted(0);
        // The app analytics section is attached only after all of its fields have been set.
        requestPayload.getData().setAppAnalytics(requestPayloadDataAppAnalytics);
        return requestPayload;
    }

    @Override
    RequestPayload unInitRequestPayload() {
        // Expects a stored payload for currentAddress with an app analytics section. It zeroes the
        // event counters (discovery, EQ changes, calibration, tone and OTA totals, find-buds, DJ
        // stage changes, profile and hearing test counts) and the value set through
        // setAppPersoniFi. Settings such as ANC, EQ, awareness and auto off, the setup count from
        // logAppPersoniFiSetup, and both device analytics sections stay as they were. It does not
        // call updateCurRequestPayload; the changed object is handed to the caller.
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        requestPayload.getData().getAppAnalytics().setAppDeviceDisovered(0);
        requestPayload.getData().getAppAnalytics().setAppEQChange(0);
        requestPayload.getData().getAppAnalytics().setAppAutoCalibration(0);
        requestPayload.getData().getAppAnalytics().setToneFail(0);
        requestPayload.getData().getAppAnalytics().setToneSuccessDuration(0);
        requestPayload.getData().getAppAnalytics().setToneSuccess(0);
        requestPayload.getData().getAppAnalytics().setToneSuccessSize(0);
        requestPayload.getData().getAppAnalytics().setToneTriggered(0);
        requestPayload.getData().getAppAnalytics().setOtaSuccessDuration(0);
        requestPayload.getData().getAppAnalytics().setOtaSuccess(0);
        requestPayload.getData().getAppAnalytics().setOtaSuccessSize(0);
        requestPayload.getData().getAppAnalytics().setOtaTriggered(0);
        requestPayload.getData().getAppAnalytics().setOtaFail(0);
        requestPayload.getData().getAppAnalytics().setAppFindMyBuds(0);
        requestPayload.getData().getAppAnalytics().setAppDJStageChange(0);
        requestPayload.getData().getAppAnalytics().setAppPersoniFi(0);
        requestPayload.getData().getAppAnalytics().setProfileCanceled(0);
        requestPayload.getData().getAppAnalytics().setProfileCompleted(0);
        requestPayload.getData().getAppAnalytics().setProfileStarted(0);
        requestPayload.getData().getAppAnalytics().setPersonifiStartSetup(0);
        requestPayload.getData().getAppAnalytics().setHearingTestCanceled(0);
        requestPayload.getData().getAppAnalytics().setHearingTestCompleted(0);
        requestPayload.getData().getAppAnalytics().setHearingTestStarted(0);
        return requestPayload;
    }


    @Override
    public void logAppDeviceDiscovered() {

        // Every log method returns without touching storage when the base class marks the device
        // as unsupported.
        if (!isSupport) {
            Logger.d(TAG, "logAppDeviceDiscovered current device does not support aws");
            return;
        }
        // The payload is looked up by currentAddress. When nothing is stored, the event is dropped
        // rather than a new payload being created.
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppDeviceDiscovered requestPayload is null, currentAddress: " + currentAddress);
            return;
        }

        Integer discoverdAmount = requestPayload.getData().getAppAnalytics().getAppDeviceDisovered();
        discoverdAmount = discoverdAmount != null ? discoverdAmount : 0;
        discoverdAmount++;
        // Wraps to 0 instead of overflowing. From 41 the count becomes 42. From Integer.MAX_VALUE
        // minus 1 the increment reaches Integer.MAX_VALUE, fails the bound and stores 0. A stored
        // Integer.MAX_VALUE overflows to a negative value on increment and also becomes 0.
        discoverdAmount = discoverdAmount < Integer.MAX_VALUE && discoverdAmount >= 0 ? discoverdAmount : 0;
        requestPayload.getData().getAppAnalytics().setAppDeviceDisovered(discoverdAmount);
        Logger.d(TAG, "logAppDeviceDiscovered discovered total: " + discoverdAmount);
        // Writing the whole payload back under the same address is the step that records the
        // change in StorageManager.
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logAppANC(int anc) {

        if (!isSupport) {
            Logger.d(TAG, "logAppANC current device does not support aws");
            return;
        }

        // Out-of-range values are logged and ignored before storage is read; for example, 3 leaves
        // the stored ANC value unchanged.
        if (anc >= -1 && anc <= 2) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logAppANC requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Logger.d(TAG, "logAppANC anc: " + anc);
            // Only the ANC field changes; the rest of the payload is written back exactly as it
            // was loaded.
            requestPayload.getData().getAppAnalytics().setAppANC(anc);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logAppANC Param error!!!!!! Won't log this event!!!!!");
        }
    }

    @Override
    public void logAppEQ(int eq) {


        if (!isSupport) {
            Logger.d(TAG, "logAppEQ current device does not support aws");
            return;
        }

        if (eq >= -1 && eq <= 200) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logAppEQ requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Logger.d(TAG, "logAppEQ eq: " + eq);
            requestPayload.getData().getAppAnalytics().setAppEQ(eq);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logAppEQ Param error!!!!!! Won't log this event!!!!!");
        }
    }

    @Override
    public void logAppEQChange() {

        if (!isSupport) {
            Logger.d(TAG, "logAppEQChange current device does not support aws");
            return;
        }

        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppEQChange requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer eqChange = requestPayload.getData().getAppAnalytics().getAppEQChange();
        eqChange = eqChange == null ? 0 : eqChange;
        eqChange = eqChange < Integer.MAX_VALUE && eqChange >= 0 ? eqChange : 0;
        requestPayload.getData().getAppAnalytics().setAppEQChange(eqChange + 1);
        Logger.d(TAG, "logAppEQChange eqChange total: " + eqChange);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logAppAwareness(int awareness) {

        if (!isSupport) {
            Logger.d(TAG, "logAppAwareness current device does not support aws");
            return;
        }

        if (awareness >= -1 && awareness <= 2) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logAppAwareness requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Logger.d(TAG, "logAppAwareness awareness: " + awareness);
            requestPayload.getData().getAppAnalytics().setAppAwareness(awareness);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logAppAwareness Param error!!!!!! Won't log this event!!!!!");
        }
    }

    @Override
    public void logAppAutoCalibration() {

        if (!isSupport) {
            Logger.d(TAG, "logAppAutoCalibration current device does not support aws");
            return;
        }

        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppAutoCalibration requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer autoCalibration = requestPayload.getData().getAppAnalytics().getAppAutoCalibration();
        autoCalibration = autoCalibration == null ? 0 : autoCalibration;
        autoCalibration++;
        autoCalibration = autoCalibration < Integer.MAX_VALUE && autoCalibration >= 0 ? autoCalibration : 0;
        Logger.d(TAG, "logAppAutoCalibration calibration: " + autoCalibration);
        requestPayload.getData().getAppAnalytics().setAppAutoCalibration(autoCalibration);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logAppSmartButton(int smartButton) {

        if (!isSupport) {
            Logger.d(TAG, "logAppSmartButton current device does not support aws");
            return;
        }

        if (smartButton >= -1 && smartButton <= 3) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logAppSmartButton requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Logger.d(TAG, "logAppSmartButton smartButton: " + smartButton);
            requestPayload.getData().getAppAnalytics().setAppSmartButton(smartButton);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logAppSmartButton Param error!!!!!! Won't log this event!!!!!");
        }
    }

    @Override
    public void logOTATriggered() {

        if (!isSupport) {
            Logger.d(TAG, "logOTATriggered current device does not support aws");
            return;
        }


        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logOTATriggered requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer otaTriggered = requestPayload.getData().getAppAnalytics().getOtaTriggered();
        otaTriggered = otaTriggered == null ? 0 : otaTriggered;
        otaTriggered++;
        otaTriggered = otaTriggered < Integer.MAX_VALUE && otaTriggered >= 0 ? otaTriggered : 0;
        requestPayload.getData().getAppAnalytics().setOtaTriggered(otaTriggered);
        Logger.d(TAG, "logOTATriggered trigger total: " + otaTriggered);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logOTASuccess(int size, int duration) {

        if (!isSupport) {
            Logger.d(TAG, "logOTASuccess current device does not support aws");
            return;
        }


        // 10 * 1024 is 10240 and 2 * 60 * 60 is 7200; both bounds are inclusive.
        if (size >= 1 && size <= 10 * 1024 && duration >= 1 && duration <= 2 * 60 * 60) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logOTASuccess requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Integer otaSuccess = requestPayload.getData().getAppAnalytics().getOtaSuccess();
            otaSuccess = otaSuccess == null ? 0 : otaSuccess;
            otaSuccess++;
            requestPayload.getData().getAppAnalytics().setOtaSuccess(otaSuccess);

            Integer otaSuccessSize = requestPayload.getData().getAppAnalytics().getOtaSuccessSize();
            Integer otaSuccessDuration = requestPayload.getData().getAppAnalytics().getOtaSuccessDuration();
            // The totals accumulate: a stored size of 100 and duration of 30, followed by a call
            // with (50, 20), gives 150 and 50.
            otaSuccessDuration = (otaSuccessDuration == null ? 0 : otaSuccessDuration) + duration;
            otaSuccessSize = (otaSuccessSize == null ? 0 : otaSuccessSize) + size;
            // the duration is reset together with an out-of-range size
            otaSuccessDuration = (otaSuccessSize < Integer.MAX_VALUE && otaSuccessSize >= 0) ? otaSuccessDuration : 0;
            // A size total that runs past Integer.MAX_VALUE wraps to a negative value, which the
            // >= 0 test catches.
            otaSuccessSize = (otaSuccessSize < Integer.MAX_VALUE && otaSuccessSize >= 0) ? otaSuccessSize : 0;
            requestPayload.getData().getAppAnalytics().setOtaSuccessSize(otaSuccessSize);
            requestPayload.getData().getAppAnalytics().setOtaSuccessDuration(otaSuccessDuration);

            Logger.d(TAG, "logOTASuccess success total: " + otaSuccess + ", size total: "
                    + otaSuccessSize + ",duration total: " + otaSuccessDuration);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logOTASuccess Param error!!!!!! Won't log this event!!!!!");
        }
    }

    @Override
    public void logOTAFail() {

        if (!isSupport) {
            Logger.d(TAG, "logOTAFail current device does not support aws");
            return;
        }

        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logOTAFail requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer otaFail = requestPayload.getData().getAppAnalytics().getOtaFail();
        otaFail = otaFail == null ? 0 : otaFail;
        otaFail++;
        otaFail = otaFail < Integer.MAX_VALUE && otaFail >= 0 ? otaFail : 0;
        requestPayload.getData().getAppAnalytics().setOtaFail(otaFail);
        Logger.d(TAG, "logOTAFail fail total: " + otaFail);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logToneTriggered() {

        if (!isSupport) {
            Logger.d(TAG, "logToneTriggered current device does not support aws");
            return;
        }


        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logToneTriggered requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer triggeredTimes = requestPayload.getData().getAppAnalytics().getToneTriggered();
        triggeredTimes = getTotalTimes(triggeredTimes);
        requestPayload.getData().getAppAnalytics().setToneTriggered(triggeredTimes);
        Logger.d(TAG, "logToneTriggered trigger total: " + triggeredTimes);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logToneSuccess(int size, int duration) {

        if (!isSupport) {
            Logger.d(TAG, "logToneSuccess current device does not support aws");
            return;
        }


        // Invalid arguments skip the storage read entirely, so neither the success count nor the
        // totals change.
        if (size >= 1 && size <= 10 * 1024 && duration >= 1 && duration <= 2 * 60 * 60) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logToneSuccess requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Integer toneSuccess = requestPayload.getData().getAppAnalytics().getToneSuccess();
            toneSuccess = toneSuccess == null ? 0 : toneSuccess;
            toneSuccess++;
            requestPayload.getData().getAppAnalytics().setToneSuccess(toneSuccess);

            Integer toneSuccessSize = requestPayload.getData().getAppAnalytics().getToneSuccessSize();
            Integer toneSuccessDuration = requestPayload.getData().getAppAnalytics().getToneSuccessDuration();
            toneSuccessDuration = (toneSuccessDuration == null ? 0 : toneSuccessDuration) + duration;
            toneSuccessSize = (toneSuccessSize == null ? 0 : toneSuccessSize) + size;
            // the duration is reset together with an out-of-range size
            toneSuccessDuration = (toneSuccessSize < Integer.MAX_VALUE && toneSuccessSize >= 0) ? toneSuccessDuration : 0;
            toneSuccessSize = (toneSuccessSize < Integer.MAX_VALUE && toneSuccessSize >= 0) ? toneSuccessSize : 0;
            requestPayload.getData().getAppAnalytics().setToneSuccessSize(toneSuccessSize);
            requestPayload.getData().getAppAnalytics().setToneSuccessDuration(toneSuccessDuration);

            Logger.d(TAG, "logToneSuccess success total: " + toneSuccess + ", size total: "
                    + toneSuccessSize + ",duration total: " + toneSuccessDuration);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logToneSuccess Param error!!!!!! Won't log this event!!!!!");
        }
    }

    @Override
    public void logToneFail() {

        if (!isSupport) {
            Logger.d(TAG, "logToneFail current device does not support aws");
            return;
        }

        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logToneFail requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer toneFail = requestPayload.getData().getAppAnalytics().getToneFail();

        toneFail = getTotalTimes(toneFail);
        requestPayload.getData().getAppAnalytics().setToneFail(toneFail);
        Logger.d(TAG, "logToneFail fail total: " + toneFail);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);

    }

    @Override
    public void logAppAutoOff(int autoOff) {

        if (!isSupport) {
            Logger.d(TAG, "logAppAutoOff current device does not support aws");
            return;
        }


        if (autoOff >= -1 && autoOff <= 2) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logAppAutoOff requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Logger.d(TAG, "logAppAutoOff autoOff: " + autoOff);
            requestPayload.getData().getAppAnalytics().setAppAutoOff(autoOff);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logAppAutoOff Param error!!!!!! Won't log this event!!!!!");
        }

    }

    @Override
    public void logAppVoicePrompt(int voicePrompt) {

        if (!isSupport) {
            Logger.d(TAG, "logAppVoicePrompt current device does not support aws");
            return;
        }


        if (voicePrompt >= -1 && voicePrompt <= 2) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logAppVoicePrompt requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Logger.d(TAG, "logAppVoicePrompt voicePrompt: " + voicePrompt);
            requestPayload.getData().getAppAnalytics().setAppVoicePrompt(voicePrompt);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logAppVoicePrompt Param error!!!!!! Won't log this event!!!!!");
        }
    }

    @Override
    public void logAppSmartAmbient(int smartAmbient) {


        if (!isSupport) {
            Logger.d(TAG, "logAppSmartAmbient current device does not support aws");
            return;
        }


        if (smartAmbient >= -1 && smartAmbient <= 3) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logAppSmartAmbient requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Logger.d(TAG, "logAppSmartAmbient smartAmbient: " + smartAmbient);
            requestPayload.getData().getAppAnalytics().setAppSmartAmbient(smartAmbient);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logAppSmartAmbient Param error!!!!!! Won't log this event!!!!!");
        }

    }

    @Override
    public void logAppAmbientAware(int ambientAware) {

        if (!isSupport) {
            Logger.d(TAG, "logAppAmbientAware current device does not support aws");
            return;
        }


        if (ambientAware >= -1 && ambientAware <= 2) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logAppAmbientAware requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Logger.d(TAG, "logAppAmbientAware ambientAware: " + ambientAware);
            requestPayload.getData().getAppAnalytics().setAppAmbientAware(ambientAware);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logAppAmbientAware Param error!!!!!! Won't log this event!!!!!");
        }
    }

    @Override
    public void logAppTalkThru(int talkThru) {


        if (!isSupport) {
            Logger.d(TAG, "logAppTalkThru current device does not support aws");
            return;
        }


        if (talkThru >= -1 && talkThru <= 2) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logAppTalkThru requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Logger.d(TAG, "logAppTalkThru talkThru: " + talkThru);
            requestPayload.getData().getAppAnalytics().setAppTalkThru(talkThru);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logAppTalkThru Param error!!!!!! Won't log this event!!!!!");
        }
    }

    @Override
    public void logAppSmartAssistant(int smartAssistant) {

        if (!isSupport) {
            Logger.d(TAG, "logAppSmartAssistant current device does not support aws");
            return;
        }


        if (smartAssistant >= -1 && smartAssistant <= 5) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logAppSmartAssistant requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Logger.d(TAG, "logAppSmartAssistant smartAssistant: " + smartAssistant);
            requestPayload.getData().getAppAnalytics().setAppSmartAssistant(smartAssistant);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logAppSmartAssistant Param error!!!!!! Won't log this event!!!!!");
        }
    }

    @Override
    public void logAppFindMyBuds() {


        if (!isSupport) {
            Logger.d(TAG, "logAppFindMyBuds current device does not support aws");
            return;
        }


        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppFindMyBuds requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer findMyBuds = requestPayload.getData().getAppAnalytics().getAppFindMyBuds();
        findMyBuds = findMyBuds == null ? 0 : findMyBuds;
        findMyBuds++;
        findMyBuds = findMyBuds < Integer.MAX_VALUE && findMyBuds >= 0 ? findMyBuds : 0;
        Logger.d(TAG, "logAppFindMyBuds findMyBuds: " + findMyBuds);
        requestPayload.getData().getAppAnalytics().setAppFindMyBuds(findMyBuds);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    @Deprecated
    public void logAppDJStage(int djStage) {


        if (!isSupport) {
            Logger.d(TAG, "logAppDJStage current device does not support aws");
            return;
        }

        if (djStage >= -1 && djStage <= 200) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logAppDJStage requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Logger.d(TAG, "logAppDJStage djStage: " + djStage);
            requestPayload.getData().getAppAnalytics().setAppDJStage(djStage);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logAppDJStage Param error!!!!!! Won't log this event!!!!!");
        }
    }

    @Override
    public void logAppDJStageChange() {


        if (!isSupport) {
            Logger.d(TAG, "logAppDJStageChange current device does not support aws");
            return;
        }


        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppDJStageChange requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer djStageChange = requestPayload.getData().getAppAnalytics().getAppDJStageChange();
        djStageChange = djStageChange == null ? 0 : djStageChange;
        djStageChange++;
        djStageChange = djStageChange < Integer.MAX_VALUE && djStageChange >= 0 ? djStageChange : 0;
        requestPayload.getData().getAppAnalytics().setAppDJStageChange(djStageChange);
        Logger.d(TAG, "logAppDJStageChange djStageChange total: " + djStageChange);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logPersoniFi(int personiFi) {

        if (!isSupport) {
            Logger.d(TAG, "logPersoniFi current device does not support aws");
            return;
        }


        if (personiFi >= -1 && personiFi <= 2) {
            RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
            if (requestPayload == null) {
                Logger.e(TAG, "logPersoniFi requestPayload is null, currentAddress: " + currentAddress);
                return;
            }
            Logger.d(TAG, "logPersoniFi personiFi: " + personiFi);
            requestPayload.getData().getAppAnalytics().setAppPersoniFi(personiFi);
            StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        } else {
            Logger.e(TAG, "logPersoniFi Param error!!!!!! Won't log this event!!!!!");
        }
    }

    @Override
    public void logAppPersoniFiSetup() {

        if (!isSupport) {
            Logger.d(TAG, "logAppPersoniFiSetup current device does not support aws");
            return;
        }


        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logAppDeviceDiscovered requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer personifiSetup = requestPayload.getData().getAppAnalytics().getAppPersoniFiSetup();
        personifiSetup = personifiSetup == null ? 0 : personifiSetup;
        personifiSetup++;
        personifiSetup = personifiSetup < Integer.MAX_VALUE && personifiSetup >= 0 ? personifiSetup : 0;
        requestPayload.getData().getAppAnalytics().setAppPersoniFiSetup(personifiSetup);
        Logger.d(TAG, "logSource personifiSetup: " + personifiSetup);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }


    /**
     * Parses a JSON string with Gson into the headphone analytics section and replaces whatever
     * section was stored, rather than merging fields. Malformed JSON makes Gson throw, nothing
     * here catches it, and the payload is not updated.
     */
    public void logHeadphoneDeviceAnalytics(String data) {

        if (!isSupport) {
            Logger.d(TAG, "logHeadphoneDeviceAnalytics current device does not support aws");
            return;
        }

        // Null input is dropped before storage is read.
        if (data == null) {
            Logger.e(TAG, "logHeadphoneDeviceAnalytics daData is null");
            return;
        }

        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logHeadphoneDeviceAnalytics requestPayload is null, currentAddress: " + currentAddress);
            return;
        }

        RequestPayloadDataHeadphoneDeviceAnalytics reqHpDeviceAnalytics = new Gson().fromJson(data, RequestPayloadDataHeadphoneDeviceAnalytics.class);
        requestPayload.getData().setHeadphoneDeviceAnalytics(reqHpDeviceAnalytics);
        Logger.i(TAG, "logHeadphoneDeviceAnalytics reqHpDeviceAnalytics: " + reqHpDeviceAnalytics);
        Logger.i(TAG, "logHeadphoneDeviceAnalytics daData: " + data);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    /**
     * Same flow as logHeadphoneDeviceAnalytics, but fills the device analytics section that
     * checkPayloadData later range-checks field by field through checkDeviceAnalytics.
     */
    @Override
    public void logDeviceInfo(String daData) {

        if (!isSupport) {
            Logger.d(TAG, "logDeviceInfo current device does not support aws");
            return;
        }

        if (daData == null) {
            Logger.e(TAG, "logDeviceInfo daData is null");
            return;
        }

        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logDeviceInfo requestPayload is null, currentAddress: " + currentAddress);
            return;
        }

        // Gson leaves fields that are absent from the JSON unset, and any Integer field left null
        // fails checkDeviceAnalytics.
        RequestPayloadDataDeviceAnalytics deviceAnalytics = new Gson().fromJson(daData, RequestPayloadDataDeviceAnalytics.class);
        requestPayload.getData().setDeviceAnalytics(deviceAnalytics);
        Logger.i(TAG, "logDeviceInfo deviceAnalytics: " + daData);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logPersonifiStartSetup() {

        if (!isSupport) {
            Logger.d(TAG, "logPersonifiStartSetup current device does not support aws");
            return;
        }


        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logPersonifiStartSetup requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer totalTimes = requestPayload.getData().getAppAnalytics().getPersonifiStartSetup();
        totalTimes = getTotalTimes(totalTimes);
        requestPayload.getData().getAppAnalytics().setPersonifiStartSetup(totalTimes);
        Logger.d(TAG, "logPersonifiStartSetup totalTimes: " + totalTimes);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logProfileStarted() {

        if (!isSupport) {
            Logger.d(TAG, "logProfileStarted current device does not support aws");
            return;
        }


        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logProfileStarted requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer totalTimes = requestPayload.getData().getAppAnalytics().getProfileStarted();
        totalTimes = getTotalTimes(totalTimes);
        requestPayload.getData().getAppAnalytics().setProfileStarted(totalTimes);
        Logger.d(TAG, "logProfileStarted totalTimes: " + totalTimes);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logProfileCompleted() {


        if (!isSupport) {
            Logger.d(TAG, "logProfileCompleted current device does not support aws");
            return;
        }


        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logProfileCompleted requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer totalTimes = requestPayload.getData().getAppAnalytics().getProfileCompleted();

        totalTimes = getTotalTimes(totalTimes);
        requestPayload.getData().getAppAnalytics().setProfileCompleted(totalTimes);
        Logger.d(TAG, "logProfileCompleted totalTimes: " + totalTimes);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }


    @Override
    public void logProfileCanceled() {


        if (!isSupport) {
            Logger.d(TAG, "logProfileCanceled current device does not support aws");
            return;
        }


        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logProfileCanceled requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer totalTimes = requestPayload.getData().getAppAnalytics().getProfileCanceled();

        totalTimes = getTotalTimes(totalTimes);
        requestPayload.getData().getAppAnalytics().setProfileCanceled(totalTimes);
        Logger.d(TAG, "logProfileCanceled totalTimes: " + totalTimes);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logHearingTestStarted() {


        if (!isSupport) {
            Logger.d(TAG, "logHearingTestStarted current device does not support aws");
            return;
        }


        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logHearingTestStarted requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer totalTimes = requestPayload.getData().getAppAnalytics().getHearingTestStarted();

        totalTimes = getTotalTimes(totalTimes);
        requestPayload.getData().getAppAnalytics().setHearingTestStarted(totalTimes);
        Logger.d(TAG, "logHearingTestStarted totalTimes: " + totalTimes);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logHearingTestCompleted() {


        if (!isSupport) {
            Logger.d(TAG, "logHearingTestCompleted current device does not support aws");
            return;
        }


        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logHearingTestCompleted requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer totalTimes = requestPayload.getData().getAppAnalytics().getHearingTestCompleted();

        totalTimes = getTotalTimes(totalTimes);
        requestPayload.getData().getAppAnalytics().setHearingTestCompleted(totalTimes);
        Logger.d(TAG, "logHearingTestCompleted totalTimes: " + totalTimes);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }

    @Override
    public void logHearingTestCanceled() {


        if (!isSupport) {
            Logger.d(TAG, "logHearingTestCanceled current device does not support aws");
            return;
        }


        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        if (requestPayload == null) {
            Logger.e(TAG, "logHearingTestCanceled requestPayload is null, currentAddress: " + currentAddress);
            return;
        }
        Integer totalTimes = requestPayload.getData().getAppAnalytics().getHearingTestCanceled();

        totalTimes = getTotalTimes(totalTimes);
        requestPayload.getData().getAppAnalytics().setHearingTestCanceled(totalTimes);
        Logger.d(TAG, "logHearingTestCanceled totalTimes: " + totalTimes);
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
    }


    @Override
    boolean checkFwVer(String currentFW) {
        super.checkFwVer(currentFW);
        try {
            // Expects at least three dot-separated numeric parts. For example, "9.3.2" passes,
            // while "10.0.1" fails because its first part is 10 or more.
            String[] version = currentFW.split("\\.");
            int le = Integer.parseInt(version[0]);
            int mid = Integer.parseInt(version[1]);
            int rt = Integer.parseInt(version[2]);
            Logger.d(TAG, "le: " + le + ",mid: " + mid + ",rt: " + rt);
            // Only the first part decides the result. The second and third parts must parse as
            // numbers, but their values do not matter.
            if (le >= 10) {
                return false;
            }
        } catch (Exception e) {
            // Any parse error is logged and the version is treated as acceptable. This covers
            // fewer than three parts and non-numeric parts, so both "1.2" and "beta" return true.
            Logger.e(TAG, "Exception:" + e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Shared counter step: null becomes 0, then the value is incremented and replaced by 0 if it
     * is no longer within 0 to Integer.MAX_VALUE minus 1. For 0 it returns 1; for
     * Integer.MAX_VALUE minus 1 it returns 0.
     */
    private int getTotalTimes(Integer times) {
        times = times == null ? 0 : times;
        times++;
        times = times < Integer.MAX_VALUE && times >= 0 ? times : 0;
        return times;
    }

}
