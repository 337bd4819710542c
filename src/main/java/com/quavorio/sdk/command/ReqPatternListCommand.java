/*
 * Requests the device's light-show pattern list and turns its replies into a LightShowSettings
 * object stored on the HmDevice. The constructor sets command 81 and expects responses 82, 84 and
 * 90. onReceive branches on the response code, and each handled reply removes its code from the
 * expected list. Reply 82 carries the full list, 84 names the active pattern, and 90 updates one
 * pattern's colour and status. When 84 or 90 arrives with no settings on the device,
 * checkShowSettings first builds them from a built-in list for two known pids, so the later steps
 * have a list to search.
 */
package com.quavorio.sdk.command;

import android.text.TextUtils;

import com.quavorio.log.Logger;
import com.quavorio.sdk.Command;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.message.LightShowSettings;
import com.quavorio.sdk.setting.LightShowConfig;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.HexUtil;
import com.quavorio.sdk.utils.MessageID;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取Pattern 列表List模式
 */
public class ReqPatternListCommand extends BaseCommand {

    public static final String TAG = ReqPatternListCommand.class.getSimpleName();

    /**
     * Each pattern entry in the hex payload takes ten characters, so one entry is five bytes.
     */
    public static final int EVERY_PATTERN_LENGTH = 10;
    /**
     * Holds the settings from the last handled reply. The 82 branch replaces it with a fresh
     * object, while 84 and 90 reload it from the device.
     */
    private LightShowSettings lightShowSettings;

    /** Pulse3 Pattern */
    public static final String THEME_LIST_PULSE3 = "0131baea01025e7ff70103a194c701046fc0c1010520ba780106fc79510107ff9a13010804090200";
    /** Pulse4 Pattern */
    public static final String THEME_LIST_PULSE4 = "0aad52ff0107fabc030104ff6c00010100cbff010806080701";

    public ReqPatternListCommand() {
        // Response codes are kept as Byte values, so the remove calls below find the index of the
        // boxed code and remove the entry at that index.
        setCommand((byte) 81);

        // 发送命令后，需要获取以下响应命令
        getResponseCommands().clear();
        getResponseCommands().add((byte) 82);    // 返回Pattern 列表
        getResponseCommands().add((byte) 84); //  返回激活的主题
        getResponseCommands().add((byte) 90);
    }

    @Override
    public BaseMessage onReceive(HmDevice hmDevice, Command command) {
        // The payload is turned into a hex string, and every parse below works on that text.
        final String payload = HexUtil.encodeHexStr(command.getPayload(), true);
        BaseMessage hmMessage = new BaseMessage();

    	// 处理0xAA52响应 例子：07 84 00 0800 6257 00
        if (82 == command.getCommand()) {
            hmMessage.setMessageId(MessageID.RET_LED_PATTERN_INFO);

            Logger.d(TAG, "content aa52 = " + payload);
            lightShowSettings = new LightShowSettings();
            final List<LightShowSettings.PatternItem> patternItems = new ArrayList<>();
            final LightShowConfig lightShowConfig = DeviceUtils.getSupportLightShowConfig();
            String hexPayload = payload;
            // Consumes the payload ten characters at a time, and a tail shorter than ten is
            // ignored. For example, a 25-character payload yields two entries and drops its last
            // five characters.
            while (hexPayload.length() >= EVERY_PATTERN_LENGTH) {
                final String itemStr = hexPayload.substring(0, 10);
                final LightShowSettings.PatternItem item = LightShowSettings.parsePatternItem(itemStr);
                // Entries whose id has no config for this device's pid are skipped, so the list
                // keeps only known ids, in payload order.
                final LightShowConfig.PatternItemConfig patternItemConfig = lightShowConfig.getPatternItemConfig(hmDevice.getDevicePid(), item.getId());
                // 保证item 是没有错误的Id
                if(patternItemConfig != null) {
                    // The config colour is stored without its first character.
                    item.setDefaultColor(patternItemConfig.getDefaultColour().substring(1));
                    item.setThemeName(patternItemConfig.getThemeName());
                    patternItems.add(item);

                    // 特殊处理, 如果该项是0x08, 那么需要专门设置 patternSequence
                    if ("08".equals(item.getId())) {
                        lightShowSettings.setPatternSequence(item.getColor());
                    }
                }

                hexPayload = hexPayload.substring(10);
            }

            // 校验数据肯定是全部数据
            final List<LightShowConfig.PatternItemConfig> itemConfigs = lightShowConfig.getPatternItemConfig(hmDevice.getDevicePid());
            // The list is accepted only when it has at least as many entries as the config defines
            // for this pid. Otherwise the message goes out with no content and 82 stays expected,
            // so a later 82 reply is parsed again from scratch.
            if (itemConfigs != null && patternItems.size() >= itemConfigs.size()) {
                lightShowSettings.setPatterns(patternItems);
                hmDevice.setLightShowSettings(lightShowSettings);
                hmMessage.setMsgContent(lightShowSettings);

                // 移除aa52
                getResponseCommands().remove(getResponseCommands().indexOf((byte) 82));
                Logger.d(TAG, "content aa52 lightShowSettings= " + lightShowSettings);
            }
            return hmMessage;
        } else if (84 == command.getCommand()) {
        	// 处理0aaa54 = 0B54005B0409C1
            checkShowSettings(hmDevice);
            lightShowSettings = hmDevice.getLightShowSettings();
            // With no settings, the message keeps no id or content, but 84 is still removed from
            // the expected list below.
            if (lightShowSettings != null) {
                hmMessage.setMessageId(MessageID.LED_INTENSITY_LEVEL);
                Logger.d(TAG, "content aa54 = " + payload);

                // The whole payload is parsed as one pattern item, and its id marks the active
                // pattern.
                final LightShowSettings.PatternItem item = LightShowSettings.parsePatternItem(payload);
                final String itemId = item.getId();
                lightShowSettings.setActivePatterId(itemId);
                if (!TextUtils.isEmpty(itemId)) {
                    final List<LightShowSettings.PatternItem> patternItems = lightShowSettings.getPatterns();
                    if (patternItems != null && !patternItems.isEmpty()) {
                        // The active theme ID is the 1-based position of the entry whose id
                        // matches, ignoring case: a match at index 2 gives ID 3. If nothing
                        // matches, the previous theme ID is kept.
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
            checkShowSettings(hmDevice);
            lightShowSettings = hmDevice.getLightShowSettings();
            if (lightShowSettings != null) {
                hmMessage.setMessageId(MessageID.NOTIFY_LED_PATTERN_CUSTOM);
                Logger.d(TAG, "content aa5a = " + payload);

                // The reply names a pattern by id. Its colour and status are copied onto the
                // stored entry with that id, and the settings are written back to the device.
                final LightShowSettings.PatternItem retItem = LightShowSettings.parsePatternItem(payload);
                final String itemId = retItem.getId();
                final LightShowSettings.PatternItem item = lightShowSettings.getPatternItemById(itemId);
                item.setColor(retItem.getColor());
                item.setStatus(retItem.getStatus());
                hmDevice.setLightShowSettings(lightShowSettings);
                hmMessage.setMsgContent(lightShowSettings);
            }

            // 移除aa5a
            getResponseCommands().remove(getResponseCommands().indexOf((byte) 90));
            Logger.d(TAG, "content aa5a lightShowSettings= " + lightShowSettings);
            return hmMessage;
        }

        // Any other code produces an UNKNOWN message and leaves the expected list unchanged.
        hmMessage.setMessageId(MessageID.UNKNOWN);
        return hmMessage;
    }

    /**
     * Acts only when the device has no settings. Pid 1f56 uses THEME_LIST_PULSE4 and 1ed2 uses
     * THEME_LIST_PULSE3, compared without case; for any other pid it returns with the settings
     * still null.
     */
    private void checkShowSettings(HmDevice hmDevice) {
        lightShowSettings = hmDevice.getLightShowSettings();
        if (lightShowSettings == null) {
            // 缺少aa=52, 自己给个默认的
            final BaseMessage hmMessage = new BaseMessage();
            hmMessage.setMessageId(MessageID.RET_LED_PATTERN_INFO);
            String payload = null;
            if("1f56".equalsIgnoreCase(hmDevice.getDevicePid())) {
                payload = THEME_LIST_PULSE4;
            }else if("1ed2".equalsIgnoreCase(hmDevice.getDevicePid())) {
                payload = THEME_LIST_PULSE3;
            }
            if (payload == null) {
                return;
            }

            Logger.d(TAG, "checkShowSettings content aa52 = " + payload);
            lightShowSettings = new LightShowSettings();

            final List<LightShowSettings.PatternItem> patternItems = new ArrayList<>();
            final LightShowConfig lightShowConfig = DeviceUtils.getSupportLightShowConfig();
            String hexPayload = payload;
            // Parses the built-in list the same way as an 82 reply, but with no completeness
            // check, so whatever entries the config recognises are accepted.
            while (hexPayload.length() >= EVERY_PATTERN_LENGTH) {
                final String itemStr = hexPayload.substring(0, 10);
                final LightShowSettings.PatternItem item = LightShowSettings.parsePatternItem(itemStr);
                final LightShowConfig.PatternItemConfig patternItemConfig = lightShowConfig.getPatternItemConfig(hmDevice.getDevicePid(), item.getId());
                // 保证item 是没有错误的Id
                if(patternItemConfig != null) {
                    item.setDefaultColor(patternItemConfig.getDefaultColour().substring(1));
                    item.setThemeName(patternItemConfig.getThemeName());
                    patternItems.add(item);

                    // 特殊处理, 如果该项是0x08, 那么需要专门设置 patternSequence
                    if ("08".equals(item.getId())) {
                        lightShowSettings.setPatternSequence(item.getColor());
                    }
                }

                hexPayload = hexPayload.substring(10);
            }


            // The default list is stored on the device, and 82 is then removed from the expected
            // responses, so this command no longer waits for a list reply.
            lightShowSettings.setPatterns(patternItems);
            hmDevice.setLightShowSettings(lightShowSettings);
            hmMessage.setMsgContent(lightShowSettings);

            // 移除aa52
            getResponseCommands().remove(getResponseCommands().indexOf((byte) 82));
            Logger.e(TAG, "checkShowSettings content aa52 lightShowSettings= " + lightShowSettings);
        }
    }
}
