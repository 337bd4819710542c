/*
 * Runs the add-nearby-speaker flow. attemptBleConnect records the picked device and connects it.
 * Listeners registered in onResume on the main device's connector and controller then react only
 * to that device. On connect the view model sends changeAuraCastMode. A successful
 * LINK_MODE_STATUS with a non-NORMAL role disconnects the device and posts
 * PAGE_LINKED_DEVICE_SUCCEED, while an unmarked disconnect posts PAGE_CONNECTED_DEVICE_FAILED.
 * getAddNearbyType separately maps the current status to an AddNearbyType.
 */
package com.quavorio.jbl.portable.ui.fragments

import com.quavorio.jbl.portable.model.AddNearbyType
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.connect.DeviceConnector
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StatusCode

class PBNearBySpeakersFragmentViewModel : PBBaseViewModel() {

    /**
     * The device picked in attemptBleConnect. Both listeners drop events for any other device, and
     * it is cleared once that device reports a non-NORMAL role.
     */
    private var actionDevice: HmDevice? = null
    /**
     * Set only when processMsg disconnects the device itself, so that disconnect is not taken as a
     * failed connection. It is cleared by attemptBleConnect and by a connect status.
     */
    private var disconnectingDevice: HmDevice? = null

    companion object {
        const val TAG = "PBNearBySpeakersFragmentViewModel"
        const val PAGE_LINKED_DEVICE_SUCCEED = "PAGE_LINKED_DEVICE_SUCCEED"
        const val PAGE_CONNECTED_DEVICE_FAILED = "PAGE_CONNECTED_DEVICE_FAILED"
    }

    override fun onResume() {
        super.onResume()
        mainDevice?.let { device ->
            DeviceMgr.getDeviceConnector(device)?.registerConnectionListener(connectionListener)
            DeviceMgr.getDeviceController(device)?.registerGlobalListener(deviceListener)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mainDevice?.let { device ->
            DeviceMgr.getDeviceConnector(device)?.unregisterConnectionListener(connectionListener)
            DeviceMgr.getDeviceController(device)?.unregisterGlobalListener(deviceListener)
        }
    }

    private val connectionListener = object : DeviceConnector.ConnectionListener {
        override fun onStatusChanged(device: HmDevice?, newStatus: Int, protocol: DeviceProtocol) {
            if (actionDevice == device) {
                when (newStatus) {
                    // connected
                    2 -> {
                        Logger.d(TAG, "Slave device connected")
                        // A fresh connection clears any old marker, so a later drop of this device
                        // counts as a failure.
                        disconnectingDevice = null
                        device?.let {
                            PortableControl.changeAuraCastMode(it, null, 1.toByte())
                        }
                    }

                    // disconnected
                    0 -> {
                        // Only a disconnect that processMsg did not start is reported to the page
                        // as a failed connection.
                        if (disconnectingDevice != device) {
                            Logger.d(TAG, "Failed to connect slave device")
                            smartPostValue(pageStatus, PAGE_CONNECTED_DEVICE_FAILED)
                        } else {
                            disconnectingDevice = null
                        }
                    }
                }
            }
        }

        override fun onDataReceived(message: BaseMessage) {
        }

    }
    private val deviceListener = object : DeviceListener {
        override fun onRead(device: HmDevice, statusCode: StatusCode, message: BaseMessage) {
            processMsg(device, statusCode, message)
        }

        override fun onChanged(device: HmDevice, statusCode: StatusCode, message: BaseMessage) {
            processMsg(device, statusCode, message)
        }
    }

    private fun processMsg(device: HmDevice, statusCode: StatusCode, message: BaseMessage) {
        // Failed reads, and messages from devices other than actionDevice, are ignored.
        if (device == actionDevice && statusCode == StatusCode.STATUS_SUCCESS) {
            when (message.msgID) {
                MessageID.LINK_MODE_STATUS -> {
                    // A non-NORMAL role is taken as success: the device is marked, disconnected
                    // and forgotten, and PAGE_LINKED_DEVICE_SUCCEED is posted. A NORMAL role
                    // leaves everything waiting.
                    if (device.role != DeviceRole.NORMAL) {
                        disconnectingDevice = device
                        DeviceMgr.getDeviceConnector(device)?.disconnect(device)
                        actionDevice = null
                        smartPostValue(pageStatus, PAGE_LINKED_DEVICE_SUCCEED)
                    }
                }
                else -> {}
            }
        }
    }

    fun attemptBleConnect(device: HmDevice) {
        this.actionDevice = device;
        this.disconnectingDevice = null
        // Connects when the device is offline, or when it is online but prefers
        // PROTOCOL_GATT_BR_EDR. An online device with any other preference is not reconnected, and
        // the flow waits for its messages.
        if (!device.isConnected || device.preferredProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
            //connect BLE
            val connector = DeviceMgr.getDeviceConnector(device)
            connector?.connect(device)
        }
    }

    /**
     * Example: in stereo_only_left with a model whose devicePid differs from mainDevice's, the
     * result is stereo_only_one_to_party_two; with the same devicePid it stays none. Stereo pairs
     * give stereo_two_to_party_more, party_one_speaker gives party_one_to_party_two, and every
     * other status returns none.
     */
    fun getAddNearbyType(model: HmDevice): AddNearbyType {
        var addNearbyType = AddNearbyType.none
        val isSingleMainSpeaker = mainDevice.devicePid == model.devicePid
        val currentPartyBoostStatus = getCurrentPartyBoostStatus()

        when (currentPartyBoostStatus) {
            SpeakerPartyBoostStatus.stereo_only_left,
            SpeakerPartyBoostStatus.stereo_only_right -> {
                if (!isSingleMainSpeaker) {
                    addNearbyType = AddNearbyType.stereo_only_one_to_party_two
                }
            }

            SpeakerPartyBoostStatus.stereo_right_left,
            SpeakerPartyBoostStatus.stereo_left_right -> {
                addNearbyType = AddNearbyType.stereo_two_to_party_more
            }

            SpeakerPartyBoostStatus.party_one_speaker -> {
                addNearbyType = AddNearbyType.party_one_to_party_two
            }

            else -> {}
        }
        return addNearbyType
    }
}
