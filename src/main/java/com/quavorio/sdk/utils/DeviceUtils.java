/*
 * Answers device questions for the rest of the SDK by matching a product id (pid) string against
 * static constants or against configuration objects that callers install through the static
 * setters. Two catalogues are searched: the product config set by setSupportProductList and the
 * AuraCast config set by setCrossAuraCastConfig. Lookups that consult both scan the product config
 * first, so its entry wins when a pid appears in each. Most searches are linear scans that return
 * on the first item whose pid matches ignoring case, so with duplicate pids the earliest entry
 * decides; the feature and advert-format checks are the exception, since they skip some matching
 * items. All state lives in static fields shared by every caller, and several lookups read
 * productConfig without a null check, so the product config must be installed before they run.
 */
package com.quavorio.sdk.utils;

import android.text.TextUtils;

import com.quavorio.log.Logger;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.setting.AppConfig;
import com.quavorio.sdk.setting.AuraCastDeviceItem;
import com.quavorio.sdk.setting.CrossAuraCastConfig;
import com.quavorio.sdk.setting.LightShowConfig;
import com.quavorio.sdk.setting.LightShowPackageConfig;
import com.quavorio.sdk.setting.ProductConfig;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {
    /**
     * Pids are four-character hex strings. The is...Pid helpers below compare them with
     * equalsIgnoreCase, so "20DC" and "20dc" both match JBL_XTREME_4.
     */
    public static final String JBL_XTREME_5 = "2169";
    public static final String JBL_XTREME_4 = "20dc";
    public static final String JBL_XTREME_3 = "202f";
    public static final String JBL_GO_5 = "2168";
    public static final String JBL_GO_4 = "20e4";
    public static final String JBL_GO_4_ACTIONS = "210a";
    public static final String JBL_GO_4_DUO_L = "215c";
    public static final String JBL_GO_4_DUO_R = "2181";
    public static final String JBL_Charge_Essential_3_SE = "218a";
    public static final String JBL_Flip_Essential_3_SE = "2185";
    public static final String JBL_GRIP = "2132";
    public static final String JBL_BOOMBOX_4 = "214e";
    public static final String JBL_BOOMBOX_2 = "1f53";
    public static final String JBL_BOOMBOX_3 = "206d";
    public static final String JBL_PULSE_5 = "2050";
    public static final String JBL_XTREME_2_GM = "2038";
    public static final String JBL_XTREME_2_QCC = "1f26";
    public static final String JBL_XTREME_2_CSR = "1efc";
    public static final String JBL_BOOMBOX_CSR = "1ee7";
    public static final String JBL_BOOMBOX_QCC = "1f27";
    public static final String JBL_XTREME = "0024";
    public static final String JBL_PULSE_2 = "0026";
    public static final String JBL_FLIP_3 = "0023";
    public static final String JBL_FLIP_4 = "1ed1";
    public static final String JBL_FLIP_5 = "1f31";
    public static final String JBL_FLIP_6 = "204f";
    public static final String JBL_FLIP_7 = "2107";
    public static final String JBL_CLIP_5 = "20f5";
    public static final String JBL_PULSE_3 = "1ed2";
    public static final String JBL_PULSE_4 = "1f56";
    public static final String JBL_CHARGE_3 = "1ebc";
    public static final String JBL_CHARGE_4_CSR = "1f17";
    public static final String JBL_CHARGE_4_QCC = "1f29";
    public static final String JBL_CHARGE_5 = "2040";
    public static final String JBL_CHARGE_6 = "20e3";
    public static final String JBL_TUNER_3 = "214c";
    public static final String ADVERTISE_FORMAT_TYPE = "advertise_format_type";
    public static final String COMMAND_FORMAT_1 = "cmd_format_1";
    public static final String COMMAND_FORMAT_2 = "cmd_format_2";
    public static final String COMMAND_FORMAT_3 = "cmd_format_3";
    public static final String COMMAND_FORMAT_4 = "cmd_format_4";
    public static final String COMMAND_FORMAT_TYPE = "command_format_type";
    /**
     * These four are the only party-icon values getAuracastPartyBoostSupport returns, always in
     * this spelling.
     */
    public static final String AURACAST = "auracast";
    public static final String PARTY_BOOST = "partyboost";
    public static final String HORIZON = "horizon";
    public static final String SOUND_STICK = "soundStick";
    public static final String KEY_DEVICE_BATTERY = "Device_Battery";
    public static final String KEY_DEVICE_NAME = "Device_Name";
    public static final String KEY_DEVICE_BT_MAC = "Device_mac_address";
    public static final String KEY_DEVICE_ROLE = "Role";
    public static final String KEY_CONNECTABLE = "Connect_Able";
    public static final String KEY_STEREO_CHANEL = "Chanel";
    public static final String KEY_PRODUCT_ID = "Product_ID";
    public static final String KEY_SERVICE_ID = "Service_ID";
    public static final String KEY_BR_EDR = "BR_EDR";
    public static final String KEY_PARTYCONNECT_MODE = "Party_Connect_Mode";
    public static final String KEY_IS_TWS = "KEY_IS_TWS";
    public static final String KEY_MODEL_ID = "Model_ID";
    public static final String KEY_VENDOR_ID = "Vendor_ID";
    public static final String KEY_IS_PRO_DEVICE = "KEY_IS_PRO_DEVICE";
    public static final String KEY_CRC = "Crc";
    public static final String KEY_CRC16_OF_BT_ADDRESS = "BT_Classic_Address";
    public static final String KEY_CRC16_OF_BT_ADDRESS_FOR_PRO_DEVICE = "BT_Classic_Address_For_Pro_Device";
    public static final String KEY_CRC_OTHER_DEVICES = "Crc_Other_Devices";
    public static final String KEY_SECOND_CRC_OTHER_DEVICES = "Second_Crc_Other_Devices";
    /**
     * Platform names that the platform checks below compare, ignoring case, against
     * HmDevice.getPlatform() and against the platform strings held in the configs.
     */
    public static final String PLATFORM_VIMICRO = "VIMICRO";
    public static final String PLATFORM_VIMICRO_ONE = "Vimicro_One";
    public static final String PLATFORM_CSR = "CSR";
    public static final String PLATFORM_QCC = "QCC";
    public static final String PLATFORM_ACTIONS_ONE = "Actions_One";
    public static final String PLATFORM_VIMICRO_PORTABLE = "Vimicro_Portable";
    public static final String PLATFORM_ACTIONS_PORTABLE = "Actions_Portable";
    public static final String HarmanVendorId = "0057";
    public static final String BROADCAST_TYPE_DEVICE_SHORT_NAME = "08";
    public static final String BROADCAST_TYPE_DEVICE_COMPLETE_NAME = "09";
    public static final String KEY_IS_CSR_PARTYBOX_DEVICE = "KEY_IS_CSR_PARTYBOX_DEVICE";
    public static final String KEY_STREAMING_STATUS = "key_streaming_status";
    public static final String KEY_ALLOW_PARTY_STATUS = "key_allow_party_status";
    public static final String PLATFORM_TWS = "TWS";
    /**
     * DFU states as plain ints from 0 to 3.
     */
    public static final int DFU_ERROR = 0;
    public static final int DFU_READY = 1;
    public static final int DFU_DOWNLOADING = 2;
    public static final int DFU_UPGRADING = 3;
    public static final String KEY_SPOTIFY_QUICK_STATUS = "key_spotify_quick_status";
    public static final String KEY_LONG_LASTING_STEREO_SUPPORT_STATUS = "key_long_lasting_stereo_support_status";
    public static final String KEY_STEREO_PARTNER_STATUS = "key_stereo_partner_status";
    public static final String KEY_STEREO_GROUP_ID_STATUS = "key_stereo_group_id";
    public static final String KEY_AURACAST_STATUS = "key_auracast_status";
    public static final String KEY_LOW_ENERGY_MODE_STATUS = "key_low_energy_mode_status";
    public static final String KEY_SUPPORT_LOW_ENERGY_MODE = "key_support_low_energy_mode";
    public static final String KEY_SUPPORT_AURACAST = "key_support_auracast";
    public static final int DFU_RUNNING_SENDING_COUNT = 1;
    /**
     * Catalogue for the AuraCast lookups. Every reader in this class null-checks it, so until
     * setCrossAuraCastConfig runs those lookups fall through to their default.
     */
    private static CrossAuraCastConfig crossAuraCastConfig;
    /**
     * Main product catalogue. getPlatformConfig, isPortableProductPid, getExtraViewType,
     * getDeviceNameConfig, getStereoDeviceNameConfig, getDeviceNameOriginal, getDeviceColor,
     * isVerticalDevice and getProductItem read it without a null check. isSupportedPid,
     * isSupportedBleScanPid, isSupportDeviceName, isSupportedFeature and getPresetEqPath instead
     * return their default while it is missing.
     */
    private static ProductConfig productConfig;
    /**
     * Starts as a fresh AppConfig, so getAppConfig returns non-null unless setAppConfig is given
     * null.
     */
    public static AppConfig appConfig = new AppConfig();
    private static LightShowConfig lightShowConfig;
    private static LightShowPackageConfig lightShowPackageConfig;
    /**
     * Stays null until setSupportedAwsPIDs runs. isSupportAws treats a null list and an empty list
     * alike, as no support.
     */
    private static ArrayList<String> supportedAwsPIDs;
    /**
     * Filled once by the static block below. getProtocolCapability hands out this same mutable
     * list, so a change made through it is seen by every later caller.
     */
    private static ArrayList<DeviceProtocol> protocolCapability = new ArrayList<>();

    static {
        // The insertion order here is the order callers see when they iterate
        // getProtocolCapability.
        protocolCapability.add(DeviceProtocol.PROTOCOL_SPP);
        protocolCapability.add(DeviceProtocol.PROTOCOL_BLE);
        protocolCapability.add(DeviceProtocol.PROTOCOL_LE_AUDIO);
        protocolCapability.add(DeviceProtocol.PROTOCOL_GATT_BR_EDR);
    }


    /**
     * Tests membership ignoring case. For example, with the list ["20dc"] a query of "20DC"
     * returns true. A null productId returns false, because equalsIgnoreCase(null) is false.
     */
    public static boolean isSupportAws(String productId) {
        if (null == supportedAwsPIDs || supportedAwsPIDs.isEmpty()) {
            return false;
        }

        for (String pid : supportedAwsPIDs) {
            if (pid.equalsIgnoreCase(productId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list change what
     * isSupportAws answers.
     */
    public static void setSupportedAwsPIDs(ArrayList<String> awsPIDs) {
        supportedAwsPIDs = awsPIDs;
    }

    /**
     * VIMICRO must match exactly, while the two portable names only need to appear inside the
     * upper-cased platform. For example, "Vimicro_One" upper-cases to "VIMICRO_ONE", which neither
     * equals "VIMICRO" nor contains "VIMICRO_PORTABLE", so the result is false. A null device
     * gives false.
     */
    public static boolean isVimicroOrActionsProduct(HmDevice device) {
        return device != null && (device.getPlatform().equalsIgnoreCase(PLATFORM_VIMICRO)
                || device.getPlatform().toUpperCase().contains(PLATFORM_VIMICRO_PORTABLE.toUpperCase())
                || device.getPlatform().toUpperCase().contains(PLATFORM_ACTIONS_PORTABLE.toUpperCase()));
    }

    /**
     * Unlike isVimicroOrActionsProduct, all three names need an exact match ignoring case, so a
     * longer string such as "Vimicro_Portable_2" is rejected here. A null platform gives false.
     */
    public static boolean isPortableProduct(String platform) {
        return PLATFORM_VIMICRO.equalsIgnoreCase(platform)
                || PLATFORM_VIMICRO_PORTABLE.equalsIgnoreCase(platform) || PLATFORM_ACTIONS_PORTABLE.equalsIgnoreCase(platform);
    }

    /**
     * Consults only the AuraCast config, and plain VIMICRO is not accepted here. An unknown pid
     * gets "" from the lookup and therefore false.
     */
    public static boolean isVimicroOrActionInAuracastConfig(String pid) {
        return PLATFORM_VIMICRO_PORTABLE.equalsIgnoreCase(getPlatformConfigFromAuracastConfig(pid))
                || PLATFORM_ACTIONS_PORTABLE.equalsIgnoreCase(getPlatformConfigFromAuracastConfig(pid));
    }

    /**
     * Goes through getPlatformConfig, so the product config is searched before the AuraCast
     * config, and a non-empty pid needs the product config to be installed.
     */
    public static boolean isVimicroOrActionsProductByPid(String pid) {
        return PLATFORM_VIMICRO.equalsIgnoreCase(getPlatformConfig(pid))
                || PLATFORM_VIMICRO_PORTABLE.equalsIgnoreCase(getPlatformConfig(pid)) || PLATFORM_ACTIONS_PORTABLE.equalsIgnoreCase(getPlatformConfig(pid));
    }

    /**
     * compareToIgnoreCase orders pids character by character. For example, "2169" comes after
     * "206d" because '1' > '0' at the third character, so such a pid returns true. This agrees
     * with numeric order when both strings are four hex digits, as every pid constant here is. A
     * null device gives false.
     */
    public static boolean isSupportAnalyticsBrEdr(HmDevice device) {
        // Pulse 5, or any pid ordered after Boombox 3 as a hex string
        if (device != null && (isPulse5Pid(device.getDevicePid()) || device.getDevicePid().compareToIgnoreCase(JBL_BOOMBOX_3) > 0)) {
            return true;
        }
        return false;
    }

    /**
     * Accepts either of the platforms that isQccProduct and isCsrProduct test one at a time. A
     * null device gives false.
     */
    public static boolean isConnectPlusProduct(HmDevice device) {
        return device != null && (device.getPlatform().equalsIgnoreCase(PLATFORM_CSR) || device.getPlatform().equalsIgnoreCase(PLATFORM_QCC));
    }

    public static boolean isQccProduct(HmDevice device) {
        return device != null && device.getPlatform().equalsIgnoreCase(PLATFORM_QCC);
    }

    public static boolean isCsrProduct(HmDevice device) {
        return device != null && device.getPlatform().equalsIgnoreCase(PLATFORM_CSR);
    }

    /**
     * Matches the device's platform string, whereas isTwsPid matches by pid.
     */
    public static boolean isTwsProduct(HmDevice device) {
        return device != null && device.getPlatform().equalsIgnoreCase(PLATFORM_TWS);
    }

    /**
     * Each is...Pid helper from here on is an equalsIgnoreCase against one constant with the
     * constant on the left, so a null pid returns false rather than throwing.
     */
    public static boolean isGo4Pid(String pid) {
        return JBL_GO_4.equalsIgnoreCase(pid);
    }

    public static boolean isGo4DuoLeftPid(String pid) {
        return JBL_GO_4_DUO_L.equalsIgnoreCase(pid);
    }

    public static boolean isGo4DuoRightPid(String pid) {
        return JBL_GO_4_DUO_R.equalsIgnoreCase(pid);
    }

    public static boolean isGo4ActionsPid(String pid) {
        return JBL_GO_4_ACTIONS.equalsIgnoreCase(pid);
    }

    public static boolean isClip5Pid(String pid) {
        return JBL_CLIP_5.equalsIgnoreCase(pid);
    }

    public static boolean isFlip6Pid(String pid) {
        return JBL_FLIP_6.equalsIgnoreCase(pid);
    }

    public static boolean isFlip7Pid(String pid) {
        return JBL_FLIP_7.equalsIgnoreCase(pid);
    }

    public static boolean isCharge6Pid(String pid) {
        return JBL_CHARGE_6.equalsIgnoreCase(pid);
    }

    public static boolean isTuner3Pid(String pid) {
        return JBL_TUNER_3.equalsIgnoreCase(pid);
    }

    public static boolean isCharge5Pid(String pid) {
        return JBL_CHARGE_5.equalsIgnoreCase(pid);
    }

    public static boolean isCharge4CsrPid(String pid) {
        return JBL_CHARGE_4_CSR.equalsIgnoreCase(pid);
    }

    public static boolean isCharge4QccPid(String pid) {
        return JBL_CHARGE_4_QCC.equalsIgnoreCase(pid);
    }

    public static boolean isFlip5Pid(String pid) {
        return JBL_FLIP_5.equalsIgnoreCase(pid);
    }

    public static boolean isFlip4Pid(String pid) {
        return JBL_FLIP_4.equalsIgnoreCase(pid);
    }

    public static boolean isPulse5Pid(String pid) {
        return JBL_PULSE_5.equalsIgnoreCase(pid);
    }

    public static boolean isPulse4Pid(String pid) {
        return JBL_PULSE_4.equalsIgnoreCase(pid);
    }

    public static boolean isPulse3Pid(String pid) {
        return JBL_PULSE_3.equalsIgnoreCase(pid);
    }

    public static boolean isPulse2Pid(String pid) {
        return JBL_PULSE_2.equalsIgnoreCase(pid);
    }

    public static boolean isCharge3Pid(String pid) {
        return JBL_CHARGE_3.equalsIgnoreCase(pid);
    }

    public static boolean isXtreme3Pid(String pid) {
        return JBL_XTREME_3.equalsIgnoreCase(pid);
    }

    public static boolean isXtreme4Pid(String pid) {
        return JBL_XTREME_4.equalsIgnoreCase(pid);
    }

    public static boolean isXtreme2CsrPid(String pid) {
        return JBL_XTREME_2_CSR.equalsIgnoreCase(pid);
    }

    public static boolean isXtreme2QccPid(String pid) {
        return JBL_XTREME_2_QCC.equalsIgnoreCase(pid);
    }

    public static boolean isXtreme2GmPid(String pid) {
        return JBL_XTREME_2_GM.equalsIgnoreCase(pid);
    }

    public static boolean isBoombox2Pid(String pid) {
        return JBL_BOOMBOX_2.equalsIgnoreCase(pid);
    }

    public static boolean isBoombox3Pid(String pid) {
        return JBL_BOOMBOX_3.equalsIgnoreCase(pid);
    }

    public static boolean isBoombox4Pid(String pid) {
        return JBL_BOOMBOX_4.equalsIgnoreCase(pid);
    }

    public static boolean isGripPid(String pid) {
        return JBL_GRIP.equalsIgnoreCase(pid);
    }

    public static boolean isChargeEss3SEPid(String pid) {
        return JBL_Charge_Essential_3_SE.equalsIgnoreCase(pid);
    }

    public static boolean isFlipEss3SEPid(String pid) {
        return JBL_Flip_Essential_3_SE.equalsIgnoreCase(pid);
    }

    public static boolean isGo5Pid(String pid) {
        return JBL_GO_5.equalsIgnoreCase(pid);
    }

    public static boolean isXtreme5Pid(String pid) {
        return JBL_XTREME_5.equalsIgnoreCase(pid);
    }

    /**
     * Delegates to isSupportedFeature with the feature tag "PROTOCOL_4", so the answer comes from
     * the product config, not from a pid constant.
     */
    public static boolean isSupportFeatureProtocol4(String pid) {
        return isSupportedFeature(pid, "PROTOCOL_4");
    }


    public static boolean isBoomboxQccPid(String pid) {
        return JBL_BOOMBOX_QCC.equalsIgnoreCase(pid);
    }

    public static boolean isBoomboxCsrPid(String pid) {
        return JBL_BOOMBOX_CSR.equalsIgnoreCase(pid);
    }

    /**
     * Accepts any of three pid constants. This pid-based TWS test is separate from the platform
     * test in isTwsProduct.
     */
    public static boolean isTwsPid(String pid) {
        return JBL_FLIP_3.equalsIgnoreCase(pid)
                || JBL_PULSE_2.equalsIgnoreCase(pid) || JBL_XTREME.equalsIgnoreCase(pid);
    }

    /**
     * Only the pids of four helpers qualify. A pid added to the catalogue does not join this set
     * unless it is added to this expression.
     */
    public static boolean supportNewStereoFlow(String pid) {
        return DeviceUtils.isXtreme4Pid(pid) || DeviceUtils.isGo4ActionsPid(pid) || DeviceUtils.isFlip7Pid(pid) || DeviceUtils.isCharge6Pid(pid);
    }

    /**
     * Returns "" for an empty pid before productConfig is touched. For example, a pid listed in
     * both catalogues with the platforms "QCC" and "Vimicro_Portable" returns "QCC", because the
     * product list is scanned first. A pid found in neither gives "".
     */
    public static String getPlatformConfig(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return "";
        }
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            if (pid.equalsIgnoreCase(item.getPid())) {
                return item.getPlatform();
            }
        }
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid())) {
                    return item.getPlatform();
                }
            }
        }
        return "";
    }

    /**
     * True for any pid in the product catalogue, whatever its platform. Pids listed only in the
     * AuraCast config give false.
     */
    public static boolean isPortableProductPid(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            if (pid.equalsIgnoreCase(item.getPid())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same search as the second half of getPlatformConfig, but it never reads the product config,
     * so it can run before setSupportProductList.
     */
    public static String getPlatformConfigFromAuracastConfig(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return "";
        }
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid())) {
                    return item.getPlatform();
                }
            }
        }
        return "";
    }

    /**
     * The first item with this pid and a non-null advFormat decides the result. An item with the
     * pid but a null format is skipped, and the scan goes on. For example, advFormat
     * "ADV_FORMAT_6" returns true, while "adv_format_5" returns false without looking any further.
     */
    public static boolean isAdvFormat6Device(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid()) && item.getAdvFormat() != null) {
                    return item.getAdvFormat().equalsIgnoreCase("adv_format_6");
                }
            }
        }
        return false;
    }

    /**
     * Same rule as isAdvFormat6Device, tested against "adv_format_5".
     */
    public static boolean isAdvFormat5Device(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid()) && item.getAdvFormat() != null) {
                    return item.getAdvFormat().equalsIgnoreCase("adv_format_5");
                }
            }
        }
        return false;
    }

    /**
     * Same rule as isAdvFormat6Device, tested against "adv_format_4".
     */
    public static boolean isAdvFormat4Device(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid()) && item.getAdvFormat() != null) {
                    return item.getAdvFormat().equalsIgnoreCase("adv_format_4");
                }
            }
        }
        return false;
    }

    /**
     * Same rule as isAdvFormat6Device, tested against "adv_format_3".
     */
    public static boolean isAdvFormat3Device(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid()) && item.getAdvFormat() != null) {
                    return item.getAdvFormat().equalsIgnoreCase("adv_format_3");
                }
            }
        }
        return false;
    }

    /**
     * Any AuraCast item with the pid counts, whatever its other fields hold.
     */
    public static boolean isAuracastSupportedDevice(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first item with the pid decides, and a null default name becomes "", so this method
     * never returns null.
     */
    public static String getAuracastProductName(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return "";
        }
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid())) {
                    return item.getDefaultName() != null ? item.getDefaultName() : "";
                }
            }
        }
        return "";
    }

    /**
     * Returns the first matching item's command format as stored, with no substitution for null,
     * unlike getAuracastProductName.
     */
    public static String getAuraCastCommandFormat(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return "";
        }
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid())) {
                    return item.getCmdFormat();
                }
            }
        }
        return "";
    }

    /**
     * pid has no empty check before pid.equalsIgnoreCase, so it must be non-null. The version
     * belongs to the item, not to an area: it is returned only if the images map holds an entry
     * under the exact areaCode, and otherwise the result is "".
     */
    public static String getAuracastProductIconVersion(String pid, String areaCode) {
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid())) {
                    if (item.getImages() != null && item.getImages().get(areaCode) != null) {
                        return item.getImageVersion();
                    }
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Looks up areaCode as given and then upper-cased; for example, "us" tries "us" and then "US".
     * A matching item with neither key, or with no images map, gives "" and ends the search.
     */
    public static String getAuracastProductIconPath(String pid, String areaCode) {
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid())) {
                    if (item.getImages() != null) {
                        if (item.getImages().get(areaCode) != null) {
                            return item.getImages().get(areaCode);
                        } else if (item.getImages().get(areaCode.toUpperCase()) != null) {
                            return item.getImages().get(areaCode.toUpperCase());
                        }
                    }
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Maps the stored party icon, ignoring case, to one of four canonical constants; for example,
     * "PartyBoost" returns PARTY_BOOST's "partyboost". Any other value or a null icon gives "",
     * and the first item with the pid ends the search either way.
     */
    public static String getAuracastPartyBoostSupport(String pid) {
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid())) {
                    if (item.getPartyIcon() != null) {
                        if (item.getPartyIcon().equalsIgnoreCase(AURACAST))
                            return AURACAST;
                        else if (item.getPartyIcon().equalsIgnoreCase(PARTY_BOOST))
                            return PARTY_BOOST;
                        else if (item.getPartyIcon().equalsIgnoreCase(HORIZON))
                            return HORIZON;
                        else if (item.getPartyIcon().equalsIgnoreCase(SOUND_STICK))
                            return SOUND_STICK;
                    }
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Reads only the product config and returns the first matching item's value unchanged.
     */
    public static String getExtraViewType(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return "";
        }
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            if (pid.equalsIgnoreCase(item.getPid())) {
                return item.getExtraViewType();
            }
        }
        return "";
    }

    /**
     * Lower-cases the name before returning it. The product config's name wins over the AuraCast
     * default name when a pid is in both catalogues.
     */
    public static String getDeviceNameConfig(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return "";
        }
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            if (pid.equalsIgnoreCase(item.getPid())) {
                return item.getDeviceName().toLowerCase();
            }
        }
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid())) {
                    return item.getDefaultName().toLowerCase();
                }
            }
        }

        return "";
    }

    /**
     * Never returns an empty string: an empty pid, an unmatched pid, or names of four characters
     * or fewer all fall back to "Stereo". Pids accepted by isGo4DuoLeftPid or isGo4DuoRightPid get
     * a fixed name before any scan. For other pids the first four characters are dropped; for
     * example, "Abc Model" becomes "Model Stereo". An item with the pid but a short name does not
     * end the scan.
     */
    public static String getStereoDeviceNameConfig(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return "Stereo";
        }
        if (isGo4DuoRightPid(pid) || isGo4DuoLeftPid(pid)) {
            return "Go4Duo Stereo";
        } else {
            for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
                if (pid.equalsIgnoreCase(item.getPid()) && item.getDeviceName().length() > 4) {
                    return item.getDeviceName().substring(4) + " Stereo";
                }
            }
        }
        return "Stereo";
    }

    /**
     * Same search order as getDeviceNameConfig, but keeps the stored case.
     */
    public static String getDeviceNameOriginal(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return "";
        }
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            if (pid.equalsIgnoreCase(item.getPid())) {
                return item.getDeviceName();
            }
        }
        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid())) {
                    return item.getDefaultName();
                }
            }
        }
        return "";
    }

    /**
     * Passes the caller's color key to getColorName on the first matching item. An unmatched pid
     * gives "".
     */
    public static String getDeviceColor(String pid, String color) {
        if (TextUtils.isEmpty(pid)) {
            return "";
        }
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            if (pid.equalsIgnoreCase(item.getPid())) {
                return item.getColorName(color);
            }
        }
        return "";
    }

    /**
     * Compares the orientation with "vertical" ignoring case. A null orientation or an unmatched
     * pid gives false.
     */
    public static boolean isVerticalDevice(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            if (pid.equalsIgnoreCase(item.getPid())) {
                return "vertical".equalsIgnoreCase(item.getOrientation());
            }
        }
        return false;
    }

    /**
     * Returns null when no item matches, which getConfigVersion checks for. pid must be non-null.
     */
    public static ProductConfig.ProductItem getProductItem(String pid) {
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            if (pid.equalsIgnoreCase(item.getPid())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Each setter replaces a shared static reference, so later lookups read whichever config was
     * set last.
     */
    public static void setSupportProductList(ProductConfig config) {
        productConfig = config;
    }

    public static void setCrossAuraCastConfig(CrossAuraCastConfig config) {
        crossAuraCastConfig = config;
    }

    public static void setSupportLightShowConfig(LightShowConfig config) {
        lightShowConfig = config;
    }

    public static LightShowConfig getSupportLightShowConfig() {
        return lightShowConfig;
    }

    public static LightShowPackageConfig getLightShowPackageConfig() {
        return lightShowPackageConfig;
    }

    public static void setLightShowPackageConfig(LightShowPackageConfig config) {
        lightShowPackageConfig = config;
    }


    public static void setAppConfig(AppConfig config) {
        appConfig = config;
    }

    public static AppConfig getAppConfig() {
        return appConfig;
    }

    public static List<DeviceProtocol> getProtocolCapability() {
        return protocolCapability;
    }

    /**
     * Returns false while no product config or item list is installed. pid must be non-null,
     * because it is the receiver of equalsIgnoreCase.
     */
    public static boolean isSupportedPid(String pid) {
        if (productConfig == null || productConfig.getProductItems() == null) {
            return false;
        }
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            if (pid.equalsIgnoreCase(item.getPid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a pid from either catalogue, searching the AuraCast config first. A missing product
     * config only matters once the AuraCast search has failed.
     */
    public static boolean isSupportedBleScanPid(String pid) {

        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (pid.equalsIgnoreCase(item.getPid())) {
                    return true;
                }
            }
        }
        if (productConfig == null || productConfig.getProductItems() == null) {
            return false;
        }
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            if (pid.equalsIgnoreCase(item.getPid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the whole configured device name ignoring case, not a prefix. For example, "abc
     * model" matches "Abc Model", but "Abc" does not.
     */
    public static boolean isSupportDeviceName(String deviceName) {
        if (productConfig == null || productConfig.getProductItems() == null) {
            return false;
        }
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            if (deviceName.equalsIgnoreCase(item.getDeviceName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares against AuraCast default names only, so it returns false until
     * setCrossAuraCastConfig runs.
     */
    public static boolean isSupportedAuraCastDeviceName(String deviceName) {

        if (crossAuraCastConfig != null) {
            for (AuraCastDeviceItem item : crossAuraCastConfig.getAuraCastItems()) {
                if (deviceName.equalsIgnoreCase(item.getDefaultName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An item with the pid but without the feature does not end the search. A later item with the
     * same pid can still return true. A device whose pid is not known yet (null) has no feature.
     * Items must have a non-null feature list.
     */
    public static boolean isSupportedFeature(String pid, String feature) {
        if (productConfig == null || productConfig.getProductItems() == null) {
            return false;
        }
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            // The pid test ignores case, but the feature is found through contains on the item's
            // feature collection, not by a comparison that ignores case.
            if (item.getPid().equalsIgnoreCase(pid) && item.getFeatures().contains(feature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text; for example, "2"
     * is passed on as 2, but "L" throws. The mapping from int to channel is done by
     * AudioChannel.getChannel.
     */
    public static AudioChannel parseChannel(String channel) {
        return AudioChannel.getChannel(Integer.parseInt(channel));
    }

    /**
     * Returns "" when no catalogue is installed or no item matches. Otherwise it returns the first
     * matching item's path as stored.
     */
    public static String getPresetEqPath(String pid) {
        if (productConfig == null || productConfig.getProductItems() == null) {
            return "";
        }
        for (ProductConfig.ProductItem item : productConfig.getProductItems()) {
            if (pid.equalsIgnoreCase(item.getPid())) {
                return item.getPresetEqPath();
            }
        }
        return "";
    }


    /**
     * Starts from the remote OTA config's version. It then replaces that with the firmware's
     * version when the device's product item has a non-empty dynamic OTA URL. Any exception in
     * these lookups is caught and logged, and the version gathered so far is returned, or "" if
     * there is none.
     */
    public static String getConfigVersion(HmDevice hmDevice) {
        String version = "";
        try {
            if (hmDevice != null && hmDevice.getRemoteOTAConfig() != null && hmDevice.getRemoteOTAConfig().getVersion() != null) {
                version = hmDevice.getRemoteOTAConfig().getVersion();
            }

            if (hmDevice != null) {
                ProductConfig.ProductItem productItem = getProductItem(hmDevice.getDevicePid());
                // Example: with remote version "1.0" and firmware version "2.0", a set dynamic OTA
                // URL makes the method return "2.0". With a null or empty URL it returns "1.0".
                if (productItem != null && productItem.getDynamicOTAUrl() != null && !productItem.getDynamicOTAUrl().isEmpty() && hmDevice.getRemoteOTAConfig().getFirmware() != null) {
                    return hmDevice.getRemoteOTAConfig().getFirmware().getVersion();
                }
            }
        } catch (Exception e) {
            Logger.e("Corvin", "Exception in getConfigVersion : " + e.getMessage());
        }


        return version;
    }

    /**
     * False for a null device. Otherwise it is true only when the product config lists the
     * "7_BANDS_EQ" feature for the device's pid.
     */
    public static Boolean is7BandEQ(HmDevice hmDevice) {
        Boolean bEQSupport = false;

        if (hmDevice != null) {
            bEQSupport = isSupportedFeature(hmDevice.getDevicePid(), "7_BANDS_EQ");

        }

        return bEQSupport;
    }

    /**
     * True only for the pid that isTuner3Pid accepts. Unlike is7BandEQ, it consults no config.
     */
    public static Boolean is7BandEQUIOnly(HmDevice hmDevice) {
        if (DeviceUtils.isTuner3Pid(hmDevice.getDevicePid())) {

            return true;
        }
        return false;

    }
}
