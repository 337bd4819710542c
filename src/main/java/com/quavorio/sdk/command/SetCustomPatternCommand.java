/*
 * Sends one custom pattern setting and applies the device's replies to the stored
 * LightShowSettings. The status, theme id and colour are passed to SetNormalPatternCommand. The
 * command code is then changed to 89, and the expected responses are reset to 90 and 84. onReceive
 * handles 84 by marking the named pattern active, and 90 by copying the echoed colour and status
 * onto the matching stored pattern. Each handled code is removed from the expected list. Unlike
 * the pattern-list request, this command builds no default settings, so neither reply changes any
 * settings when the device has none.
 */
package com.quavorio.sdk.command;

import android.text.TextUtils;

import com.quavorio.log.Logger;
import com.quavorio.sdk.Command;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.message.LightShowSettings;
import com.quavorio.sdk.utils.HexUtil;
import com.quavorio.sdk.utils.MessageID;

import java.util.List;

/**
 * 自定义组合灯效
 */
public class SetCustomPatternCommand extends SetNormalPatternCommand {

    public static final String TAG = SetCustomPatternCommand.class.getSimpleName();

    public static final int EVERY_PATTERN_LENGTH = 10;
    private LightShowSettings lightShowSettings;

    /**
     * 单个订制化灯效
     */
    public SetCustomPatternCommand(String status, String themeId, String patternColor) {
        super(status, themeId, patternColor);
        setCommand((byte) 89);

        // Clearing first drops any responses the parent constructor may have registered, so only
        // 90 and 84 are awaited.
        getResponseCommands().clear();
        getResponseCommands().add((byte) 90);
        getResponseCommands().add((byte) 84);
    }


    @Override
    public BaseMessage onReceive(HmDevice hmDevice, Command command) {
        final String payload = HexUtil.encodeHexStr(command.getPayload(), true);
        BaseMessage hmMessage = new BaseMessage();
        // 处理0aaa54 = 0B54005B0409C1
        if (84 == command.getCommand()) {
            lightShowSettings = hmDevice.getLightShowSettings();
            // Without stored settings, the message carries no id or content, but 84 is still
            // removed from the expected list below.
            if (lightShowSettings != null) {
                hmMessage.setMessageId(MessageID.LED_INTENSITY_LEVEL);
                Logger.d(TAG, "content aa54 = " + payload);

                final LightShowSettings.PatternItem item = LightShowSettings.parsePatternItem(payload);
                final String itemId = item.getId();
                lightShowSettings.setActivePatterId(itemId);
                if (!TextUtils.isEmpty(itemId)) {
                    final List<LightShowSettings.PatternItem> patternItems = lightShowSettings.getPatterns();
                    if (patternItems != null && !patternItems.isEmpty()) {
                        // The active theme ID is the 1-based index of the entry whose id matches,
                        // ignoring case, so a match on the first entry gives 1.
                        for (int i = 0; i < patternItems.size(); i++) {
                            final LightShowSettings.PatternItem tmpItem = patternItems.get(i);
                            if (tmpItem != null && !TextUtils.isEmpty(tmpItem.getId())) {
                                if (tmpItem.getId().equalsIgnoreCase(itemId)) {
                                    lightShowSettings.setActiveThemeID(i + 1);
                                    Logger.d(TAG, "setActiveThemeID = " + lightShowSettings.getActiveThemeID());
                                    break;
                                }
                            }
                        }
                    }

                }
                hmMessage.setMsgContent(item.getId());
            }

            // 移除aa54
            getResponseCommands().remove(getResponseCommands().indexOf((byte) 84));
            Logger.d(TAG, "content aa54 lightShowSettings= " + lightShowSettings);
            return hmMessage;
        } else if (90 == command.getCommand()) {
            // 处理 aa5a = AABB8A010003EE
            lightShowSettings = hmDevice.getLightShowSettings();
            if (lightShowSettings != null) {
                hmMessage.setMessageId(MessageID.NOTIFY_LED_PATTERN_CUSTOM);
                Logger.d(TAG, "content aa5a = " + payload);

                final LightShowSettings.PatternItem retItem = LightShowSettings.parsePatternItem(payload);
                final String itemId = retItem.getId();
                // The entry is changed on the settings object read from the device. Unlike the
                // list request, the settings are not set back on the device here.
                final LightShowSettings.PatternItem item = lightShowSettings.getPatternItemById(itemId);
                item.setColor(retItem.getColor());
                item.setStatus(retItem.getStatus());
                hmMessage.setMsgContent(lightShowSettings);
            }

            // 移除aa5a
            getResponseCommands().remove(getResponseCommands().indexOf((byte) 90));
            Logger.d(TAG, "content aa5a lightShowSettings= " + lightShowSettings);
            return hmMessage;
        }

        // Other codes give an UNKNOWN message and leave the expected list as it is.
        hmMessage.setMessageId(MessageID.UNKNOWN);
        return hmMessage;
    }

}
