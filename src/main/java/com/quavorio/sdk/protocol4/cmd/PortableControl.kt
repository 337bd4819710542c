/*
 * Routes requests to read or change speaker settings to a device. For each call it picks one of
 * two wire formats, using DeviceUtils.isSupportFeatureProtocol4 on the device's pid. On the
 * feature-list path, reads build a list of DeviceFeature values for AssembleCmd.get and writes
 * build a map from DeviceFeature to encoded value bytes for AssembleCmd.set; every returned byte
 * array is wrapped in a BaseP4Command and handed to the controller that DeviceMgr returns for the
 * device. On the other path a dedicated Command object is sent, and several methods have only one
 * of the two paths and do nothing otherwise. No method returns a device reply, and firmware
 * transfer keeps shared state here: startOTA stores the image, sendOTAData is then called with
 * successive offsets, and setOTACompleted or stopOTA ends the transfer.
 */
package com.quavorio.sdk.protocol4.cmd

import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.command.ClearDeviceAnalyticsBrEdrCommand
import com.quavorio.sdk.command.ClearDeviceAnalyticsCommand
import com.quavorio.sdk.command.ClearDevicePlayAnalyticsBrEdrCommand
import com.quavorio.sdk.command.ControlDeviceFeatureCommand
import com.quavorio.sdk.command.IdentificationCommand
import com.quavorio.sdk.command.ReqAdvancedEQCommand
import com.quavorio.sdk.command.ReqAnalyticsBrEdrCommand
import com.quavorio.sdk.command.ReqAnalyticsCommand
import com.quavorio.sdk.command.ReqAuracastGroupCommand
import com.quavorio.sdk.command.ReqAuracastGroupNonLLSCommand
import com.quavorio.sdk.command.ReqBatteryCommand
import com.quavorio.sdk.command.ReqBatteryStatusCommand
import com.quavorio.sdk.command.ReqEQModeCommand
import com.quavorio.sdk.command.ReqFeedbackToneCommand
import com.quavorio.sdk.command.ReqHFPCommand
import com.quavorio.sdk.command.ReqLeAudioStatusCommand
import com.quavorio.sdk.command.ReqLedPackageInfoCommand
import com.quavorio.sdk.command.ReqMFBCommand
import com.quavorio.sdk.command.ReqMicStatusCommand
import com.quavorio.sdk.command.ReqPlayAnalyticsBrEdrCommand
import com.quavorio.sdk.command.ReqPlaytimeBoostCommand
import com.quavorio.sdk.command.ReqSerialNumberCommand
import com.quavorio.sdk.command.ReqVendorCodesAndDisabledFeaturesCommand
import com.quavorio.sdk.command.ReqVerCommand
import com.quavorio.sdk.command.RoleCheckCommand
import com.quavorio.sdk.command.SetAdvancedNewEQCommand
import com.quavorio.sdk.command.SetAppAckCommand
import com.quavorio.sdk.command.SetAuraCastGroupCommand
import com.quavorio.sdk.command.SetAuracastGroupNonLLSCommand
import com.quavorio.sdk.command.SetChannelLockCommand
import com.quavorio.sdk.command.SetDeviceNameCommand
import com.quavorio.sdk.command.SetFeedbackToneCommand
import com.quavorio.sdk.command.SetLeAudioStatusCommand
import com.quavorio.sdk.command.SetLinkModeCommand
import com.quavorio.sdk.command.SetPlaytimeBoostCommand
import com.quavorio.sdk.command.SetSQCommand
import com.quavorio.sdk.command.tws.ReqVerTwsCommand
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.control.DeviceStatusControl
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.impl.scan.HexArray
import com.quavorio.sdk.message.AdvancedNewEQSettings
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.message.EQCategoryMapperProtocol4
import com.quavorio.sdk.protocol4.cmd.imp.DeviceFeature
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AuraCastGroupInfo
import com.quavorio.sdk.utils.AuracastGroupAction
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.LLSSupportType

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.HashMap

/**
 * Being a Kotlin object, one instance holds the transfer fields and flags for the whole process,
 * so only one firmware transfer is tracked at a time, whichever device it targets.
 */
object PortableControl {

    /**
     * Log tag for this object; several methods log with the same literal string written out
     * instead.
     */
    private const val TAG = "PROTOCOL_4"
    /**
     * Set true by setOTACompleted and back to false by startOTA; while true, stopOTA sends nothing
     * and sendOTAData skips sending.
     */
    private var isOTACompleted = false

    /**
     * Upper bound on the group name, counted in characters before UTF-8 encoding and applied only
     * in createStereoGroup; a name with multibyte characters can still encode to more than 16
     * bytes.
     */
    private const val MAX_STEREO_NAME = 16

    /**
     * Reads battery state. The feature-list path asks only for LeftDeviceBatteryStatus, while the
     * other path sends ReqBatteryCommand for hmDevice.deviceIndex with a null listener, so the
     * caller's listener is not used there.
     */
    fun getBatteryStatus(hmDevice: HmDevice, listener: DeviceListener?) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.LeftDeviceBatteryStatus)
            // AssembleCmd.get returns a list of byte arrays, each sent as its own command; the
            // false argument is the flag that getFirmwareVersion and getSerialNumber pass as
            // isSecondary.
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        } else {
            val reqBatteryCommand = ReqBatteryCommand(hmDevice.deviceIndex)
            sendCommand(hmDevice, reqBatteryCommand, null)
        }
    }

    /**
     * Asks for both the bass boost light and the bass boost status in one request; devices off the
     * feature-list path get no request at all.
     */
    fun getBassBoost(hmDevice: HmDevice, listener: DeviceListener?) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.BassBoostLightStatus)
            list.add(DeviceFeature.BassBoostStatus)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }

    }

    /**
     * Feature-list only: reads LLSConnectionType, with no fallback command for other devices.
     */
    fun getLLSConnectionType(hmDevice: HmDevice, listener: DeviceListener?) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.LLSConnectionType)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }

    }

    /**
     * The other path here sends ReqPlaytimeBoostCommand with a null listener.
     */
    fun getPlayTimeBoost(hmDevice: HmDevice, listener: DeviceListener?) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.PlayTimeBoostStatus)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        } else {
            val playTimeBoostCommand = ReqPlaytimeBoostCommand()
            sendCommand(hmDevice, playTimeBoostCommand, null)
        }
    }

    /**
     * Reads the device's party role; the other path sends RoleCheckCommand with a null listener.
     */
    fun getPartyRole(hmDevice: HmDevice, listener: DeviceListener?) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.PartyRole)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        } else {
            val roleCheckCommand = RoleCheckCommand()
            sendCommand(hmDevice, roleCheckCommand, null)
        }
    }

    var isFirmwareUpgraded = false
    var shouldShowSoftwareAvailablePopup = HashMap<String, Int>()

    /**
     * isSecondary is forwarded to AssembleCmd.get on the feature-list path and ignored on the
     * other, where DeviceUtils.isTwsProduct picks between the TWS and the plain version request.
     */
    fun getFirmwareVersion(hmDevice: HmDevice, listener: DeviceListener?, isSecondary: Boolean = false) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.FirmwareVersion)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, isSecondary))
        } else {
            val commandFirmwareVersion = if (DeviceUtils.isTwsProduct(hmDevice)) {
                ReqVerTwsCommand()
            } else {
                ReqVerCommand()
            }
            sendCommand(hmDevice, commandFirmwareVersion, null)
        }
    }

    //feedback tone
    fun getFeedbackToneStatus(hmDevice: HmDevice, listener: DeviceListener?) {
        // The feature-list path reads FeedbackToneStatus; the other path sends
        // ReqFeedbackToneCommand with a null listener.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.FeedbackToneStatus)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        } else {
            val feedbackToneCommand = ReqFeedbackToneCommand()
            sendCommand(hmDevice, feedbackToneCommand, null)
        }
    }

    //get mic status
    fun getMicConnectionStatus(hmDevice: HmDevice, listener: DeviceListener?) {
        // The other path addresses the mic query by hmDevice.deviceIndex and passes a null
        // listener.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.MicConnectionStatus)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        } else {
            val micConnectionStatus = ReqMicStatusCommand(hmDevice.deviceIndex)
            sendCommand(hmDevice, micConnectionStatus, null)
        }
    }
    //get auto standby status
    fun getAutoStandbyStatus(hmDevice: HmDevice, listener: DeviceListener?) {
        // Reads AutoStandby, the feature setAutoStandbyStatus writes as two bytes; no fallback for
        // other devices.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.AutoStandby)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }
    }

    //get AirTouch status
    fun getAirTouchStatus(hmDevice: HmDevice, listener: DeviceListener?) {
        // Reads PartyStatus, the same feature that setAirTouchStatus and createStereoGroup write.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.PartyStatus)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }
    }

    // request serial number

    fun getSerialNumber(hmDevice: HmDevice, listener: DeviceListener?, isSecondary: Boolean = false) {
        // The feature-list path asks for LeftDeviceSerialNumber on the unit chosen by isSecondary;
        // the other path sends ReqSerialNumberCommand without that choice and with a null
        // listener.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.LeftDeviceSerialNumber)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, isSecondary))
        } else {
            val reqSerialNumberCommand = ReqSerialNumberCommand()
            sendCommand(hmDevice, reqSerialNumberCommand, null)
        }
    }

    fun getPartyChannel(hmDevice: HmDevice, listener: DeviceListener?) {
        // Reads only PartyChannelType; getPartyInfo asks for it together with role and group type.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.PartyChannelType)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }

    }

    /**
     * Role, group type and channel go out in one request. The other path picks its request from
     * hmDevice.supportLLS, sending ReqAuracastGroupCommand only when it equals LLSSupportType.LLS
     * and the non-LLS request otherwise.
     */
    fun getPartyInfo(hmDevice: HmDevice, listener: DeviceListener?) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.PartyRole)
            list.add(DeviceFeature.PartyGroupType)
            list.add(DeviceFeature.PartyChannelType)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        } else {
            val auracastGroupCommand = if (hmDevice.supportLLS == LLSSupportType.LLS) {
                ReqAuracastGroupCommand()
            } else {
                ReqAuracastGroupNonLLSCommand()
            }
            sendCommand(hmDevice, auracastGroupCommand, null)
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //SET API
    ////////////////////////////////////////////////////////////////////////////////////////////////

    fun setBassBoost(hmDevice: HmDevice, listener: DeviceListener?, status: Boolean, mode: Int) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            // The mode sits in the low seven bits and the on flag adds 128 to set the top bit:
            // mode 3 with status true gives 131, sent as byte 0x83, and with status false gives
            // 0x03. A mode of 128 or more overlaps the flag bit, because toByte keeps only the low
            // eight bits.
            var codeStatus = mode
            if (status) {
                codeStatus = mode + 128
            }
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.BassBoostStatus] =
                byteArrayOf(codeStatus.toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }
    }

    fun setBassBoostLight(hmDevice: HmDevice, listener: DeviceListener?, status: Boolean) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            // Unlike the bass boost status, the light flag is encoded as plain 1 or 0 rather than
            // as the top bit.
            map[DeviceFeature.BassBoostLightStatus] =
                byteArrayOf(if (status) 1 else 0)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }

    }

    /**
     * The status byte is written unchanged on the feature-list path and given to
     * SetPlaytimeBoostCommand on the other.
     */
    fun setPlayTimeBoost(hmDevice: HmDevice, listener: DeviceListener?, status: Byte) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.PlayTimeBoostStatus] =
                byteArrayOf(status)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        } else {
            val setPlaytimeBoost = SetPlaytimeBoostCommand(status)
            sendCommand(hmDevice, setPlaytimeBoost, listener)
        }

    }

    /**
     * Writes the AuraCastSQ byte as given; the other path sends the same byte through
     * SetSQCommand.
     */
    fun setAuraCastSQ(hmDevice: HmDevice, listener: DeviceListener?, status: Byte) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.AuraCastSQ] = byteArrayOf(status)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        } else {
            val setChannelLock = SetSQCommand(status)
            sendCommand(hmDevice, setChannelLock, listener)
        }

    }


    fun changeAuraCastMode(hmDevice: HmDevice, listener: DeviceListener?, status: Byte) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            // Byte is signed, so only 1 to 127 count as on: 0 and any value from 0x80 to 0xFF,
            // negative as a Byte, encode as 0. The other path passes status unchanged to
            // SetLinkModeCommand.
            val codedStatus = if (status > 0) 1 else 0
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.AuraCastMode] = byteArrayOf(codedStatus.toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        } else {
            val changeAuraCastModeCommand = SetLinkModeCommand(status)
            sendCommand(hmDevice, changeAuraCastModeCommand, listener)
        }

    }

    fun changeAuraCastModeInParty(hmDevice: HmDevice, listener: DeviceListener?, status: Byte, isProtocol5: Boolean = false) {
        // Same encoding as changeAuraCastMode, but isProtocol5 true forces the feature-list path
        // even for pids that DeviceUtils.isSupportFeatureProtocol4 rejects.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid) || isProtocol5) {
            val codedStatus = if (status > 0) 1 else 0
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.AuraCastMode] = byteArrayOf(codedStatus.toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        } else {
            val changeAuraCastModeCommand = SetLinkModeCommand(status)
            sendCommand(hmDevice, changeAuraCastModeCommand, listener)
        }

    }

    fun changeName(hmDevice: HmDevice, listener: DeviceListener?, name: String) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            // The whole name is encoded as UTF-8 with no length cap on this path, unlike the group
            // name in createStereoGroup; the other path passes the string and deviceIndex to
            // SetDeviceNameCommand.
            map[DeviceFeature.DeviceName] = name.toByteArray()
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        } else {
            val setDeviceNameCommand = SetDeviceNameCommand(hmDevice.deviceIndex, name)
            sendCommand(hmDevice, setDeviceNameCommand, listener)
        }

    }

    //set feedback tone
    fun setFeedBackToneStatus(hmDevice: HmDevice, listener: DeviceListener?, status: Byte) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            // Any positive status becomes 128 (top bit set, 0x80) and everything else 0; the other
            // path passes the raw status to SetFeedbackToneCommand.
            val modifiedStatus = if (status > 0) 128 else 0
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.FeedbackToneStatus] = byteArrayOf(modifiedStatus.toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        } else {
            val feedbackToneCommand = SetFeedbackToneCommand(status)
            sendCommand(hmDevice, feedbackToneCommand, listener)
        }

    }

    //set mic status
    fun setMicConnectionStatus(hmDevice: HmDevice, listener: DeviceListener?, status: Byte) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            // Same top-bit encoding as the feedback tone; there is no fallback command for other
            // devices.
            val modifiedStatus = if (status > 0) 128 else 0
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.MicConnectionStatus] = byteArrayOf(modifiedStatus.toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }
    }

    //set standby
    fun setAutoStandbyStatus(hmDevice: HmDevice, listener: DeviceListener?, status: Int) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            // The value is written as a little-endian int and only its first two bytes are kept,
            // which are its low 16 bits, low byte first: 300 becomes 0x2C 0x01.
            val byteBuffer: ByteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
            val byteArray = byteBuffer.putInt(status).array()
            if (status == 1) {
                val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
                map[DeviceFeature.AutoStandby] = byteArray.copyOf(2)
                sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
            } else {
                val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
                map[DeviceFeature.AutoStandby] = byteArray.copyOf(2)
                sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
            }
        }
    }

    //set AirTouch status
    fun setAirTouchStatus(hmDevice: HmDevice, listener: DeviceListener?, status: UByte) {
        // Converting UByte to Byte keeps the bit pattern, so 200u goes out as 0xC8.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.PartyStatus] = byteArrayOf(status.toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }
    }

    fun createStereoGroup(hmDevice: HmDevice, listener: DeviceListener?, auraCastGroupInfo: AuraCastGroupInfo) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            // A destroy action encodes 0 and every other action 1; type, role and channel values
            // are each cut to their low byte. mutableMapOf keeps insertion order, so
            // AssembleCmd.set sees the entries in the order they are put here, and group ID, name
            // and partner address are added only when non-null.
            var action = 1
            if (auraCastGroupInfo.action == AuracastGroupAction.DESTROY) action = 0
            map[DeviceFeature.PartyStatus] = byteArrayOf(action.toByte())
            map[DeviceFeature.PartyGroupType] = byteArrayOf(auraCastGroupInfo.type.value.toByte())
            map[DeviceFeature.PartyRole] = byteArrayOf(auraCastGroupInfo.role.value.toByte())
            map[DeviceFeature.PartyChannelType] = byteArrayOf(auraCastGroupInfo.channel.value.toByte())
            if (auraCastGroupInfo.stereoGroupID != null) {
                // The group ID bytes are sent as stored, with no length check here.
                map[DeviceFeature.PartyGroupID] = auraCastGroupInfo.stereoGroupID!!
            }
            if (auraCastGroupInfo.stereoGroupName != null) {
                var name = auraCastGroupInfo.stereoGroupName!!
                // Keeps the first 16 characters: a 20-character name loses its last 4 before
                // encoding.
                if (name.length > MAX_STEREO_NAME) {
                    name = name.substring(0, MAX_STEREO_NAME)
                }
                map[DeviceFeature.PartyGroupName] = name.toByteArray()
            }
            if (auraCastGroupInfo.stereoPartnerAddress != null) {
                // Here the partner address is already a byte array; sendLLSPartnerMacAddress
                // instead parses it from a colon-separated hex string.
                map[DeviceFeature.PartyPartnerMacAddress] = auraCastGroupInfo.stereoPartnerAddress!!
            }
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        } else {
            // Every device off the feature-list path gets the non-LLS group command here, whatever
            // its supportLLS value.
            val setAuracastGroupCommand = SetAuracastGroupNonLLSCommand(auraCastGroupInfo)
            sendCommand(hmDevice, setAuracastGroupCommand, listener)
        }

    }

    fun changeAudioChannel(hmDevice: HmDevice, listener: DeviceListener?, channel: AudioChannel) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            // Writes the low byte of the channel value. Other devices go through the controller's
            // setAudioChannel, and nothing happens when DeviceMgr has no controller for the
            // device.
            map[DeviceFeature.PartyChannelType] = byteArrayOf(channel.value.toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        } else {
            val deviceController = DeviceMgr.getDeviceController(hmDevice)
            deviceController?.setAudioChannel(hmDevice, channel, listener)
        }
    }

    fun createLLStereo(hmDevice: HmDevice, listener: DeviceListener?, auraCastGroupInfo: AuraCastGroupInfo) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            Logger.d(TAG, "creating lls group")
            val destroy = if (auraCastGroupInfo.action == AuracastGroupAction.DESTROY) 0 else 1
            // Role MASTER encodes as 2 and any other role as 1. Only role, channel and, when
            // present, name and ID are written, and the name is not cut to MAX_STEREO_NAME here.
            // The other path sends SetAuraCastGroupCommand with the whole group info.
            val primary = if (auraCastGroupInfo.role == DeviceRole.MASTER) 2 else 1

            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.PartyRole] = byteArrayOf(primary.toByte())
            map[DeviceFeature.PartyChannelType] = byteArrayOf(auraCastGroupInfo.channel.value.toByte())
            if (auraCastGroupInfo.stereoGroupName != null) {
                map[DeviceFeature.PartyGroupName] = auraCastGroupInfo.stereoGroupName!!.toByteArray()
            }
            if (auraCastGroupInfo.stereoGroupID != null) {
                map[DeviceFeature.PartyGroupID] = auraCastGroupInfo.stereoGroupID!!
            }
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        } else {
            val setAuracastGroupCommand = SetAuraCastGroupCommand(auraCastGroupInfo)
            sendCommand(hmDevice, setAuracastGroupCommand, listener)
        }
    }

    fun identifyDevice(hmDevice: HmDevice, listener: DeviceListener?, deviceIndex: Int) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.IdentifyDevice] = byteArrayOf(0x81.toByte())
            // The fixed byte 0x81 is written to IdentifyDevice. The target flag is true for any
            // deviceIndex above 0, so index 0 addresses the unit the other requests use by
            // default, and 1 or more the unit that isSecondary selects. The other path gives
            // deviceIndex to IdentificationCommand.
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, (deviceIndex > 0)))
        } else {
            val identificationCommand = IdentificationCommand(deviceIndex)
            sendCommand(hmDevice, identificationCommand, listener)
        }
    }

    fun sendLLSPartnerMacAddress(hmDevice: HmDevice, listener: DeviceListener?, macAddress: String?) {
        // Nothing is sent for a null address or for devices off the feature-list path. Colons are
        // stripped before hex decoding, so six colon-separated pairs, 12 hex digits, become 6
        // bytes.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid) && macAddress != null) {
            val address = HexUtil.hexStringToByteArray(macAddress.replace(":", ""))
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.PartyPartnerMacAddress] = address
            val set = AssembleCmd.set(map, false)
            // Only the first assembled array is logged, so AssembleCmd.set must return at least
            // one array here or set[0] throws.
            Logger.d(TAG, "sending mac address to device == ${HexUtil.encodeHexStr(set[0])}")
            sendCommandProtocol4(hmDevice, listener, set)
        }
    }

    fun updateLLSGroup(hmDevice: HmDevice, listener: DeviceListener?, createGroup: Boolean) {
        // Logs before the device check, so the line appears even when nothing is sent.
        Logger.d(TAG, "updating lls group")
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            // createGroup true writes 1 to PartyGroupAction and false writes 0.
            map[DeviceFeature.PartyGroupAction] = byteArrayOf(if (createGroup) 1 else 0)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }
    }


    fun destroyLLSGroup(hmDevice: HmDevice, listener: DeviceListener?, auraCastGroupInfo: AuraCastGroupInfo) {
        Logger.d(TAG, "updating lls group")
        // Feature-list devices get PartyGroupAction 0 through updateLLSGroup. Other devices go to
        // createLLStereo, which re-checks the same condition, finds it false and sends
        // SetAuraCastGroupCommand. There the caller's group info, including its action field, is
        // what reaches the device.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            updateLLSGroup(hmDevice, listener, false)
        } else {
            createLLStereo(hmDevice, listener, auraCastGroupInfo)
        }
    }

    fun getLLSConnectionStatus(hmDevice: HmDevice, listener: DeviceListener?) {
        // Feature-list only: reads LLSConnectionStatus.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.LLSConnectionStatus)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }

    }

    fun getDeviceMacAddress(hmDevice: HmDevice, listener: DeviceListener?) {
        // Feature-list only: reads DeviceMacAddress.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.DeviceMacAddress)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }

    }

    fun getEQData(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d("PROTOCOL_4", "eq called")
        // EQ data is fetched by writing 0xFF to EQInfoQuery through AssembleCmd.set rather than by
        // a read request; the other path sends ReqAdvancedEQCommand.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.EQInfoQuery] = byteArrayOf(0xFF.toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        } else {
            val advancedEQCommand = ReqAdvancedEQCommand()
            sendCommand(hmDevice, advancedEQCommand, listener)
        }
    }

    fun setCustomEQData(hmDevice: HmDevice, listener: DeviceListener?) {
        // Writes the new id of the CUSTOM_C2 category to EQInfoQuery; the other path sends the
        // same ReqAdvancedEQCommand as getEQData.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.EQInfoQuery] = byteArrayOf(EQCategoryMapperProtocol4.CUSTOM_C2.new)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        } else {
            val advancedEQCommand = ReqAdvancedEQCommand()
            sendCommand(hmDevice, advancedEQCommand, listener)
        }
    }

    fun setAdvancedEQ(hmDevice: HmDevice, listener: DeviceListener?, advancedNewEQSettings: AdvancedNewEQSettings, reloadEQ: Boolean = false) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            // Pids matched by isGripPid, isGo5Pid, isChargeEss3SEPid or isFlipEss3SEPid take the
            // compact payload from getGripEQPayload under SetEQ. Every other feature-list pid
            // takes the full band payload from getEQPayload under EQInfo.
            if (DeviceUtils.isGripPid(hmDevice.devicePid)
                || DeviceUtils.isGo5Pid(hmDevice.devicePid)
                || DeviceUtils.isChargeEss3SEPid(hmDevice.devicePid)
                || DeviceUtils.isFlipEss3SEPid(hmDevice.devicePid)
            ) {
                val payload = getGripEQPayload(advancedNewEQSettings.activeCategoryId.type, advancedNewEQSettings)
                val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
                map[DeviceFeature.SetEQ] = payload
                val set = AssembleCmd.set(map, false)
                Logger.d("PROTOCOL_4", "EQ sending : " + HexUtil.encodeHexStr(set[0]))

                sendCommandProtocol4(hmDevice, listener, set)
            } else {
                val payload = getEQPayload(advancedNewEQSettings.activeCategoryId.type, advancedNewEQSettings)
                val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
                map[DeviceFeature.EQInfo] = payload
                val set = AssembleCmd.set(map, false)
                Logger.d("PROTOCOL_4", "EQ sending : " + HexUtil.encodeHexStr(set[0]))

                sendCommandProtocol4(hmDevice, listener, set)
            }
            // The EQ is read back only for CUSTOM_C2 with reloadEQ true; getEQData's query is
            // handed to the controller after the write just sent.
            if (advancedNewEQSettings.activeCategoryId == EQCategory.CUSTOM_C2) {
                if (reloadEQ) {
                    getEQData(hmDevice, listener)
                }
            }
        } else {
            // The other path builds SetAdvancedNewEQCommand from the same category byte and
            // settings; reloadEQ has no effect there.
            val setAdvancedNewEQCommand =
                SetAdvancedNewEQCommand(advancedNewEQSettings.activeCategoryId.type, advancedNewEQSettings)
            sendCommand(hmDevice, setAdvancedNewEQCommand, listener)
        }
    }


    fun getCurrentLightShow(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d("PROTOCOL_4", "getCurrentLightShow")

        // The feature-list path reads LightShow; the other path sends ReqLedPackageInfoCommand,
        // the same request getLightShowShuffle falls back to.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            Logger.d("PROTOCOL_4", "getCurrentLightShow 1")
            val list = mutableListOf<DeviceFeature>()
            list.add(DeviceFeature.LightShow)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        } else {
            val reqLedPackage = ReqLedPackageInfoCommand()
            sendCommand(hmDevice, reqLedPackage, listener)
        }
    }

    fun setLightShow(hmDevice: HmDevice, listener: DeviceListener?, lightId: Byte) {
        Logger.d("PROTOCOL_4", "setLightShow")

        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            // The light show id byte is written as given; there is no fallback for other devices.
            map[DeviceFeature.LightShow] = byteArrayOf(lightId)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }
    }

    fun setLightColorMode(hmDevice: HmDevice, listener: DeviceListener?, colorMode: Int) {
        Logger.d("PROTOCOL_4", "setLightShow")
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            // This overload writes only LightShowColorPresets, taking the low byte of colorMode;
            // the overload taking a hex color writes LightColorMode instead.
            map[DeviceFeature.LightShowColorPresets] = byteArrayOf(colorMode.toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }
    }

    fun setAirTouchToLLS(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d("PROTOCOL_4", "")
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            // Writes the literal group type 4 to PartyGroupType and nothing else.
            map[DeviceFeature.PartyGroupType] = byteArrayOf(4)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }
    }

    fun getLightShowShuffle(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d("PROTOCOL_4", "getCurrentLightShow")

        // The feature-list path reads LightShowShuffle; other devices get the LED package request
        // shared with getCurrentLightShow.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            Logger.d("PROTOCOL_4", "getCurrentLightShow 1")
            val list = mutableListOf<DeviceFeature>()
            list.add(DeviceFeature.LightShowShuffle)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        } else {
            val reqLedPackage = ReqLedPackageInfoCommand()
            sendCommand(hmDevice, reqLedPackage, listener)
        }
    }

    fun setLightShowShuffle(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d("PROTOCOL_4", "setLightShow")

        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()

            // Each entry of hmDevice.lightShowShuffleData adds two bytes in the map's iteration
            // order: the key's type byte, then 1 or 0 for its flag. Two entries give a four-byte
            // value, and an empty map gives an empty value that is still put in the request map.
            var shuffleData = byteArrayOf()
            hmDevice.lightShowShuffleData.forEach {
                shuffleData = shuffleData.plus(it.key.type)
                    .plus((if (it.value) 1 else 0).toByte())
            }
            map[DeviceFeature.LightShowShuffle] = shuffleData

            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }
    }

    fun getLightBrightness(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d("PROTOCOL_4", "getLightBrightness")

        // Feature-list only: reads LightBrightness.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            Logger.d("PROTOCOL_4", "getLightBrightness 1")
            val list = mutableListOf<DeviceFeature>()
            list.add(DeviceFeature.LightBrightness)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }
    }

    fun setLightBrightness(hmDevice: HmDevice, listener: DeviceListener?, level: Int, status: Boolean) {
        Logger.d("PROTOCOL_4", "setLightBrightness")

        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            // Outside the Go5 case the level rides in the low seven bits and on adds 128: level 50
            // on gives 178 (0xB2) and off gives 50 (0x32).
            var statusCode = level
            if(DeviceUtils.isGo5Pid(hmDevice.devicePid)){
                // this device only gets a fixed on/off code, the level is ignored
                if(status) statusCode = 128 else statusCode = 127
            } else {
                if(status) statusCode += 128
            }
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.LightBrightness] = byteArrayOf(statusCode.toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }
    }

    fun getLightState(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d("PROTOCOL_4", "getLightState")

        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            Logger.d("PROTOCOL_4", "getLightState 1")
            val list = mutableListOf<DeviceFeature>()
            list.add(DeviceFeature.LightState)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }

    }

    fun setLightState(hmDevice: HmDevice, listener: DeviceListener?, status: Boolean) {
        Logger.d("PROTOCOL_4", "set light state $status")

        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            // On encodes 128 (0x80) and off 127 (0x7F), the same pair the Go5 branch of
            // setLightBrightness uses.
            var statusCode = if (status) 128 else 127
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.LightState] = byteArrayOf(statusCode.toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }

    }


    fun getLightTemperature(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d("PROTOCOL_4", "getLightTemperature")

        // Feature-list only: reads LightTemperature.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            Logger.d("PROTOCOL_4", "getLightTemperature 1")
            val list = mutableListOf<DeviceFeature>()
            list.add(DeviceFeature.LightTemperature)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }
    }

    fun setLightTemperature(hmDevice: HmDevice, listener: DeviceListener?, level: Int) {
        Logger.d("PROTOCOL_4", "setLightTemperature")
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            // 128 is always added, with no separate off encoding: level 10 goes out as 138 (0x8A),
            // and levels of 128 or more wrap when cut to a byte.
            map[DeviceFeature.LightTemperature] = byteArrayOf((level + 128).toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }
    }

    fun setLightColorMode(hmDevice: HmDevice, listener: DeviceListener?, loopColor: Byte, colorHex: String) {
        Logger.d("PROTOCOL_4", "set Light Color Mode")

        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            // The value is the loop byte followed by the decoded color bytes, so "FF8000" gives
            // four bytes in all. The !! throws NullPointerException if hexStringToByteArray
            // returns null.
            val colorByte = byteArrayOf(loopColor)

            val hexBytes = HexUtil.hexStringToByteArray(colorHex)!!

            var formattedBytes = colorByte.plus(hexBytes)

            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.LightColorMode] = formattedBytes
            val set = AssembleCmd.set(map, false)
            // Logs both the raw value and the first assembled array.
            Logger.d("PROTOCOL_4", "sending color mode == ${HexUtil.encodeHexStr(formattedBytes)} == ${HexUtil.encodeHexStr(set[0])}")
            sendCommandProtocol4(hmDevice, listener, set)
        }
    }

    fun getLightSpeed(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d("PROTOCOL_4", "getLightSpeed")

        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            Logger.d("PROTOCOL_4", "getLightSpeed 1")
            val list = mutableListOf<DeviceFeature>()
            list.add(DeviceFeature.LightSpeed)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }
    }

    fun setLightSpeed(hmDevice: HmDevice, listener: DeviceListener?, level: Int) {
        Logger.d("PROTOCOL_4", "setLightSpeed")
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            // Same encoding as setLightTemperature, level plus 128: level 5 becomes 0x85.
            map[DeviceFeature.LightSpeed] = byteArrayOf((level + 128).toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        }
    }

    fun getLightInfo(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d("PROTOCOL_4", "get light info")
        // Six light features are read in one request, in the order listed.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            Logger.d("PROTOCOL_4", "get light info 1")
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.LightSpeed)
            list.add(DeviceFeature.LightShow)
            list.add(DeviceFeature.LightColorMode)
            list.add(DeviceFeature.LightBrightness)
            list.add(DeviceFeature.LightShowColorPresets)
            list.add(DeviceFeature.LightState)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }
    }


    fun setLeAudioStatus(hmDevice: HmDevice, listener: DeviceListener?, status: Byte) {
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            // Any positive status becomes 128 (0x80) and everything else 0; the other path passes
            // the raw status to SetLeAudioStatusCommand.
            val codeStatus = if (status > 0) 128 else 0
            val map: MutableMap<DeviceFeature, ByteArray> = mutableMapOf()
            map[DeviceFeature.LEAudioConnectionStatus] = byteArrayOf(codeStatus.toByte())
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.set(map, false))
        } else {
            val command = SetLeAudioStatusCommand(status)
            sendCommand(hmDevice, command, listener)
        }

    }

    fun getLeAudioStatus(hmDevice: HmDevice, listener: DeviceListener?) {
        // Reads LEAudioConnectionStatus, the feature that setLeAudioStatus writes.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.LEAudioConnectionStatus)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        } else {
            val command = ReqLeAudioStatusCommand()
            sendCommand(hmDevice, command, listener)
        }
    }

    fun getPlaybackTimeAndPowerOnTimeSummary(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d("PROTOCOL_4", "get playback time and power on time data")
        // The feature-list path reads PlaybackTime and PowerOnTime together; the other path sends
        // ReqBatteryStatusCommand with a null listener.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.PlaybackTime)
            list.add(DeviceFeature.PowerOnTime)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
            return
        } else {
            val reqBatteryCommand = ReqBatteryStatusCommand()
            sendCommand(hmDevice, reqBatteryCommand, null)
        }
    }

    fun getDeviceAnalyticsP4(hmDevice: HmDevice, listener: DeviceListener?, tuner3SupportAnalyticsFirmware: Boolean = false) {
        Logger.d("PROTOCOL_4", "get device analytics data... and tuner3SupportAnalyticsFirmware : $tuner3SupportAnalyticsFirmware")
        // Feature-list devices get the single prebuilt analytics request from
        // AssembleCmd.getDeviceAnalytics. Other devices are asked only when their pid has
        // RADIO_SUPPORT and tuner3SupportAnalyticsFirmware is true, and get the BrEdr request when
        // DeviceUtils.isSupportAnalyticsBrEdr holds.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            sendCommandProtocol4(hmDevice, listener, listOf(AssembleCmd.getDeviceAnalytics()))
        }else{
            if(DeviceUtils.isSupportedFeature(hmDevice.devicePid, "RADIO_SUPPORT") && tuner3SupportAnalyticsFirmware) {
                val command = if (DeviceUtils.isSupportAnalyticsBrEdr(hmDevice)){
                    ReqAnalyticsBrEdrCommand()
                }else{
                    ReqAnalyticsCommand()
                }
                sendCommand(hmDevice, command, listener)
            }
        }
    }

    fun cleanDeviceAnalyticsP4(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d("PROTOCOL_4", "clearing analytics data...")
        // Feature-list devices get AssembleCmd.cleanDeviceAnalytics. Others are cleared only when
        // their pid has RADIO_SUPPORT, and then always with the BrEdr play analytics clear
        // command.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            sendCommandProtocol4(hmDevice, listener, listOf(AssembleCmd.cleanDeviceAnalytics()))
        }else{
            if(DeviceUtils.isSupportedFeature(hmDevice.devicePid, "RADIO_SUPPORT")){
                val command = ClearDevicePlayAnalyticsBrEdrCommand()
                sendCommand(hmDevice, command, listener)
            }
        }
    }

    fun getOTAInfo(hmDevice: HmDevice, listener: DeviceListener?) {
        // Reads OTAMaximumSize, OTAPacketCountSize and OTAPacketIntervalTime in one request.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            Logger.d(TAG, "get OTA info...")
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.OTAMaximumSize)
            list.add(DeviceFeature.OTAPacketCountSize)
            list.add(DeviceFeature.OTAPacketIntervalTime)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        }
    }


    fun stopOTA(hmDevice: HmDevice, listener: DeviceListener?) {
        Logger.d(TAG, "update ota data stopped ota")
        // After setOTACompleted this does nothing until the next startOTA. Otherwise the image is
        // dropped for every device, so later sendOTAData calls send nothing, and feature-list
        // devices are also sent updateOTA(false).
        if (!isOTACompleted) {
            otaData = null
            if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
                sendCommandProtocol4(hmDevice, listener, listOf(AssembleCmd.updateOTA(false)))
            }
        }
    }

    fun setOTACompleted() {
        // Dropping the image makes further sendOTAData calls no-ops, and the flag makes stopOTA a
        // no-op until startOTA clears it.
        isOTACompleted = true
        otaData = null
    }

    fun startOTA(hmDevice: HmDevice, listener: DeviceListener?, data: ByteArray?) {
        Logger.d(TAG, "update ota data")
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            // Stores the image and clears the completed flag before announcing the size; a null
            // image is announced as size 0 and leaves nothing to send. Devices off the
            // feature-list path get neither state nor request.
            otaData = data
            isOTACompleted = false
            sendCommandProtocol4(hmDevice, listener, listOf(AssembleCmd.updateOTA(true, data?.size?.toLong() ?: 0L)))
        }
    }

    /**
     * Sends one chunk of the stored image per call, at the offset the caller names, and prepares
     * the following chunk for the next call; nothing happens until startOTA has stored an image.
     */
    fun sendOTAData(hmDevice: HmDevice, listener: DeviceListener?, offset: Int) {
        Logger.d(TAG, "current sent index count is $sentCount: protocol ${hmDevice.preferredProtocol}")
        // The chunk size is 500 bytes, or 240 when the preferred protocol is BLE or leAudioStatus
        // is 1, and it is read again on every call.
        var currentSent = 500
        if (hmDevice.preferredProtocol == DeviceProtocol.PROTOCOL_BLE || hmDevice.leAudioStatus == 1.toByte()) {
            currentSent = 240
        }
        otaData?.let {
            var nextIndex = offset + currentSent
            // An offset past the image end, or a completed transfer, only logs. An offset equal to
            // the size still passes: for a 1000-byte image in 500-byte chunks, offsets 0 and 500
            // send data, and offset 1000 sends the offset bytes with an empty chunk.
            if (offset <= it.size && !isOTACompleted) {
                // reuse the packet prepared on the previous call when the requested offset matches
                var packetToSend = if (nextPacket != null && nextOffset > 0 && nextOffset == offset) {
                    // nextOffset must be above 0 for reuse, so offset 0 is always cut fresh.
                    nextPacket!!
                } else {
                    // A fresh chunk has its end clamped to the image size: a 1200-byte image at
                    // offset 1000 with 500-byte chunks sends bytes 1000 to 1199.
                    it.copyOfRange(offset, if (nextIndex > it.size) it.size else nextIndex)
                }

                // Each packet is the four offset bytes from HexArray.intToBytesLittle followed by
                // the chunk.
                var offsetBytes = HexArray.intToBytesLittle(offset)

                var rawData = byteArrayOf()
                rawData = rawData.plus(offsetBytes)
                rawData = rawData.plus(packetToSend)

                // AssembleCmd.sendOTAData wraps the packet into the list of arrays sent below.
                val list = AssembleCmd.sendOTAData(rawData)
                Logger.d(TAG, "sending offset::  ${HexArray.get4bytesInt(offsetBytes, 0)}")

                // sentCount only feeds log lines and keeps counting across transfers. The true
                // flag below marks each BaseP4Command as OTA data.
                sentCount++
                sendCommandProtocol4(hmDevice, listener, list, true)

                nextIndex = offset + currentSent
                // Prefetches the chunk that starts where this one ends, assuming the next call
                // asks for offset plus the current chunk size. Once that start passes the image
                // end, the prefetch is cleared.
                if (nextIndex <= it.size) {
                    nextOffset = nextIndex
                    nextPacket = it.copyOfRange(nextIndex, if ((nextIndex + currentSent) > it.size) it.size else (nextIndex + currentSent))
                } else {
                    nextOffset = 0
                    nextPacket = null
                }
            } else {
                Logger.d(TAG, "sent successfully all data's finally... : $sentCount")
            }
        }
    }

    /**
     * The image being transferred: set by startOTA, cleared by stopOTA and setOTACompleted, and
     * read by sendOTAData.
     */
    private var otaData: ByteArray? = null
    /**
     * Chunk prefetched by sendOTAData for nextOffset; null when none is ready.
     */
    private var nextPacket: ByteArray? = null
    /**
     * Offset that nextPacket belongs to; 0 means no prefetch, since a prefetch never starts at 0.
     */
    private var nextOffset = 0
    /**
     * Count of OTA packets handed on, used for logging.
     */
    private var sentCount = 0

    /**
     * Synchronized on this object, so another concurrent call cannot slip its arrays between the
     * arrays of one call. Calls made straight to sendCommand are not covered.
     */
    @Synchronized
    private fun sendCommandProtocol4(hmDevice: HmDevice, listener: DeviceListener?, list: List<ByteArray>, isOTAData: Boolean = false) {
        list.forEach{
            // Each array gets its own BaseP4Command carrying the payload and the OTA flag.
            val baseP4Command = BaseP4Command()
            baseP4Command.payloadData = it
            baseP4Command.isOTAData = isOTAData

            Logger.d(TAG, "sending command to controller")

            sendCommand(hmDevice, baseP4Command, listener)
        }
    }

    private fun sendCommand(hmDevice: HmDevice, command: Command, listener: DeviceListener?) {
        // When DeviceMgr has no controller for the device, the command is dropped and no error is
        // raised here.
        val deviceController = DeviceMgr.getDeviceController(hmDevice)
        deviceController?.sendCommand(hmDevice, command, listener)
    }

    fun getDeviceInfo(hmDevice: HmDevice, listener: DeviceListener?) {
        // Reads battery, firmware version, serial number, name and product id in one request; the
        // other path lets the controller gather device info with a null listener.
        if (DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val list: MutableList<DeviceFeature> = mutableListOf()
            list.add(DeviceFeature.LeftDeviceBatteryStatus)
            list.add(DeviceFeature.FirmwareVersion)
            list.add(DeviceFeature.LeftDeviceSerialNumber)
            list.add(DeviceFeature.DeviceName)
            list.add(DeviceFeature.ProductID)
            sendCommandProtocol4(hmDevice, listener, AssembleCmd.get(list, false))
        } else {
            DeviceMgr.getDeviceController(hmDevice)?.getDeviceInfo(hmDevice, null)
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ANALYTICS DATA
    ////////////////////////////////////////////////////////////////////////////////////////////////

    fun getAnalyticsDataFromDevice(hmDevice: HmDevice, listener: DeviceListener?) {
        // Only devices off the feature-list path whose pid lacks RADIO_SUPPORT are asked;
        // RADIO_SUPPORT pids are served by getDeviceAnalyticsP4 instead.
        if (!DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            if(!DeviceUtils.isSupportedFeature(hmDevice.devicePid, "RADIO_SUPPORT")) {
                val command = if (DeviceUtils.isSupportAnalyticsBrEdr(hmDevice)){
                    ReqAnalyticsBrEdrCommand()
                }else{
                    ReqAnalyticsCommand()
                }

                sendCommand(hmDevice, command, listener)
            }
        }
    }

    fun getPlayAnalyticsDataFromDevice(hmDevice: HmDevice, listener: DeviceListener?) {
        // Same pid conditions as getAnalyticsDataFromDevice, always with the BrEdr play request.
        if (!DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            if(!DeviceUtils.isSupportedFeature(hmDevice.devicePid, "RADIO_SUPPORT")) {
                val command = ReqPlayAnalyticsBrEdrCommand()
                sendCommand(hmDevice, command, listener)
            }
        }
    }

    fun clearDevicePlayAnalytics(hmDevice: HmDevice, listener: DeviceListener?) {
        // Sent to every device off the feature-list path, with no RADIO_SUPPORT check, unlike
        // cleanDeviceAnalyticsP4.
        if (!DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val command = ClearDevicePlayAnalyticsBrEdrCommand()
            sendCommand(hmDevice, command, listener)
        }
    }

    fun clearDeviceAnalytics(hmDevice: HmDevice, listener: DeviceListener?, isBrEdr: Boolean) {
        // The caller's isBrEdr flag, not DeviceUtils.isSupportAnalyticsBrEdr, picks the clear
        // command.
        if (!DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val command = if (isBrEdr)
                ClearDeviceAnalyticsBrEdrCommand()
            else
                ClearDeviceAnalyticsCommand()
            sendCommand(hmDevice, command, listener)
        }
    }

    fun setChannelLock(hmDevice: HmDevice, listener: DeviceListener?, status: Byte) {
        // Works only off the feature-list path and is addressed by hmDevice.deviceIndex;
        // feature-list devices get no request.
        if (!DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val command = SetChannelLockCommand(hmDevice.deviceIndex, status)
            sendCommand(hmDevice, command, listener)
        }
    }

    fun sendAppAck(hmDevice: HmDevice, listener: DeviceListener?) {
        // This method and those down to getEQMode act only on devices off the feature-list path
        // and do nothing on the rest.
        if (!DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val command = SetAppAckCommand()
            sendCommand(hmDevice, command, listener)
        }
    }

    fun getMFB(hmDevice: HmDevice, listener: DeviceListener?) {
        if (!DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val command = ReqMFBCommand()
            sendCommand(hmDevice, command, listener)
        }
    }

    fun getHFP(hmDevice: HmDevice, listener: DeviceListener?) {
        if (!DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val command = ReqHFPCommand()
            sendCommand(hmDevice, command, listener)
        }
    }

    fun getVendorCodeAndDisabledFeatures(hmDevice: HmDevice, listener: DeviceListener?) {
        if (!DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val command = ReqVendorCodesAndDisabledFeaturesCommand()
            sendCommand(hmDevice, command, listener)
        }
    }

    fun sendControlDeviceFeatureCommand(hmDevice: HmDevice, listener: DeviceListener?, action: ByteArray) {
        // The caller's listener is not forwarded; the action bytes go out with a null listener.
        if (!DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val command = ControlDeviceFeatureCommand(action)
            sendCommand(hmDevice, command, null)
        }
    }

    fun getEQMode(hmDevice: HmDevice, listener: DeviceListener?) {
        if (!DeviceUtils.isSupportFeatureProtocol4(hmDevice.devicePid)) {
            val command = ReqEQModeCommand()
            sendCommand(hmDevice, command, listener)
        }
    }

    private fun getGripEQPayload(activeId: Byte, advancedNewEQSettings: AdvancedNewEQSettings): ByteArray {
        // Translates the category byte through EQCategoryMapperProtocol4. CUSTOM_C2 or CUSTOM gets
        // the new id, one gain index for each of seven bands, then customEQPayload.rawBytes if
        // present. Any other category gets the new id followed by presetEQPayload.rawBytes if
        // present. The custom path needs a non-null customEQPayload with at least seven params, or
        // the !! and indexing throw.
        val new = EQCategoryMapperProtocol4.getNewCategoryId(activeId)
        var custom = EQCategoryMapperProtocol4.CUSTOM_C2.new
        var bytes = byteArrayOf()

        if(new == custom || new == EQCategoryMapperProtocol4.CUSTOM.new) {
            bytes = bytes.plus(new)
            // Covers bands 0 to 6, giving seven gain bytes in all.
            for (i in 0..6) {
                var indexValue = -1
                // Bands 1 to 6 map gains from +6 to -6 dB in 0.5 dB steps to indices 0 to 24, with
                // 0 dB at 12: a gain of -2.0 gives index 16.
                var possibleSteps = floatArrayOf(
                    6.0f,    //0
                    5.5f,    //1
                    5.0f,    //2
                    4.5f,    //3
                    4.0f,    //4
                    3.5f,    //5
                    3.0f,    //6
                    2.5f,    //7
                    2.0f,    //8
                    1.5f,    //9
                    1.0f,    //10
                    0.5f,    //11
                    0.0f,    //12
                    -.5f,    //13
                    -1.0f,   //14
                    -1.5f,   //15
                    -2.0f,   //16
                    -2.5f,   //17
                    -3.0f,   //18
                    -3.5f,   //19
                    -4.0f,   //20
                    -4.5f,   //21
                    -5.0f,   //22
                    -5.5f,   //23
                    -6.0f    //24
                )

                // the first band uses a different gain scale below 0 dB
                if(i > 0) {
                    // Matching uses exact float equality, so a gain that falls between steps
                    // leaves indexValue at -1.
                    for (i1 in 24 downTo 0) {
                        if (possibleSteps[i1] == advancedNewEQSettings.customEQPayload!!.params[i].gain) {
                            indexValue = i1
                            break
                        }
                    }
                } else {
                    // Band 0 keeps the 0.5 dB steps above 0 dB but steps by 0.75 dB below it,
                    // reaching -9 dB at index 24. So -3.0 gives 16 here, while -2.0 has no entry.
                    possibleSteps = floatArrayOf(
                        6.0f,    //0
                        5.5f,    //1
                        5.0f,    //2
                        4.5f,    //3
                        4.0f,    //4
                        3.5f,    //5
                        3.0f,    //6
                        2.5f,    //7
                        2.0f,    //8
                        1.5f,    //9
                        1.0f,    //10
                        0.5f,    //11
                        0.0f,    //12
                        -.75f,    //13
                        -1.5f,   //14
                        -2.25f,   //15
                        -3.0f,   //16
                        -3.75f,   //17
                        -4.5f,   //18
                        -5.25f,   //19
                        -6.0f,   //20
                        -6.75f,   //21
                        -7.5f,   //22
                        -8.25f,   //23
                        -9.0f    //24
                    )

                    for (i1 in 24 downTo 0) {
                        if (possibleSteps[i1] == advancedNewEQSettings.customEQPayload!!.params[i].gain) {
                            indexValue = i1
                            break
                        }
                    }
                }
                Logger.d(TAG, "band $i == $indexValue == ${advancedNewEQSettings.customEQPayload!!.params[i].gain} == ${advancedNewEQSettings.customEQPayload!!.params[i].qValue} ==${advancedNewEQSettings.customEQPayload!!.params[i].frequency} == ${advancedNewEQSettings.customEQPayload!!.params[i].sampleRate}")

                // Each index fits in one byte, and -1 goes out as 0xFF.
                bytes = bytes.plus(indexValue.toByte())// gain
            }

            // The raw custom bytes, when present, follow the seven gain indices unchanged.
            bytes = if (advancedNewEQSettings.customEQPayload?.rawBytes != null){
                bytes.plus(advancedNewEQSettings.customEQPayload!!.rawBytes!!)
            }else{
                bytes
            }
            Logger.d(TAG, "bytes: ${HexUtil.encodeHexStr(advancedNewEQSettings.customEQPayload?.rawBytes)}")
        } else {
            // Preset categories send only the id and the preset raw bytes; the gain tables are not
            // used.
            bytes = bytes.plus(new)
            bytes = if (advancedNewEQSettings.presetEQPayload?.rawBytes != null){
                bytes.plus(advancedNewEQSettings.presetEQPayload!!.rawBytes!!)
            }else{
                bytes
            }
        }

        return bytes
    }


    private fun getEQPayload(activeId: Byte, advancedNewEQSettings: AdvancedNewEQSettings): ByteArray {
        // The header is the new category id, the literal bytes 1 and 7, then four big-endian ints
        // in ByteBuffer's default order: frequency 0, sample rate 48000 (00 00 BB 80), gain 0 and
        // Q 0, 19 bytes in all. Each of the seven bands adds a type byte and three four-byte
        // floats, 13 bytes, so a full payload is 110 bytes.
        val new = EQCategoryMapperProtocol4.getNewCategoryId(activeId)
        var bytes = byteArrayOf(new)
        val freq = 0
        val freqBytes = ByteBuffer.allocate(4)/* Int.SIZE_BYTES */.putInt(freq).array()
        val sample = 48000
        val sampleRate = ByteBuffer.allocate(4)/* Int.SIZE_BYTES */.putInt(sample).array()

        val gain = 0
        val gainBytes = ByteBuffer.allocate(4)/* Int.SIZE_BYTES */.putInt(gain).array()

        val qVal = 0
        val qValBytes = ByteBuffer.allocate(4)/* Int.SIZE_BYTES */.putInt(qVal).array()

        // The Int literals take the Byte type here and are appended as single bytes.
        bytes = bytes.plus(1)
        bytes = bytes.plus(7)

        freqBytes.forEach {
            bytes = bytes.plus(it)
        }

        sampleRate.forEach {
            bytes = bytes.plus(it)
        }

        gainBytes.forEach {
            bytes = bytes.plus(it)
        }

        qValBytes.forEach {
            bytes = bytes.plus(it)
        }

        // A non-null presetEQPayload wins: its seven bands are written and the method returns, so
        // customEQPayload is ignored even when it is set.
        advancedNewEQSettings.presetEQPayload?.let {
            (0..6).forEach { idx ->
                bytes = bytes.plus(advancedNewEQSettings.presetEQPayload!!.params[idx].type.type)// band
                // add frequency
                val freqByte = getBytes(advancedNewEQSettings.presetEQPayload!!.params[idx].frequency)
                freqByte.forEach {
                    bytes = bytes.plus(it)
                }

                // add gain
                val gainByte = getBytes(advancedNewEQSettings.presetEQPayload!!.params[idx].gain)
                gainByte.forEach {
                    bytes = bytes.plus(it)
                }

                // add Q Val
                val qByte = getBytes(advancedNewEQSettings.presetEQPayload!!.params[idx].qValue)
                qByte.forEach {
                    bytes = bytes.plus(it)
                }
            }
            return bytes
        }

        // Reached only when presetEQPayload is null; if customEQPayload is null too, only the
        // 19-byte header is returned.
        advancedNewEQSettings.customEQPayload?.let {
            (0..6).forEach { idx ->
                bytes = bytes.plus(advancedNewEQSettings.customEQPayload!!.params[idx].type.type)// band
                // add frequency
                val freqByte = getBytes(advancedNewEQSettings.customEQPayload!!.params[idx].frequency)
                freqByte.forEach {
                    bytes = bytes.plus(it)
                }

                // add gain
                val gainByte = getBytes(advancedNewEQSettings.customEQPayload!!.params[idx].gain)
                gainByte.forEach {
                    bytes = bytes.plus(it)
                }

                // add Q Val
                val qByte = getBytes(advancedNewEQSettings.customEQPayload!!.params[idx].qValue)
                qByte.forEach {
                    bytes = bytes.plus(it)
                }
            }
        }

        return bytes
    }

    /**
     * Encodes any float, not only gains, as four IEEE 754 bytes in big-endian order: 1.0f becomes
     * 3F 80 00 00.
     */
    private fun getBytes(gain: Float): ByteArray {
        val buffer = ByteBuffer.allocate(Float.SIZE_BYTES)
        buffer.putFloat(gain)
        return buffer.array()
    }
}
