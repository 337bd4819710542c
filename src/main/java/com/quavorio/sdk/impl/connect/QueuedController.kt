/*
 * Moves commands and reply frames between callers and a subclass transport. send queues a command
 * on the main thread, and writeHead passes the head's bytes to the subclass write. The subclass
 * reports back through onWritten, which either arms the reply timeout or moves to the next
 * command. Bytes go to onBytes, where frameLength cuts frames, and onFrame decides whether each
 * one answers the head. deliver then routes messages to listeners via deviceConnect and to
 * observers via the notify methods. The subclass must call onConnectionChanged with
 * STATE_CONNECTED before commands can go out, because writeHead drops commands while the link is
 * not connected.
 */
package com.quavorio.sdk.impl.connect

import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper
import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.command.BaseCommand
import com.quavorio.sdk.command.BaseCommandForLongBytes
import com.quavorio.sdk.command.CommandProcessor
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.protocol4.cmd.BaseP4Command
import com.quavorio.sdk.protocol4.cmd.imp.HeaderCommandID
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.PacketFormat
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The message pipeline shared by the GATT and SPP controllers. Per device one command is in flight:
 * its frame is written, the reply frames are cut out of the received bytes and matched to it by its
 * responseCommands, and the next command goes out when it is finished or has timed out. Frames that
 * answer nothing go to CommandProcessor.processCommand. All state is touched on the main thread.
 */
abstract class QueuedController(protected val deviceConnect: DeviceConnectImpl) : ControllerBase() {

    /**
     * Queue, buffer and timeout changes all run as posts on this main-looper handler, which puts
     * them in one order without locks.
     */
    protected val handler = Handler(Looper.getMainLooper())
    /**
     * send, cancelCommand and disconnect call linkOf on the caller's thread while the main thread
     * adds and removes links; the copy-on-write list lets those reads iterate without locking.
     */
    protected val links = CopyOnWriteArrayList<Link>()

    /**
     * The listener here receives this command's reply, timeout or unsupported message.
     */
    protected class Pending(val command: Command, val listener: DeviceListener?)

    protected inner class Link(val device: HmDevice, val address: String, val protocol: DeviceProtocol) {
        // The head is the command in flight, and the others wait in order behind it.
        internal val queue = LinkedList<Pending>()
        // Holds bytes that do not yet form a whole frame, carried over between onBytes calls.
        internal var received = ByteArray(0)
        internal val processor = CommandProcessor()
        // There is one runnable per link, so removeCallbacks cancels only this link's timeout.
        internal val timeout = Runnable { onTimeout(this) }
        // Set only by onConnectionChanged; writeHead writes nothing while it is false.
        var connected = false
    }

    /** Writes one frame; the subclass calls onWritten when the write is done. */
    protected abstract fun write(link: Link, data: ByteArray): Boolean

    protected abstract fun notifyWritten(device: HmDevice, command: Command, content: String, status: Int)

    protected abstract fun notifyReceived(device: HmDevice, received: Command?, sent: Command?, message: BaseMessage?)

    protected abstract fun notifyConnection(device: HmDevice, state: Int)

    /**
     * The same HmDevice instance is matched first, then a link whose address equals the device's
     * connect address ignoring case.
     */
    protected fun linkOf(device: HmDevice): Link? = links.firstOrNull { it.device === device }
        ?: links.firstOrNull { it.address.equals(device.connectAddress, true) }

    protected fun linkOf(address: String): Link? = links.firstOrNull { it.address.equals(address, true) }

    override fun sendCommand(device: HmDevice, command: Command): Boolean = send(device, command, null)

    /**
     * Returns true as soon as a known link exists; the outcome arrives later through the listener
     * and observers. If the queue holds one entry after the add, nothing was in flight, so the
     * command is written at once; otherwise it waits for next.
     */
    fun send(device: HmDevice, command: Command, listener: DeviceListener?): Boolean {
        val link = linkOf(device) ?: return false
        handler.post {
            link.queue.add(Pending(command, listener))
            if (link.queue.size == 1) writeHead(link)
        }
        return true
    }

    override fun cancelCommand(device: HmDevice, command: Command) {
        val link = linkOf(device) ?: return
        handler.post {
            // The head is read before removal to learn whether the command in flight is being
            // cancelled.
            val head = link.queue.peek()
            link.queue.removeAll { it.command === command }
            // When the in-flight command is cancelled, its timeout is dropped and the new head is
            // written at once.
            if (head != null && head.command === command) {
                handler.removeCallbacks(link.timeout)
                writeHead(link)
            }
        }
    }

    private fun writeHead(link: Link) {
        val head = link.queue.peek() ?: return
        // A BaseP4Command sends its payloadData when present; any other command sends data().
        val data = (head.command as? BaseP4Command)?.payloadData ?: head.command.data()
        // An unwritable head is dropped and the next one is tried. The recursion walks the whole
        // queue, so on a link that is down the queue ends up empty.
        if (!link.connected || data == null || !write(link, data)) {
            Logger.w(TAG, "not written: ${head.command}")
            link.queue.poll()
            writeHead(link)
        }
    }

    /** Called by the subclass, on the main thread, when the frame of the command in flight is written. */
    protected fun onWritten(link: Link, status: Int) {
        // A completion with an empty queue, for example after teardown, is ignored.
        val head = link.queue.peek() ?: return
        val data = (head.command as? BaseP4Command)?.payloadData ?: head.command.data()
        notifyWritten(link.device, head.command, HexUtil.encodeHexStr(data, true) ?: "", status)
        // For example, status 0 on a command that awaits a reply waits up to TIMEOUT_MS (3000 ms).
        // A non-zero status, or a command that needs no reply, ends the command now.
        if (status == 0 && awaitsReply(head.command)) {
            handler.postDelayed(link.timeout, TIMEOUT_MS)
        } else {
            next(link)
        }
    }

    private fun next(link: Link) {
        // The timeout is removed before the poll so it cannot fire for the next head.
        handler.removeCallbacks(link.timeout)
        link.queue.poll()
        writeHead(link)
    }

    private fun awaitsReply(command: Command): Boolean {
        // Among P4 commands only the two listed IDs wait for a reply, and one without payloadData
        // does not wait; every other P4 command ends once written.
        if (command is BaseP4Command) {
            val id = p4CommandId(command.payloadData ?: return false)
            return id == HeaderCommandID.GET_DEVICE_INFO_0001.commandID
                    || id == HeaderCommandID.GET_DEVICE_ANALYTICS_DATA_0201.commandID
        }
        // Every other command stays in flight until it reports isFinished.
        return !command.isFinished()
    }

    private fun onTimeout(link: Link) {
        val head = link.queue.peek() ?: return
        Logger.d(TAG, "timeout: ${head.command}")
        val message = BaseMessage()
        message.msgID = MessageID.TIMEOUT_STATUS
        // The listener gets the timeout message via deliverTo, and the observers get it with no
        // received command; then the queue advances.
        deviceConnect.deliverTo(head.listener, link.device, head.command, message)
        notifyReceived(link.device, null, head.command, message)
        next(link)
    }

    /** Called by the subclass, on the main thread, with bytes read from the device. */
    protected fun onBytes(link: Link, bytes: ByteArray) {
        // A frame split across reads, for example 5 bytes now and 3 later, stays in the buffer
        // until it is complete.
        link.received += bytes
        while (link.received.isNotEmpty()) {
            val length = frameLength(link.received)
            // An incomplete frame stays buffered for the next call.
            if (length < 0) return
            if (length == 0) {
                // Bytes that cannot start a frame are dropped one at a time until a frame start
                // lines up again.
                link.received = link.received.copyOfRange(1, link.received.size)
                continue
            }
            val frame = link.received.copyOfRange(0, length)
            // The buffer moves past the frame before onFrame runs, so a RuntimeException from
            // parsing is logged and skips only that frame.
            link.received = link.received.copyOfRange(length, link.received.size)
            try {
                onFrame(link, frame)
            } catch (e: RuntimeException) {
                Logger.e(TAG, "frame ${HexUtil.encodeHexStr(frame, true)}", e)
            }
        }
    }

    /** Length of the first frame in the buffer, -1 when it is not complete, 0 when it is no frame. */
    private fun frameLength(b: ByteArray): Int {
        if (b.size < 2) return -1
        // Frames that start with 0xAA carry their length after a 3- or 4-byte header. For example,
        // AA xx 05 with xx not in LONG_BYTES_COMMAND is 3 + 5 = 8 bytes, while a long-bytes AA xx
        // 01 02 is 4 + 0x0102 = 262 bytes, big-endian.
        val length = if (b[0] == IDENTIFIER && b[1] != P4_MARK) {
            if (PacketFormat.LONG_BYTES_COMMAND.contains(b[1])) {
                if (b.size < 4) return -1
                4 + ((b[2].toInt() and 0xFF) shl 8 or (b[3].toInt() and 0xFF))
            } else {
                if (b.size < 3) return -1
                3 + (b[2].toInt() and 0xFF)
            }
        } else if ((b[0].toInt() == 0 || b[0].toInt() == 1) && b[1] == P4_MARK) {
            if (b.size < 8) return -1
            8 + ((b[6].toInt() and 0xFF) or ((b[7].toInt() and 0xFF) shl 8))
        } else {
            // Any other start, including 0xAA followed by 0xDD, is not a frame.
            return 0
        }
        // A declared length larger than the buffered bytes means the frame is still incomplete.
        return if (b.size >= length) length else -1
    }

    private fun onFrame(link: Link, frame: ByteArray) {
        val head = link.queue.peek()
        if (frame[1] == P4_MARK) {
            val message = link.processor.processP4Command(link.device, frame)
            val id = p4CommandId(frame)
            // The frame is the last one when byte 5 plus one reaches byte 4. For example, bytes 4
            // and 5 of 3 and 2 give 3 >= 3.
            val last = (frame[5].toInt() and 0xFF) + 1 >= (frame[4].toInt() and 0xFF)
            val reply = id == HeaderCommandID.GET_DEVICE_INFO_0001.commandID
                    || id == HeaderCommandID.GET_DEVICE_ANALYTICS_DATA_0201.commandID
            // The head ends only when it is a waiting P4 command and this is the last frame of one
            // of the two reply IDs; every other P4 frame is delivered as a push.
            if (head != null && head.command is BaseP4Command && awaitsReply(head.command) && reply && last) {
                deliver(link, null, head, message)
                next(link)
            } else {
                deliver(link, null, null, message)
            }
            return
        }
        val received: Command = if (PacketFormat.LONG_BYTES_COMMAND.contains(frame[1])) {
            BaseCommandForLongBytes(frame)
        } else {
            object : BaseCommand(frame) {
                override fun isChangeCommand() = false
            }
        }
        val payload = received.payload
        // expected is null when the head is not a BaseCommand, so no frame can answer it.
        val expected = (head?.command as? BaseCommand)?.responseCommands
        // An UNSUPPORTED frame answers the head when payload byte 0 is the head's command byte. An
        // ACK does too, but only if responseCommands also lists ACK. Any other frame answers when
        // its command is listed, and a DEVICE_INFO frame also answers when its payload byte 1 is
        // listed.
        val answersHead = head != null && expected != null && when (received.command) {
            UNSUPPORTED -> payload != null && payload.isNotEmpty() && payload[0] == head.command.command
            ACK -> payload != null && payload.isNotEmpty() && payload[0] == head.command.command && expected.contains(ACK)
            else -> expected.contains(received.command) || (received.command == DEVICE_INFO
                    && payload != null && payload.size > 1 && expected.contains(payload[1]))
        }
        if (!answersHead) {
            // A frame that answers nothing is parsed by processCommand and delivered as a push.
            deliver(link, received, null, link.processor.processCommand(link.device, received, null))
            return
        }
        // UNSUPPORTED ends the head with a message whose content is the head's command byte.
        if (received.command == UNSUPPORTED) {
            val message = BaseMessage()
            message.msgID = MessageID.UNSUPPORTED
            message.msgContent = head!!.command.command
            deliver(link, received, head, message)
            next(link)
            return
        }
        // The head stays in flight until isFinished, so every frame of a multi-frame reply is
        // matched to it.
        val message = head!!.command.onReceive(link.device, received)
        deliver(link, received, head, message)
        if (head.command.isFinished()) next(link)
    }

    /** Listeners hear of messages that mean something; the observers see every frame. */
    private fun deliver(link: Link, received: Command?, sent: Pending?, message: BaseMessage?) {
        // A message not tied to a sent command is marked as push.
        if (message != null && sent == null) message.push = true
        // Listeners receive only messages that carry a msgID; the observers receive every frame.
        if (message?.msgID != null) deviceConnect.deliver(sent?.listener, link.device, sent?.command, message)
        notifyReceived(link.device, received, sent?.command, message)
    }

    /** Called by the subclass, on the main thread, when the link comes up or goes down. */
    protected fun onConnectionChanged(link: Link, state: Int) {
        val device = link.device
        // Both up and down end the connecting state.
        device.isConnecting = false
        device.isConnected = state == BluetoothProfile.STATE_CONNECTED
        link.connected = device.isConnected
        // Going down drops the timeout, the queue and the Link itself. Later callbacks for this
        // address then find nothing, and a reconnect needs a new Link from connect.
        if (!link.connected) {
            handler.removeCallbacks(link.timeout)
            link.queue.clear()
            links.remove(link)
        }
        notifyConnection(device, state)
        deviceConnect.onStatusChanged(device, state, link.protocol)
    }

    /**
     * Reads bytes 2 and 3 little-endian; for example, 01 02 gives 0x0201.
     */
    private fun p4CommandId(frame: ByteArray): Int =
        (frame[2].toInt() and 0xFF) or ((frame[3].toInt() and 0xFF) shl 8)

    companion object {
        private const val TAG = "QueuedController"
        /** How long a command waits for its reply before it ends with MessageID.TIMEOUT_STATUS. */
        const val TIMEOUT_MS = 3000L
        // 0xAA opens the short and long frame formats, and 0xDD in byte 1 marks the P4 format.
        private const val IDENTIFIER = 0xAA.toByte()
        private const val P4_MARK = 0xDD.toByte()
        private const val ACK = 0x00.toByte()
        private const val DEVICE_INFO = 0x12.toByte()
        private const val UNSUPPORTED = 0xEE.toByte()
    }
}
