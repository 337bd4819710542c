/*
 * Bridges the light-show fragment and the device SDK. While resumed, it listens for messages from
 * mainDevice and turns successful light-status, brightness and LED-intensity messages into
 * page-status strings posted to pageStatus. On resume it requests light status and brightness if
 * their cached values are still -1. The other methods send commands through the light-show
 * controller, choosing the normal or custom pattern command by pattern id and status flag, and
 * record analytics events.
 */
package com.quavorio.jbl.portable.ui.fragments;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.message.LightShowSettings;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.StatusCode;
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager;

public class LightShowBaseFragmentViewModel extends BaseViewModel {

    /**
     * Values posted on pageStatus; the fragment matches them with equals, so they must stay
     * identical on both sides.
     */
    public final static String PAGE_LIGHT_STATUS_UPDATE = "PAGE_LIGHT_STATUS_UPDATE";
    public final static String PAGE_BRIGHTNESS_STATUS_UPDATE = "PAGE_BRIGHTNESS_STATUS_UPDATE";
    public final static String PAGE_STATUS_UPDATE_LED_HIGHLIGHT = "PAGE_STATUS_UPDATE_LED_HIGHLIGHT";

    @Override
    public void onResume() {
        super.onResume();
        if (mainDevice != null) {
            // Paired with the unregister in onPause, so only a resumed view model handles device
            // messages.
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
            // -1 marks a value not read yet. Light status is requested only when the product
            // supports BRIGHTNESS_STATUS_SUPPORT, while brightness is requested for any product.
            if (mainDevice.getLightStatus() == -1 && DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "BRIGHTNESS_STATUS_SUPPORT")) {
                reqLightStatus();
            }

            if (mainDevice.getBrightness() == -1) {
                reqBrightness();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainDevice == null) {
            return;
        }
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
    }

    /**
     * Read replies and change notifications take the same path through processMsg.
     */
    private DeviceListener deviceListener = new DeviceListener() {

        @Override
        public void onRead(HmDevice device, StatusCode statusCode, BaseMessage msg) {

            processMsg(device, statusCode, msg);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode statusCode, BaseMessage msg) {

            processMsg(device, statusCode, msg);
        }
    };

    private void processMsg(HmDevice device, StatusCode statusCode, BaseMessage msg) {
        Logger.d("msg", "msg = " + msg + " device.equals(mainDevice) = " + device.equals(mainDevice) + " device = " + device.getRole());
        // Null messages, messages from other devices and non-success status codes are dropped
        // before any page status is posted.
        if (msg == null || !device.equals(mainDevice)) {
            return;
        }
        if (statusCode != StatusCode.STATUS_SUCCESS) return;


        // Separate ifs, each matching one message id, so a message posts at most one page status.
        if (msg.getMsgID() == MessageID.LIGHT_STATUS) {
            smartPostValue(pageStatus, PAGE_LIGHT_STATUS_UPDATE);
        }
        if (msg.getMsgID() == MessageID.BRIGHTNESS_STATUS) {
            smartPostValue(pageStatus, PAGE_BRIGHTNESS_STATUS_UPDATE);
        }

        if (msg.getMsgID() == MessageID.LED_INTENSITY_LEVEL) {
            smartPostValue(pageStatus, PAGE_STATUS_UPDATE_LED_HIGHLIGHT);
        }

    }

    public void reqLightStatus() {
        // No per-call callback is passed to the controller.
        DeviceMgr.INSTANCE.getLightShowController(mainDevice).reqLightStatus(mainDevice, null);
    }

    public void reqBrightness() {
        DeviceMgr.INSTANCE.getLightShowController(mainDevice).reqBrightness(mainDevice, null);
    }

    public void setLightStatus(byte flag) {
        DeviceMgr.INSTANCE.getLightShowController(mainDevice).setLightStatus(mainDevice, flag, null);
    }

    public void setBrightness(int brightness) {
        DeviceMgr.INSTANCE.getLightShowController(mainDevice).setBrightness(mainDevice, brightness, null);
    }

    public void setCustomPattern(String pattern, String color, String statusFlag) {
        DeviceMgr.INSTANCE.getLightShowController(mainDevice).setPatternForCustom(mainDevice, pattern, color, statusFlag, null);
    }

    public void setNormalPattern(String pattern, String sequence, String statusFlag) {
        DeviceMgr.INSTANCE.getLightShowController(mainDevice).setPatternForNormal(mainDevice, pattern, sequence, statusFlag, null);
    }

    /**
     * switch to the target pattern unless it is already active
     */
    public void setPattern(LightShowSettings lightShowSettings, String targetPattern) {
        // Pattern "08" is sent as a normal-pattern command that carries the settings' pattern
        // sequence instead of a color, with status "00". Other ids resend their stored color and
        // status.
        String activePattern = lightShowSettings.getActivePatterId();

        if (targetPattern.equalsIgnoreCase(activePattern)) {
            return;
        }

        if ("08".equalsIgnoreCase(targetPattern)) {
            setNormalPattern(targetPattern, lightShowSettings.getPatternSequence(), "00");
        } else {
            LightShowSettings.PatternItem patternItem = lightShowSettings.getPatternItemById(targetPattern);
            setNormalPattern(patternItem.getId(), patternItem.getColor(), patternItem.getStatus());
        }
    }

    /**
     * set the current theme to default
     */
    public void setCurrentThemeToDefault(LightShowSettings lightShowSettings) {
        // Status "01" is the flag the fragment logs as default. Pattern "08" goes through the
        // custom command, every other id through the normal one, each with its default color.
        if (lightShowSettings != null) {
            String activePattern = lightShowSettings.getActivePatterId();
            LightShowSettings.PatternItem patternItem = lightShowSettings.getPatternItemById(activePattern);
            if (patternItem != null) {
                if ("08".equalsIgnoreCase(activePattern)) {
                    setCustomPattern(patternItem.getId(), patternItem.getDefaultColor(), "01");
                } else {
                    setNormalPattern(patternItem.getId(), patternItem.getDefaultColor(), "01");
                }
            }
        }
    }



    /**
     * apply the picked color to the current theme
     */
    public void changeLightShow(LightShowSettings lightShowSettings, String pickedColor) {
        // The picked color is sent with status "00", which the fragment logs as customized; "08"
        // again uses the custom command.
        String activePattern = lightShowSettings.getActivePatterId();
        LightShowSettings.PatternItem patternItem = lightShowSettings.getPatternItemById(activePattern);
        if ("08".equalsIgnoreCase(activePattern)) {
            setCustomPattern(patternItem.getId(), pickedColor, "00");
        } else {
            setNormalPattern(patternItem.getId(), pickedColor, "00");
        }
    }


    /**
     * log the selected light show pattern
     */
    public void logAppLight(String patternId, LightShowSettings lightShowSettings) {
        // Ids "01" through "09" and "0a" each map to their own analytics call; a missing item or
        // any other id logs nothing.
        LightShowSettings.PatternItem patternItem = lightShowSettings.getPatternItemById(patternId);
        if (patternItem == null || patternItem.getId() == null) return;

        if (patternItem.getId().equalsIgnoreCase("01")) {
            SADataAnalyticManager.getInstance().logAppLight1();
        }else if (patternItem.getId().equalsIgnoreCase("02")) {
            SADataAnalyticManager.getInstance().logAppLight2();
        }else if (patternItem.getId().equalsIgnoreCase("03")) {
            SADataAnalyticManager.getInstance().logAppLight3();
        }else if (patternItem.getId().equalsIgnoreCase("04")) {
            SADataAnalyticManager.getInstance().logAppLight4();
        }else if (patternItem.getId().equalsIgnoreCase("05")) {
            SADataAnalyticManager.getInstance().logAppLight5();
        }else if (patternItem.getId().equalsIgnoreCase("06")) {
            SADataAnalyticManager.getInstance().logAppLight6();
        }else if (patternItem.getId().equalsIgnoreCase("07")) {
            SADataAnalyticManager.getInstance().logAppLight7();
        }else if (patternItem.getId().equalsIgnoreCase("08")) {
            SADataAnalyticManager.getInstance().logAppLight8();
        }else if (patternItem.getId().equalsIgnoreCase("09")) {
            SADataAnalyticManager.getInstance().logAppLight9();
        }else if (patternItem.getId().equalsIgnoreCase("0a")) {
            SADataAnalyticManager.getInstance().logAppLight10();
        }
    }
}
