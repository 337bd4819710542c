/*
 * Sends SQ on and off commands to mainDevice through PortableControl and keeps SQ on by resending
 * the on command after each status reply. The connector and controller listeners are registered in
 * onResume and removed in onPause, so replies are handled only between those calls. Each
 * RET_SQ_STATUS reply cancels the pending resend, then schedules a new one or forces status 0, and
 * finally posts PAGE_SQ_FEATURE to pageStatus so the fragment redraws. stopSQ, set by
 * setSqCommand, ends the resend loop.
 */
package com.quavorio.jbl.portable.ui.activities

import androidx.fragment.app.FragmentActivity
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.connect.DeviceConnector
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SqSwitchViewModel : BaseViewModel() {
    /**
     * True after a zero command; while true, replies schedule no further resends.
     */
    private var stopSQ = false
    /**
     * The single pending resend, cancelled on every status reply.
     */
    private var job: Job? = null
    /**
     * Tag the fragment's onChanged compares against.
     */
    val PAGE_SQ_FEATURE: String = "PAGE_SQ_FEATURE"

    override fun init(fragmentActivity: FragmentActivity, device: HmDevice?) {
        super.init(fragmentActivity, device)
    }

    fun setSqCommand(status: Byte) {
        // Any zero command marks SQ stopped, and any nonzero value, such as the 1 the fragment
        // sends, allows resending again; the status is stored on the device before the command
        // goes out.
        stopSQ = status.toInt() == 0
        mainDevice.sqStatus = status
        PortableControl.setAuraCastSQ(mainDevice, null, status)
    }

    override fun onResume() {
        super.onResume()
        val deviceConnector = DeviceMgr.getDeviceConnector(mainDevice)
        deviceConnector?.registerConnectionListener(connectionListener)
        val deviceController = DeviceMgr.getDeviceController(mainDevice)
        deviceController?.registerGlobalListener(deviceListener)
    }

    override fun onPause() {
        super.onPause()
        val deviceConnector = DeviceMgr.getDeviceConnector(mainDevice)
        deviceConnector?.unregisterConnectionListener(connectionListener)
        val deviceController = DeviceMgr.getDeviceController(mainDevice)
        deviceController?.unregisterGlobalListener(deviceListener)
    }

    private val connectionListener: DeviceConnector.ConnectionListener = object : DeviceConnector.ConnectionListener {
        override fun onStatusChanged(device: HmDevice?, status: Int, protocol: DeviceProtocol) {
        }

        override fun onDataReceived(deviceMessage: BaseMessage) {
        }
    }

    private val deviceListener: DeviceListener = object : DeviceListener {
        // Change notifications and read replies both go through processMsg.
        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, msg)
        }

        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, msg)
        }
    }

    private fun processMsg(device: HmDevice, msg: BaseMessage) {
        if (msg.msgID == MessageID.RET_SQ_STATUS) {
            // Cancelling first keeps at most one resend pending, however many replies arrive.
            job?.cancel()
            // Re-sends the enable command after a delay while SQ stays on
            if (device.sqStatus == 1.toByte() && !stopSQ) {
                // Example: a status 1 reply at 0 ms schedules setSqCommand(1) near 2000 ms, whose
                // reply schedules the next, so the command repeats about every two seconds until
                // stopSQ is set; the check after the delay skips the resend if the status changed
                // during the wait.
                job = CoroutineScope(Dispatchers.Main).launch {
                    delay(2000)
                    if (device.sqStatus == 1.toByte()) {
                        setSqCommand(device.sqStatus)
                    }
                }
            } else {
                // Off, stopped, or any other status is stored on the device as 0.
                device.sqStatus = 0
            }
            // Posted for every SQ status reply, whichever branch ran.
            smartPostValue(pageStatus, PAGE_SQ_FEATURE)
        }
    }

    companion object {
        const val TAG = "SqSwitchViewModel"
    }
}
