/*
 * Carries the QueuedController pipeline over an RFCOMM socket. connect adds the Link at once and
 * opens the socket on a background executor, because socket connect blocks. The result is posted
 * to the main thread, which stores the socket, marks the link connected and then starts a reader
 * thread. The reader posts each chunk to onBytes and, when the stream ends or fails, posts close.
 * disconnect posts the same close, and close reports disconnected only while the link is still
 * listed, so a teardown is reported once. Writes go straight to the output stream on the main
 * thread, and their completion is posted to onWritten.
 */
package com.quavorio.sdk.impl.connect

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.concurrent.BackgroundWorker
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import java.io.IOException
import java.util.UUID

/**
 * SPP (RFCOMM socket) link for the TWS products: frames are written to the socket's output stream
 * and read from its input stream by one reader thread per device.
 */
@SuppressLint("MissingPermission")
class SppController(deviceConnect: DeviceConnectImpl) : QueuedController(deviceConnect) {

    private val observers = SnapshotArrayList<SppObserver>()
    /**
     * Keyed by link address and only touched on the main thread.
     */
    private val sockets = HashMap<String, BluetoothSocket>()

    override fun registerSppObserver(observer: SppObserver) {
        if (!observers.contains(observer)) observers.add(observer)
    }

    override fun unregisterSppObserver(observer: SppObserver) {
        observers.remove(observer)
    }

    override fun connect(device: HmDevice) {
        val address = device.connectAddress
        val link = Link(device, address ?: "", device.preferredProtocol)
        // The Link is listed before the socket opens, so linkOf and disconnect find it while
        // connecting.
        links.add(link)
        BackgroundWorker.getExecutor().execute {
            val socket = try {
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    .createRfcommSocketToServiceRecord(SPP_UUID).also {
                        // A failed connect closes the socket before the exception reaches the
                        // outer catch, where it becomes null.
                        try { it.connect() } catch (e: Exception) { it.close(); throw e }
                    }
            } catch (e: Exception) {
                Logger.e(TAG, "connect $address", e)
                null
            }
            handler.post {
                if (socket == null) {
                    // Any exception during lookup, socket creation or connect ends as a
                    // disconnected report, which also removes the link.
                    onConnectionChanged(link, BluetoothProfile.STATE_DISCONNECTED)
                } else {
                    sockets[link.address] = socket
                    onConnectionChanged(link, BluetoothProfile.STATE_CONNECTED)
                    // The reader starts only after the socket is stored and the link is marked
                    // connected.
                    Thread({ read(link, socket) }, "spp-$address").start()
                }
            }
        }
    }

    private fun read(link: Link, socket: BluetoothSocket) {
        // One buffer is reused for every read; copyOf(n) gives each posted chunk its own bytes.
        val buffer = ByteArray(1024)
        try {
            val input = socket.inputStream
            while (true) {
                val n = input.read(buffer)
                // A negative count means end of stream.
                if (n < 0) break
                val bytes = buffer.copyOf(n)
                handler.post { onBytes(link, bytes) }
            }
        } catch (e: IOException) {
            Logger.d(TAG, "read ended: ${e.message}")
        }
        // Whether the stream ended or failed, the link is closed on the main thread.
        handler.post { close(link) }
    }

    override fun disconnect(device: HmDevice) {
        linkOf(device)?.let { link -> handler.post { close(link) } }
    }

    private fun close(link: Link) {
        val socket = sockets.remove(link.address)
        try {
            socket?.outputStream?.close()
            socket?.close()
        } catch (e: IOException) {
            Logger.d(TAG, "close: ${e.message}")
        }
        // The check makes a second close, for example from the reader after disconnect, report
        // nothing.
        if (links.contains(link)) onConnectionChanged(link, BluetoothProfile.STATE_DISCONNECTED)
    }

    override fun write(link: Link, data: ByteArray): Boolean {
        val socket = sockets[link.address] ?: return false
        // The write blocks on the main thread; 0 marks success and 1 marks an IOException.
        val status = try {
            socket.outputStream.write(data)
            socket.outputStream.flush()
            0
        } catch (e: IOException) {
            Logger.e(TAG, "write", e)
            1
        }
        // Posted so that onWritten runs after writeHead returns, not inside it. true is returned
        // even after a failed write, and the non-zero status then ends the command.
        handler.post { onWritten(link, status) }
        return true
    }

    override fun notifyWritten(device: HmDevice, command: Command, content: String, status: Int) {
        for (observer in observers.snapshot) observer.onSent(device, content, status)
    }

    override fun notifyReceived(device: HmDevice, received: Command?, sent: Command?, message: BaseMessage?) {
        for (observer in observers.snapshot) observer.onReceived(device, received, sent, message)
    }

    override fun notifyConnection(device: HmDevice, state: Int) {
        for (observer in observers.snapshot) observer.onConnectChanged(device, state, null)
    }

    companion object {
        private const val TAG = "SppController"
        /** The Serial Port Profile service record. */
        @JvmField val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
    }
}
