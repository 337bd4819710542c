/*
 * Sends command 0xA1 with no payload and expects 0xA2. The reply payload is a run of type-tagged
 * entries, which are decoded into a fresh AuraCastGroupInfo and stored on the device. The device
 * is returned as content under AURA_CAST_GROUP_STATUS; any other reply gives UNKNOWN.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AuraCastGroupInfo
import com.quavorio.sdk.utils.AuraCastGroupType
import com.quavorio.sdk.utils.MessageID

class ReqAuracastGroupNonLLSCommand :
    BaseCommand() {
    init {
        command = 0xA1.toByte()
        payload = null
        responseCommands.add(0xA2.toByte())
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val resMessage =
            BaseMessage()
        if (0xA2.toByte() == receivedCommand.command) {
            val payload = receivedCommand.payload
            if (payload != null) {
                val stereoAuraCastGroupInfo = AuraCastGroupInfo()
                // Entries start with a type byte; the value begins two bytes later
                var i = 0
                // Type 5 entries take six bytes and carry a four-byte group ID at offsets 2..5.
                // Types 1 to 4 take three bytes with the value at offset 2, and the byte at offset
                // 1 is never read. Example: payload [2,x,t,4,x,c] sets type from t at i=0, channel
                // from c at i=3, and ends at i=6.
                while (i < payload.size) {
                    when (payload[i].toInt()) {
                        5 -> {
                            // A truncated entry stops the loop; any fields parsed before it are
                            // kept.
                            if (i + 6 > payload.size) break
                            stereoAuraCastGroupInfo.stereoGroupID =
                                byteArrayOf(payload[i + 2], payload[i + 3], payload[i + 4], payload[i + 5])
                            val len = 6
                            i += len
                        }
                        2 -> {
                            if (i + 3 > payload.size) break
                            stereoAuraCastGroupInfo.type = AuraCastGroupType.valueOf(payload[i+2])
                            val len = 3
                            i += len
                        }
                        1 -> {
                            // Types 1 and 3 are skipped without reading; no bounds check is
                            // needed, since only i advances and the loop condition ends it.
                            val len = 3
                            i += len
                        }
                        4 -> {
                            if (i + 3 > payload.size) break
                            stereoAuraCastGroupInfo.channel = AudioChannel.valueOf(payload[i+2])
                            val len = 3
                            i += len
                        }
                        3 -> {
                            val len = 3
                            i += len
                        }
                        else -> {
                            // Unknown entry type: its length is unknown, so stop parsing
                            break
                        }
                    }
                }
                // Stored even if no entry matched, so the device then holds an info object with
                // its default fields.
                device.setStereoAuraCastGroupInfo(stereoAuraCastGroupInfo)
            }
            // Removes the 0xA2 added in init once a reply has been handled.
            responseCommands.removeFirst()
            resMessage.messageId= MessageID.AURA_CAST_GROUP_STATUS
            resMessage.msgContent = device
        } else {
            resMessage.messageId= MessageID.UNKNOWN
        }
        return resMessage
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
