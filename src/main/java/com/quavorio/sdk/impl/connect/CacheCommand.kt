/*
 * Pairs a device with a command as one value whose equality and hash use both fields, so a pair
 * can be used as a hash-based key.
 */
package com.quavorio.sdk.impl.connect

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import java.util.Objects

class CacheCommand(val device: HmDevice, val command: Command) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Matches the exact class, so an instance of a subclass never equals a CacheCommand.
        if (null == other || javaClass != other.javaClass) {
            return false
        }
        val that = other as CacheCommand
        return if (device != that.device) {
            false
        } else {
            command == that.command
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(device, command)
    }
}
