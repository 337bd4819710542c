/*
 * Builds the 0xA0 request that configures an Auracast group as a series of tag, length, value
 * entries taken from an AuraCastGroupInfo, and handles the 0xA2 reply. The constructor writes the
 * four one-byte fields first. It then appends each optional field only when its source is
 * non-null, and always ends with a fixed tag 0x08 entry. The reply payload goes to the command
 * processor, and the device itself becomes the message content.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.AuraCastGroupInfo
import com.quavorio.sdk.utils.MessageID

open class SetAuraCastGroupCommand(groupTypeInfo: AuraCastGroupInfo) : BaseCommand() {
    val TAG = "SetAuraCastGroupCommand"
    init {
        setCommand(0xA0.toByte())

        val actionValue: Byte = groupTypeInfo.action.value.toByte()
        val typeValue: Byte = groupTypeInfo.type.value.toByte()
        val roleValue: Byte = groupTypeInfo.role.value.toByte()
        val channelValue: Byte = groupTypeInfo.channel.value.toByte()

        // Tags 0x01 to 0x04 carry action, type, role and channel, each with length 1. For example,
        // values 1, 2, 0, 1 give 01 01 01 02 01 02 03 01 00 04 01 01.
        setPayload(
            byteArrayOf(
                0x01, 0x01, actionValue,
                0x02, 0x01, typeValue,
                0x03, 0x01, roleValue,
                0x04, 0x01, channelValue
            ))

        val stereoGroupID = groupTypeInfo.stereoGroupID
        if (stereoGroupID != null) {
            // The group ID entry always declares a length of 4.
            payload = payload?.plus(0x05.toByte())?.plus(0x04.toByte())?.plus(stereoGroupID)
        }

        val stereoGroupNameValue = groupTypeInfo.stereoGroupName
        if (stereoGroupNameValue != null) {
            var stereoGroupNameStr = stereoGroupNameValue
            // The 30 limit counts characters, not bytes. toByteArray encodes as UTF-8, so the
            // length byte written below can exceed 30 for non-ASCII names.
            if (stereoGroupNameValue.length > 30) {
                stereoGroupNameStr = stereoGroupNameValue.substring(0, 30)
            }
            val stereoGroupNameBytes = stereoGroupNameStr.toByteArray()
            val stereoGroupNameLen = stereoGroupNameBytes.size
            payload = payload?.plus(0x06.toByte())?.plus(stereoGroupNameLen.toByte())?.plus(stereoGroupNameBytes)
        }

        if (groupTypeInfo.stereoPartnerAddress != null) {
            val stereoPartnerAddressLen = groupTypeInfo.stereoPartnerAddress?.size ?: 0
            val stereoPartnerAddressValue = groupTypeInfo.stereoPartnerAddress
            payload = stereoPartnerAddressValue?.let {
                payload?.plus(0x07.toByte())?.plus(stereoPartnerAddressLen.toByte())?.plus(it)
            }
        }

        // Appended last, so this trailing entry follows whichever optional fields were present.
        payload = payload?.plus(0x08.toByte())
            ?.plus(0x01.toByte())
            ?.plus(0x14.toByte())
    }
    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val msg = BaseMessage()
        if (0xA2.toByte() == receivedCommand.command) {
            // A reply without a payload skips processing but is still reported as a group status.
            receivedCommand.payload?.let { commandProcessor.processACGroupResponse(device, it) }
            msg.setMessageId(MessageID.AURA_CAST_GROUP_STATUS)
            msg.setMsgContent(device)
            return msg
        }
        msg.setMessageId(MessageID.UNKNOWN)
        return msg
    }

    override fun isChangeCommand(): Boolean {
        return true
    }
}
