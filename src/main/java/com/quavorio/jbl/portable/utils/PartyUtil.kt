/*
 * Decides which party mode a device gets, and whether it may join a party, from its product ID,
 * platform, role and status, using DeviceUtils feature checks. getPartyModeTypeOfDevice makes the
 * core decision, and isValidDeviceForParty reuses it for portable platforms.
 * checkForOtherPlatformDevices feeds into both.
 */
package com.quavorio.jbl.portable.utils

import com.quavorio.jbl.portable.ui.activities.maintab.partyboost.PartyModeSupportedType
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.AuraCastSupportType
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils

object PartyUtil {

    /**
     * Cases are tried in order and the first true one wins. For example, a device passing
     * checkForOtherPlatformDevices is AURACAST whatever its role.
     */
    fun getPartyModeTypeOfDevice(hmDevice: HmDevice): PartyModeSupportedType {
        return when {
            checkForOtherPlatformDevices(hmDevice.devicePid) -> {
                PartyModeSupportedType.AURACAST
            }
            hmDevice.auraCastSupportType == AuraCastSupportType.AURACAST
                    || DeviceUtils.isSupportedFeature(
                hmDevice.devicePid,
                "AURACAST_SUPPORT"
            ) -> {
                if (DeviceUtils.isSupportedFeature(
                        hmDevice.devicePid,
                        "NON_PARTY_BOOST_SUPPORT"
                    )
                ) PartyModeSupportedType.AURACAST
                else {
                    // Without NON_PARTY_BOOST_SUPPORT, a device whose role is not NORMAL and whose
                    // status is not AURACAST gets PARTY_BOOST. Otherwise the ID's config check
                    // decides.
                    if (hmDevice.role != DeviceRole.NORMAL && hmDevice.auraCastStatus != AuraCastStatus.AURACAST)
                        PartyModeSupportedType.PARTY_BOOST
                    else if (DeviceUtils.isVimicroOrActionInAuracastConfig(hmDevice.devicePid))
                        PartyModeSupportedType.AURACAST
                    else PartyModeSupportedType.PARTY_BOOST
                }
            }
            DeviceUtils.isVimicroOrActionsProduct(hmDevice) -> {
                PartyModeSupportedType.PARTY_BOOST
            }
            else -> {
                PartyModeSupportedType.NONE
            }
        }

    }


    fun isValidDeviceForParty(device: HmDevice): Boolean {
        if (DeviceUtils.isAuracastSupportedDevice(device.devicePid)) return true

        // Portable-platform devices fail only when classed AURACAST while failing the config
        // check. Other platforms pass only through checkForOtherPlatformDevices.
        if (DeviceUtils.isPortableProduct(device.platform)) {
            if ((PartyModeSupportedType.AURACAST == getPartyModeTypeOfDevice(device) &&
                        !DeviceUtils.isVimicroOrActionInAuracastConfig(device.devicePid))
            ) {

                return false
            }
        } else if (!checkForOtherPlatformDevices(device.devicePid)) return false

        return true
    }

    fun checkForOtherPlatformDevices(devicePid: String): Boolean {
        // True when the ID is supported and is either not a portable ID or a portable ID whose
        // platform config equals the literal tested here.
        return (DeviceUtils.isAuracastSupportedDevice(devicePid) && !DeviceUtils.isPortableProductPid(devicePid)) ||
                (
                        DeviceUtils.isPortableProductPid(devicePid) && DeviceUtils.getPlatformConfig(devicePid).equals("MTK") && DeviceUtils.isAuracastSupportedDevice(
                            devicePid
                        )
                        )
    }
}
