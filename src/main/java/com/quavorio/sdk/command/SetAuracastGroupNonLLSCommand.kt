/*
 * Sends the 0xA0 Auracast group request without a role field and decodes the 0xA2 reply into a
 * fresh AuraCastGroupInfo stored on the device. The init block registers 0xA2 as the expected
 * reply, and onReceive removes that entry when the reply arrives. Decoding walks the reply as tag,
 * length, value entries. It keeps type, channel and stereo group ID, and steps over action and
 * role without reading them.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AuraCastGroupInfo
import com.quavorio.sdk.utils.AuraCastGroupType
import com.quavorio.sdk.utils.MessageID

open class SetAuracastGroupNonLLSCommand(groupTypeInfo: AuraCastGroupInfo) : BaseCommand() {
    init {
        setCommand(0xA0.toByte())
        responseCommands.add(0xA2.toByte())
        setPayload(
            byteArrayOf(
                0x01, 0x01, groupTypeInfo.action.value.toByte(),
                0x02, 0x01, groupTypeInfo.type.value.toByte(),
                0x04, 0x01, groupTypeInfo.channel.value.toByte()
            ))

        val stereoGroupID = groupTypeInfo.stereoGroupID
        if (stereoGroupID != null) {
            payload = payload?.plus(0x05.toByte())?.plus(0x04.toByte())?.plus(stereoGroupID)
        }
    }
    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val msg = BaseMessage()
        if (0xA2.toByte() == receivedCommand.command) {
            receivedCommand.payload?.let { payload ->
                val groupInfo = AuraCastGroupInfo()
                var i = 0
                // i always points at a tag byte. Each branch moves i to the last byte of its
                // entry, and the shared increment below steps onto the next tag. Known tags are
                // taken at fixed sizes rather than by their length byte: tags 0x01 to 0x04 span 3
                // bytes and 0x05 spans 6. For 02 01 03 05 04 AA BB CC DD, i goes 0, 3, 9, giving
                // type 3 and ID AA BB CC DD.
                while (i < payload.size) {
                    // An unknown tag advances i by 2 plus its length byte read as unsigned, or by
                    // 2 if the length byte is missing.
                    when (payload[i]) {
                        0x01.toByte() -> i += 2 // TLV value Action
                        0x02.toByte() -> {
                            // TLV group Type
                            if (i + 2 < payload.size) {
                                groupInfo.type = AuraCastGroupType.valueOf(payload[i + 2])
                            }
                            i += 2
                        }

                        0x03.toByte() -> i += 2 // TLV role

                        0x04.toByte() -> {
                            // TLV channel
                            if (i + 2 < payload.size) {
                                groupInfo.channel = AudioChannel.valueOf(payload[i + 2])
                            }
                            i += 2
                        }

                        0x05.toByte() -> {
                            // TLV Stereo StereoGroupID
                            if (i + 5 < payload.size) {
                                groupInfo.stereoGroupID = byteArrayOf(
                                    payload[i + 2],
                                    payload[i + 3],
                                    payload[i + 4],
                                    payload[i + 5]
                                )
                            }
                            i += 5
                        }

                        // skip an unknown TLV by its length byte
                        else -> i += 1 + (payload.getOrNull(i + 1)?.toInt()?.and(0xFF) ?: 0)
                    }

                    i += 1
                }
                // Replaces the whole stored info, so fields absent from the reply keep the
                // defaults of AuraCastGroupInfo().
                device.stereoAuraCastGroupInfo = groupInfo
            }
            // Runs even when the reply had no payload, clearing the expectation added in init.
            responseCommands.removeFirst()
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
