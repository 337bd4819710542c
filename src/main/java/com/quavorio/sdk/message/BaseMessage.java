package com.quavorio.sdk.message;

import com.quavorio.sdk.utils.MessageID;

/**
 * What a reply or notification means (msgID) and what it carries (msgContent, mostly the device).
 */
public class BaseMessage {
    private MessageID msgID;
    private Object msgContent;
    /** True for a notification the device sent on its own. */
    private boolean push;

    public MessageID getMsgID() {
        return msgID;
    }

    public void setMsgID(MessageID msgID) {
        this.msgID = msgID;
    }

    public MessageID getMessageId() {
        return getMsgID();
    }

    public void setMessageId(MessageID messageId) {
        setMsgID(messageId);
    }

    public Object getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(Object msgContent) {
        this.msgContent = msgContent;
    }

    public boolean getPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    @Override
    public String toString() {
        return "BaseMessage{msgID=" + getMsgID() + ", push=" + push + "}";
    }
}
