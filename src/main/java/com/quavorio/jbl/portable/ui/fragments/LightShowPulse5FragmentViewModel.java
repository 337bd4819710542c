/*
 * Connects the light-show screen to the connected speaker. While the screen is resumed, a global
 * listener on the main device's controller turns successful status messages from that device into
 * page-status strings posted to pageStatus. The public send methods build LED commands and hand
 * them to the same controller with a null callback, so the page learns the device's response only
 * from the status messages it echoes back. Registration and removal are paired in onResume and
 * onPause, so no message is handled while the screen is paused.
 */
package com.quavorio.jbl.portable.ui.fragments;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.command.SetLedBrightnessCommand;
import com.quavorio.sdk.command.SetLedMovementSpeedCommand;
import com.quavorio.sdk.command.SetLedPackageCommand;
import com.quavorio.sdk.command.SwitchLEDPackageCommand;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.StatusCode;

public class LightShowPulse5FragmentViewModel extends BaseViewModel{

    /**
     * One value is posted to pageStatus for each LED message ID that processMsg recognises;
     * observers compare the posted string against these constants.
     */
    public static final String PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS = "PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS";
    public static final String PAGE_NOTIFY_LED_PATTERN_INFO_STATUS = "PAGE_NOTIFY_LED_PATTERN_INFO_STATUS";
    public static final String PAGE_RET_LED_BRIGHTNESS_STATUS = "PAGE_RET_LED_BRIGHTNESS_STATUS";
    public static final String PAGE_RET_LED_MOVEMENT_SPEED_STATUS = "PAGE_RET_LED_MOVEMENT_SPEED_STATUS";

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when no main device is bound; onPause makes the same check, so registration and
        // removal stay balanced.
        if (mainDevice == null)
            return;
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainDevice == null)
            return;
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
    }
    /**
     * Change notifications and read replies share one path, so the page reacts the same way
     * whether the device pushed its state or answered a query.
     */
    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onChanged(HmDevice device, StatusCode code, BaseMessage data) {
            processMsg(device, code, data);
        }

        @Override
        public void onRead(HmDevice device, StatusCode code, BaseMessage data) {
            processMsg(device, code, data);
        }
    };

    /**
     * Messages that are null, unsuccessful or from another device are dropped, and unknown message
     * IDs fall through without a post. device must be non-null, because the log line calls getRole
     * on it first.
     */
    private void processMsg(HmDevice device, StatusCode code, BaseMessage data) {
        Logger.d("msg", "msg = " + data + " device.equals(mainDevice) = " + (device.equals(mainDevice)) + " device = " + (device.getRole()));
        if (data != null && device.equals(mainDevice) && code == StatusCode.STATUS_SUCCESS) {
            if (data.getMsgID() == MessageID.NOTIFY_LED_PACKAGE_INFO_STATUS) {
                smartPostValue(pageStatus, PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS);
            } else if (data.getMsgID() == MessageID.NOTIFY_LED_PATTERN_INFO_STATUS) {
                smartPostValue(pageStatus, PAGE_NOTIFY_LED_PATTERN_INFO_STATUS);
            } else if (data.getMsgID() == MessageID.RET_LED_BRIGHTNESS_STATUS) {
                smartPostValue(pageStatus, PAGE_RET_LED_BRIGHTNESS_STATUS);
            } else if (data.getMsgID() == MessageID.RET_LED_MOVEMENT_SPEED_STATUS) {
                smartPostValue(pageStatus, PAGE_RET_LED_MOVEMENT_SPEED_STATUS);
            }
        }
    }

    /**
     * The cached brightness, light and projection fields on mainDevice are updated before the
     * send, so code reading the device model sees the new values without waiting for the speaker's
     * reply.
     */
    public void sendCommandForLightControls(byte brightness,byte led_status,byte led_project_status){
        SetLedBrightnessCommand mSetLedBrightnessCommand = new SetLedBrightnessCommand(brightness,led_status,led_project_status);
        this.mainDevice.setBrightness(brightness);
        this.mainDevice.setLightStatus(led_status);
        this.mainDevice.setProjectStatus(led_project_status);
        DeviceMgr.INSTANCE.getDeviceController(this.mainDevice).sendCommand(this.mainDevice, mSetLedBrightnessCommand, null);
    }


    /**
     * The speed is sent as given, then an analytics action is recorded through the inherited
     * logUpdateLightShowAction.
     */
    public void sendCommandForSpeed(byte speed){
        SetLedMovementSpeedCommand mSetLedMovementSpeedCommand = new SetLedMovementSpeedCommand(speed);
        DeviceMgr.INSTANCE.getDeviceController(this.mainDevice).sendCommand(this.mainDevice, mSetLedMovementSpeedCommand, null);

        logUpdateLightShowAction("change_light_speed");
    }

    public void sendCommandForLightShowLibrary(LightPackageItem lightPackageItem){
        SetLedPackageCommand mSetLedPackageCommand = new SetLedPackageCommand(lightPackageItem);

        DeviceMgr.INSTANCE.getDeviceController(this.mainDevice).sendCommand(this.mainDevice, mSetLedPackageCommand, null);

        logUpdateLightShowAction("change_light_pattern ");

    }

    /**
     * The id is parsed as base 16, so "0A" becomes package 10; a non-hex string throws
     * NumberFormatException before anything is sent.
     */
    public void sendCommandForSwitchPackage(String index){

        // index is a hexadecimal package id
        SwitchLEDPackageCommand mSwitchLEDPackageCommand = new SwitchLEDPackageCommand(Integer.parseInt(index,16));
        DeviceMgr.INSTANCE.getDeviceController(this.mainDevice).sendCommand(this.mainDevice, mSwitchLEDPackageCommand, null);

        logUpdateLightShowAction("change_light_show_theme");
    }


}
