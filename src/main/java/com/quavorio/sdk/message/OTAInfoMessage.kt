/*
 * Message whose content is an OTAInfo and whose id is always MessageID.OTA_STATUS.
 */
package com.quavorio.sdk.message

import com.google.gson.annotations.SerializedName
import com.quavorio.sdk.utils.MessageID

/**
 *    OTA状态通知
 */
class OTAInfoMessage(otaInfo : OTAInfo) : BaseMessage() {

    @SerializedName("otaInfo")
    private val otaInfo : OTAInfo = otaInfo

    /**
     * The id is fixed: setMsgID passes its value to the superclass, but this getter never reads
     * it.
     */
    override fun getMsgID(): MessageID? {
        return MessageID.OTA_STATUS
    }

    override fun setMsgID(msgID: MessageID) {
        super.setMsgID(msgID)
    }

    override fun getMsgContent(): Any? {
        return otaInfo
    }

    override fun setMsgContent(msgContent: Any) {
        super.setMsgContent(msgContent)
    }
}
