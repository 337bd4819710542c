/*
 * Builds a brightness command that expects no reply; only the value's low eight bits are sent, so
 * 300 becomes 44.
 */
package com.quavorio.sdk.command;

import com.quavorio.sdk.utils.PacketFormat;

/**
 * 设置亮度(Intensity)
 */
public class SetBrightnessCommand extends BaseCommand {
    public static final String TAG = SetBrightnessCommand.class.getSimpleName();

    public SetBrightnessCommand(int brightness) {
        setCommand(PacketFormat.SET_BRIGHTNESS);
        setPayload(new byte[]{(byte) brightness});

        getResponseCommands().clear();  // no response
    }

}
