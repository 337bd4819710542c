/*
 * Base for frame commands. A subclass sets the command byte, the payload and the reply command
 * bytes it awaits, and data() builds the bytes to send. When a reply arrives, onReceive strikes
 * one matching entry off responseCommands and hands the reply to a lazily created
 * CommandProcessor, which returns the message. isFinished turns true once that list is empty. The
 * buffer constructor reads a frame laid out the same way data() writes it, and next and hasNext
 * report no follow-up command.
 */
package com.quavorio.sdk.command;

import com.quavorio.sdk.Command;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.utils.HexUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A classic frame: identifier 0xAA, command, one length byte, payload. A sent command is finished
 * when every reply command it waits for (responseCommands) has come.
 */
public abstract class BaseCommand implements Command {
    private byte identifier = (byte) 0xAA;
    private byte command;
    private byte[] payload;
    private final LinkedList<Byte> responseCommands = new LinkedList<>();
    private final Map<String, Object> extraInfo = new HashMap<>();
    private CommandProcessor commandProcessor;

    public BaseCommand() {
    }

    /** A received short frame: AA cmd len payload. */
    public BaseCommand(byte[] buffer) {
        if (buffer.length >= 3) {
            identifier = buffer[0];
            command = buffer[1];
            // The length byte is read unsigned, so 0xFF means 255, not -1. The payload is cut at
            // the buffer's end: [AA 10 05 01 02] yields payload [01 02]. A buffer under 3 bytes
            // leaves every field at its default.
            payload = Arrays.copyOfRange(buffer, 3, Math.min(buffer.length, 3 + (buffer[2] & 0xFF)));
        }
    }

    @Override
    public byte getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(byte identifier) {
        this.identifier = identifier;
    }

    @Override
    public byte getCommand() {
        return command;
    }

    @Override
    public void setCommand(byte command) {
        this.command = command;
    }

    @Override
    public byte[] getPayload() {
        return payload;
    }

    @Override
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public LinkedList<Byte> getResponseCommands() {
        return responseCommands;
    }

    public CommandProcessor getCommandProcessor() {
        if (commandProcessor == null) {
            commandProcessor = new CommandProcessor();
        }
        return commandProcessor;
    }

    @Override
    public Command next() {
        return null;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean isFinished() {
        return responseCommands.isEmpty();
    }

    @Override
    public boolean isChangeCommand() {
        return false;
    }

    @Override
    public boolean isDfuCommand() {
        return false;
    }

    @Override
    public byte[] data() {
        int len = getPayloadLen();
        byte[] data = new byte[3 + len];
        data[0] = identifier;
        data[1] = command;
        // The length is a single byte, so a payload over 255 bytes wraps here: 256 bytes would be
        // written as 0 while all 256 are still copied after it.
        data[2] = (byte) len;
        if (len > 0) {
            System.arraycopy(payload, 0, data, 3, len);
        }
        return data;
    }

    @Override
    public String dataHexString() {
        return HexUtil.encodeHexStr(data());
    }

    /** The reply counts as one of those awaited; CommandProcessor reads it into the device. */
    @Override
    public BaseMessage onReceive(HmDevice device, Command receivedCommand) {
        // remove(Object) takes out only the first equal entry, so a command that awaits the same
        // reply byte twice needs two replies before isFinished is true.
        responseCommands.remove(Byte.valueOf(receivedCommand.getCommand()));
        return getCommandProcessor().processCommand(device, receivedCommand, this);
    }

    @Override
    public void setExtraInfo(String key, Object info) {
        extraInfo.put(key, info);
    }

    @Override
    public Object getExtraInfo(String key) {
        return extraInfo.get(key);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + dataHexString() + "}";
    }
}
