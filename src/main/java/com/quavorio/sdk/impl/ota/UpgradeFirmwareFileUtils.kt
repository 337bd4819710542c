/*
 * Runs a firmware upgrade for one connected device, either by handing the whole file to
 * PortableControl (protocol 4 devices) or by streaming it in numbered packets driven by the
 * device's own notifications. A call to reqDfuStart loads the file and sends a start command
 * carrying CRC and length. Replies from the GATT and SPP observers reach processReceivedContent,
 * which routes packet requests to sendNextPacket, and each packet is cut and sent on a background
 * executor. The dfuStatus, packageIndex, breakPointOffset and the requestingDfuVer flag are shared
 * between those paths. The expected order is setTransferListener, reqDfuStart, then triggerUpgrade
 * once completion is reported; reqDfuStop only takes effect on the next device notification.
 */
package com.quavorio.sdk.impl.ota

import android.bluetooth.BluetoothProfile
import android.content.Context
import android.text.TextUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.command.DisconnectDeviceCommand
import com.quavorio.sdk.command.NotifyDfuCancelCommand
import com.quavorio.sdk.command.ReqDfuStartCommand
import com.quavorio.sdk.command.ReqDfuVerCommand
import com.quavorio.sdk.command.ReqTriggerUpgradeCommand
import com.quavorio.sdk.command.SetDfuDataCommand
import com.quavorio.sdk.command.SetDfuDataCommandBrEdr
import com.quavorio.sdk.command.connect.plus.ReqDfuStartConnectPlusCommand
import com.quavorio.sdk.command.tws.NotifyDfuCancelTwsCommand
import com.quavorio.sdk.command.tws.ReqDfuStartTwsCommand
import com.quavorio.sdk.concurrent.BackgroundWorker
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.impl.connect.DeviceConnectImpl
import com.quavorio.sdk.impl.connect.GattObserver
import com.quavorio.sdk.impl.connect.SppObserver
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.OTAInfo
import com.quavorio.sdk.message.OTAInfoMessage
import com.quavorio.sdk.ota.OTADfuInfo
import com.quavorio.sdk.ota.OTATask
import com.quavorio.sdk.ota.RemoteOTAConfig
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.DfuCRC
import com.quavorio.sdk.utils.FileUtil
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.OTAStatus
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the state of a single transfer for mainDevice; constructing it registers its observers, so
 * responses start flowing here immediately.
 */
class UpgradeFirmwareFileUtils(
    private val context: Context?,
    private val deviceConnect: DeviceConnectImpl
) {

    companion object {
        private const val TAG = "UpgradeFirmwareFileUtils"
        private const val MAX_PROGRESS_VALUE = 100
        /**
         * Key under which the listener is attached to outgoing commands; processReceivedContent
         * reads it back from the sent command to reach an OTATask.StatusListener.
         */
        private const val KEY_LISTENER = "DeviceStatusControlImplKEY_LISTENER"
    }

    /**
     * Transfer callbacks; onApplyNewFirmware receives 0 for TWS devices from triggerUpgrade, or
     * the first payload byte of a STATUS_TRANSFER_COMPLETED reply.
     */
    interface TransferListener {
        fun onTransferStart(device: HmDevice)
        fun onTransferCompleted(device: HmDevice)
        fun onTransferError(device: HmDevice)
        fun onTransferCanceled(device: HmDevice)
        fun onApplyNewFirmware(device: HmDevice, code: Byte)
    }

    private var listener: TransferListener? = null

    /**
     * Lifecycle: reqDfuStart sets STARTING, doReqDfuStart sets STARTED, reqDfuStop sets STOPPING,
     * errors and cancels set STOPPED, and a finished transfer returns to NONE.
     */
    private enum class Status {
        NONE,
        STARTING,
        STARTED,
        STOPPING,
        STOPPED
    }

    private var dfuStatus = Status.NONE

    /**
     * Protocol 4 only: once true, late OTA_SEND_NEXT_PACKET messages are ignored; it is cleared
     * when a protocol 4 transfer starts.
     */
    private var isOTACompleted = false
    /**
     * Percentage in the range 0 to 100, updated from byte counts or device-reported offsets.
     */
    var progress: Float = 0f
        private set
    private val myGattObserver = MyGattObserver()
    private val mySppObserver = MySppObserver()
    /**
     * Raw file stream kept only for protocol 4 devices; doReqDfuStart reads it fully and closes
     * it.
     */
    private var otaFileData: FileInputStream? = null
    /**
     * In-memory copy of the firmware from the breakpoint onward; its mark stays at 0, so reset()
     * always returns to the first byte.
     */
    private var dfuFileStream: ByteArrayInputStream? = null
    private var dfuFileLen = 0
    /**
     * Number of bytes held in dfuFileStream, that is, file size minus the breakpoint offset.
     */
    private var inputLen = 0
    /**
     * Recomputed before every packet from the device MTU and chip family.
     */
    private var packetSize = 104
    /**
     * Counts DFU data writes confirmed by the BR/EDR write callback; with runningSendingCount at
     * 1, the first confirmation already meets the limit, so the callback resets it and returns.
     */
    private var runningSendingIndex = 0
    private val runningSendingCount = 1
    /**
     * Value of packageIndex after the last new remote index, restored when the device asks for the
     * same packet again.
     */
    private var previousSuccessPackageIndex = 0

    /**
     * Number of consecutive repeat requests for one packet that are tolerated before the transfer
     * is cancelled.
     */
    private val MAX_RETRY_WRITE_COUNT = 50
    private var packageIndex = 0
    private var failureNumber = 0
    /**
     * Set while a start is pending or running, so repeated reqDfuStart calls do nothing; cleared
     * on stop, error, completion, cancel and trigger.
     */
    private val requestingDfuVer = AtomicBoolean(false)
    private var mainDevice: HmDevice? = null
    private var otaConfig: RemoteOTAConfig? = null

    //for vimicro chip
    private var previousRemoteIndex = -1

    /**
     * Byte offset the device reports it already holds; it is added to the lengths so totals refer
     * to the whole file.
     */
    var breakPointOffset: Long = 0
        private set

    /**
     * Bytes counted as delivered, including the breakpoint offset.
     */
    var transferredLen: Long = 0
        private set
    var totalLen: Long = 0
        private set

    /**
     * Either connection may be absent; then no callbacks arrive over that transport.
     */
    init {
        deviceConnect.getConnect(DeviceProtocol.PROTOCOL_BLE)?.registerGattObserver(myGattObserver)
        deviceConnect.getConnect(DeviceProtocol.PROTOCOL_SPP)?.registerSppObserver(mySppObserver)
    }

    fun setTransferListener(listener: TransferListener?) {
        this.listener = listener
    }

    /**
     * Only the first call proceeds until the flag is cleared. TWS, CSR and QCC products start
     * immediately, while the isVimicroOrActionsProduct family first asks for its version and
     * starts when that reply arrives; for other devices the flag stays set and nothing is sent.
     */
    fun reqDfuStart(device: HmDevice, otaConfig: RemoteOTAConfig?) {
        if (!requestingDfuVer.getAndSet(true)) {
            dfuStatus = Status.STARTING
            this.otaConfig = otaConfig
            this.mainDevice = device
            if (DeviceUtils.isCsrProduct(this.mainDevice) || DeviceUtils.isQccProduct(this.mainDevice) || DeviceUtils.isTwsProduct(
                    this.mainDevice
                )
            ) {
                doReqDfuStart(device)
            } else if (DeviceUtils.isVimicroOrActionsProduct(this.mainDevice)) {
                requestDFUInfo(device)
            }
        }
    }

    /**
     * Loads the file from offset 0 and sends the start request; the device replies with a
     * breakpoint notification that sendNextPacket handles.
     */
    private fun doReqDfuStart(device: HmDevice) {
        packageIndex = 0
        previousRemoteIndex = -1
        breakPointOffset = 0
        dfuStatus = Status.STARTED
        otaFileData = null
        resetDFUFileStream(0)
        // Both streams null means resetDFUFileStream hit an exception, because on success one of
        // them is always set.
        if (dfuFileStream == null && otaFileData == null) {
            Logger.d("OTA", "ota test onTransferError firmware file not readable")
            dfuStatus = Status.STOPPED
            requestingDfuVer.set(false)
            listener?.onTransferError(device)
            return
        }
        dfuFileLen = inputLen
        var command: Command?
        if (DeviceUtils.isSupportFeatureProtocol4(device.devicePid)) {
            Logger.d("PROTOCOL_4", "ota device name ${device.deviceName}")
            isOTACompleted = false
            // use closes the stream after reading, and the whole file goes to PortableControl in
            // one call; progress then arrives as offsets through OTA_SEND_NEXT_PACKET.
            PortableControl.startOTA(device, null, otaFileData?.use { it.readBytes() })
            listener?.onTransferStart(device)
            return
        } else {
            // The CRC is computed over the in-memory copy; sendNextPacket rewinds that stream
            // before each packet read.
            val fileCrc = DfuCRC.fileCrc(dfuFileStream, device)
            // Default start command, replaced by the CSR/QCC or TWS variant below.
            command = ReqDfuStartCommand(
                fileCrc.toInt(),
                dfuFileLen,
                DeviceUtils.getConfigVersion(mainDevice),
                device
            )
            if (DeviceUtils.isQccProduct(mainDevice) || DeviceUtils.isCsrProduct(
                    mainDevice
                )
            ) {
                command = ReqDfuStartConnectPlusCommand(
                    fileCrc.toInt(),
                    dfuFileLen,
                    device
                )
            } else if (DeviceUtils.isTwsProduct(mainDevice)) {
                command = ReqDfuStartTwsCommand(fileCrc.toInt(), dfuFileLen, device)
            }
            if (command.payload == null) {
                Logger.d("OTA", "ota test onTransferError command.payload == null")
                listener?.onTransferError(device)
                return
            }
            // The command goes over the device's preferred protocol; if that connection is
            // missing, nothing is sent.
            val targetDeviceConnect = deviceConnect.getConnect(device.preferredProtocol)
            targetDeviceConnect?.sendCommand(device, command)
        }
        listener?.onTransferStart(device)
    }

    /**
     * Protocol 4 devices answer through PortableControl with OTA_INFO_RECEIVED; others answer
     * ReqDfuVerCommand with an OTAInfoMessage of status STATUS_DFU_START_CMD, and both replies
     * lead to doReqDfuStart.
     */
    fun requestDFUInfo(device: HmDevice) {
        if (DeviceUtils.isSupportFeatureProtocol4(device.devicePid)) {
            Logger.d("PROTOCOL_4", "requesting ota info")
            otaFileData = null
            PortableControl.getOTAInfo(device, null)
        } else {
            val command: Command = ReqDfuVerCommand()
            val targetDeviceConnect = deviceConnect.getConnect(device.preferredProtocol)
            if (targetDeviceConnect != null) {
                command.setExtraInfo(KEY_LISTENER, listener)
                targetDeviceConnect.sendCommand(device, command)
            }
        }
    }

    /**
     * Reads a device notification whose byte 0 is a status code, optionally followed by one packet
     * index byte (2 bytes in all) or a 4-byte breakpoint offset (6 bytes in all).
     */
    private fun sendNextPacket(device: HmDevice, command: Command) {
        // After reqDfuStop, any notification is answered with a cancel instead of data.
        if (dfuStatus == Status.STOPPING) {
            doNotifyCancel(device)
        } else if (dfuStatus == Status.STARTED && null != dfuFileStream) {
            dfuFileStream?.reset()

            val data = command.payload
            if (data != null && data.isNotEmpty()) {
                val errCode = data[0].toInt()
                var remoteIndex = -1
                if (data.size == 2) {
                    // toInt sign-extends the byte, so a 0xFF index arrives here as -1.
                    remoteIndex = data[1].toInt()
                } else if (data.size == 6) { //received breakpoint data
                    val offsetBytes = ByteArray(4)
                    System.arraycopy(data, 1, offsetBytes, 0, 4)
                    // The four bytes are turned into hex text and parsed in base 16, so 00 00 10
                    // 00 gives 4096.
                    breakPointOffset = HexUtil.encodeHexStr(offsetBytes, true)!!.toLong(16)
                }
                if (errCode == 1) { // DeviceUtils.DFU_RECEVIED_START
                    if (data.size == 6) {
                        if (breakPointOffset > 0) {
                            // An offset beyond the file length is treated as 0, so the whole file
                            // is sent again.
                            if (breakPointOffset > dfuFileLen) {
                                breakPointOffset = 0
                            }
                            // Reloads from the offset so packet 0 begins there; a 10000-byte file
                            // with offset 4096 leaves inputLen at 5904.
                            resetDFUFileStream(breakPointOffset)
                        }
                    }
                    Logger.d(TAG, "breakPointOffset: $breakPointOffset")
                    if (breakPointOffset > 0) {
                        // Records on the device whether this transfer resumes a partial one.
                        mainDevice?.setExtraInfo("KEY_IS_RESUME_OTA", true)
                    } else {
                        mainDevice?.setExtraInfo("KEY_IS_RESUME_OTA", false)
                    }
                    // A start reply clears all packet counters before packet 0 is sent.
                    runningSendingIndex = 0
                    failureNumber = 0
                    previousRemoteIndex = -1
                    packageIndex = 0
                    listener?.onTransferStart(device)
                    doSendNextPacket(device, 0)
                } else if (errCode == 2) { // DeviceUtils.DFU_RECEVIED_FILEDATA
                    if (DeviceUtils.isVimicroOrActionsProduct(device)) {
                        // A file-data notification with index 0xFF or with no index is dropped
                        // unless previousRemoteIndex is -2.
                        if (remoteIndex == 0xFF || remoteIndex == -1) {
                            if (previousRemoteIndex != -2) {
                                Logger.d(
                                    TAG,
                                    "received incorrect aa450202ff, ignored this event"
                                )
                                return
                            }
                        }
                        //先判断请求的序号是否和上一次相同自然无需计算成功发送的数量，直接发送这一包数据即可
                        if (remoteIndex != previousRemoteIndex) {
                            // For example, previous index 3 then 4 advances packageIndex by one; a
                            // second 4 restores previousSuccessPackageIndex and raises
                            // failureNumber to 1.
                            failureNumber = 0
                            packageIndex++
                            previousSuccessPackageIndex = packageIndex
                            previousRemoteIndex = remoteIndex
                        } else {
                            packageIndex = previousSuccessPackageIndex
                            failureNumber++
                        }
                    } else {
                        // Other chip families send no index, so each file-data notification
                        // advances by exactly one packet.
                        packageIndex++
                    }

                    if (failureNumber < MAX_RETRY_WRITE_COUNT) {
                        doSendNextPacket(device, packageIndex)
                    } else {
                        // After 50 consecutive repeats, the transfer is stopped, the device is
                        // told to cancel, and an error is reported.
                        failureNumber = 0
                        reqDfuStop()
                        doNotifyCancel(device)
                        listener?.onTransferError(device)
                    }
                } else if (errCode == 3) { // DeviceUtils.DFU_RECEVIED_FINISH
                    // Finish code: the transfer is complete, and the next step is triggerUpgrade.
                    dfuStatus = Status.NONE
                    runningSendingIndex = 0
                    failureNumber = 0
                    listener?.onTransferCompleted(device)
                } else if (errCode == 0) { // DeviceUtils.DFU_ERROR
                    reqDfuStop()
                    runningSendingIndex = 0
                    Logger.d("OTA", "ota test onTransferError DeviceUtils.DFU_ERROR")
                    listener?.onTransferError(device)
                }
            }
        }
    }

    //use a separate thread to send data
    private fun doSendNextPacket(device: HmDevice, packageIndex: Int) {
        // Packets are read and sent on the executor thread, so this returns before the data is
        // written.
        BackgroundWorker.getExecutor().execute {
            computePacketAndSendDFUData(device, packageIndex)
        }
    }

    /**
     * With MTU 247 on a chip outside both special families, packetSize is 241; with inputLen 1000,
     * packet 4 covers bytes 964 to 999 (36 bytes), and packet 5 sends nothing.
     */
    private fun computePacketAndSendDFUData(device: HmDevice, packageIndex: Int) {
        // packet size is the MTU minus the protocol overhead of each chip family
        packetSize = if (DeviceUtils.isVimicroOrActionsProduct(device)) {
            if (device.preferredProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
                device.mtu - 8
            } else {
                device.mtu - 7
            }
        } else if (DeviceUtils.isTwsProduct(device)) {
            // TWS devices use a fixed 120-byte packet whatever their MTU.
            240 / 2
        } else {
            device.mtu - 6
        }
        val inputRemainLen = (packageIndex + 1) * packetSize
        val currentPackageSize =
            if (inputRemainLen > inputLen) ((inputLen) - (packageIndex * packetSize)).toLong() else packetSize.toLong()

        if (packageIndex * packetSize < inputLen) {
            val byteDFUArray = ByteArray(currentPackageSize.toInt())
            // Seeks from the start for every packet, then rewinds, so each call depends only on
            // its index.
            dfuFileStream?.skip((packageIndex.toLong()) * packetSize)
            dfuFileStream?.read(byteDFUArray, 0, currentPackageSize.toInt())
            dfuFileStream?.reset()
            if (DeviceUtils.isVimicroOrActionsProduct(device)) {
                Logger.d(TAG,"Clip 5 OTA delay --> ${device.firmwareVer}")
                if (DeviceUtils.isClip5Pid(device.devicePid)&& device.firmwareVer == "0.3.4.0"){
                    //Clip 5 on this firmware version gets a short delay before each packet
                    CoroutineScope(Dispatchers.IO).launch{
                        delay(20)
                        Logger.d(TAG,"Clip 5 OTA delayed by 20 milli seconds.")
                        setDfuDataForVimicroChip(device, byteDFUArray)
                    }
                }else{
                    setDfuDataForVimicroChip(device, byteDFUArray)
                }
            } else {
                setDfuData(device, byteDFUArray)
            }
            // Byte counts include breakPointOffset; with offset 4096 and inputLen 5904, the last
            // packet makes transferredLen equal totalLen at 10000.
            val sentLen = (packageIndex * packetSize) + currentPackageSize
            totalLen = inputLen.toLong() + breakPointOffset
            transferredLen = sentLen + breakPointOffset

            // QCC products are reported complete as soon as the last packet is queued; other
            // families wait for finish code 3.
            if (totalLen == transferredLen && DeviceUtils.isQccProduct(device)) {
                runningSendingIndex = 0
                failureNumber = 0
                listener?.onTransferCompleted(device)
            }
            // The division is on Long, so the result is a whole percent, for example 100 * 5000 /
            // 10000 = 50.
            val progress =
                (MAX_PROGRESS_VALUE * transferredLen / totalLen).toFloat()
            // Only increases of more than 0.01 are stored, so a lower value never replaces the
            // current one.
            if (progress - this.progress > 0.01) {
                this.progress = progress
            }
        }
    }

    /**
     * Selects which name is used for the local firmware file when no local path is configured.
     */
    fun isDynamicOTAUrl(): Boolean {
        val productName = DeviceUtils.getProductItem(mainDevice?.devicePid)
        return productName.dynamicOTAUrl?.isNotEmpty() ?: false
    }

    /**
     * Loads the firmware from the given offset: protocol 4 keeps the open stream, and other
     * devices get an in-memory copy of the remaining bytes.
     */
    private fun resetDFUFileStream(offset: Long) {
        var fileInputStream: FileInputStream? = null
        try {
            dfuFileStream?.close()
            dfuFileStream = null
            var localPath = otaConfig?.localPath
            if (TextUtils.isEmpty(localPath)) {
                Logger.e("OTA", "null check otaConfig : $otaConfig")
                // Fallback path under the app files directory, named from the download URL or from
                // the firmware bin field.
                localPath = if (!isDynamicOTAUrl()) {
                    "${context?.filesDir}/ota_firmware/${
                        FileUtil.getFileNameByUrl(
                            otaConfig?.downloadUrl
                        )
                    }"
                } else {
                    "${context?.filesDir}/ota_firmware/${otaConfig?.firmware?.bin}"
                }
            }
            Logger.e("OTA", "null check otaConfig : localPath = $localPath")
            fileInputStream = FileInputStream(localPath)
            // available() on the fresh file stream is used as the file size.
            val dfuFileSize = fileInputStream.available()
            totalLen = dfuFileSize.toLong()
            // Protocol 4 keeps the file stream in otaFileData; doReqDfuStart reads it for
            // PortableControl and closes it. inputLen and dfuFileStream are not set on this path.
            if (DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid)) {
                otaFileData = fileInputStream
            } else {
                // The local value shadows the field and is copied to it only after the read
                // succeeds.
                val inputLen = (dfuFileSize - offset).toInt()
                val byteDFUArray = ByteArray(inputLen)
                fileInputStream.skip(offset)
                fileInputStream.read(byteDFUArray)
                dfuFileStream = ByteArrayInputStream(byteDFUArray)
                fileInputStream.close()
                this.inputLen = inputLen
            }
            // Progress starts at the resumed fraction, for example offset 4096 of 10000 bytes
            // gives 40.96.
            progress = (MAX_PROGRESS_VALUE * offset.toInt()).toFloat() / dfuFileSize
        } catch (e: Exception) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close()
                } catch (ex: IOException) {
                }
            }
            Logger.e("OTA", "", e)
        }
    }

    /**
     * Protocol 4 progress: offset is the byte count the device reports, so 2500 of 10000 bytes
     * gives 25.
     */
    private fun updateOTAStatus(device: HmDevice, offset: Long) {
        if (otaFileData == null) {
            Logger.d("PROTOCOL_4", "ota file data null hence returning...")
            return
        }
        transferredLen = offset
        breakPointOffset = transferredLen
        progress = ((offset.toDouble() / totalLen) * MAX_PROGRESS_VALUE).toFloat()
        Logger.d(
            "PROTOCOL_4",
            "progress value: $offset / $totalLen = ${(offset.toDouble() / totalLen).toFloat()} * 100 = $progress : ${offset.toDouble() / totalLen * 100}"
        )
        // Flags the transfer as resumed whenever the device already holds some bytes.
        if (offset > 0) {
            device.setExtraInfo("KEY_IS_RESUME_OTA", true)
        } else {
            device.setExtraInfo("KEY_IS_RESUME_OTA", false)
        }
    }

    /**
     * TWS devices need their own cancel command; all others use the common one.
     */
    private fun doNotifyCancel(device: HmDevice) {
        var command: Command = NotifyDfuCancelCommand()
        if (DeviceUtils.isTwsProduct(device)) {
            command = NotifyDfuCancelTwsCommand()
        }
        val targetDeviceConnect = deviceConnect.getConnect(device.preferredProtocol)
        targetDeviceConnect?.sendCommand(device, command)
    }

    private fun setDfuData(device: HmDevice, dfuData: ByteArray) {
        val command: Command =
            SetDfuDataCommand()
        command.payload = dfuData
        val targetDeviceConnect = deviceConnect.getConnect(device.preferredProtocol)
        if (targetDeviceConnect != null) {
            command.setExtraInfo(KEY_LISTENER, listener)
            targetDeviceConnect.sendCommand(device, command)
        }
    }

    /**
     * Byte 0 carries the field packageIndex truncated to 8 bits, so packet 300 is tagged 44,
     * followed by the file data.
     */
    private fun setDfuDataForVimicroChip(device: HmDevice, dfuData: ByteArray) {
        val command: Command
        command = if (device.preferredProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
            SetDfuDataCommandBrEdr()
        } else {
            SetDfuDataCommand()
        }
        val data = ByteArray(dfuData.size + 1)
        data[0] = packageIndex.toByte()
        System.arraycopy(dfuData, 0, data, 1, dfuData.size)
        command.payload = data
        val targetDeviceConnect = deviceConnect.getConnect(device.preferredProtocol)
        if (targetDeviceConnect != null) {
            command.setExtraInfo(KEY_LISTENER, listener)
            targetDeviceConnect.sendCommand(device, command)
        }
    }

    /**
     * Called after a completed transfer: TWS devices report success directly, CSR and QCC devices
     * receive a disconnect command, and others get a trigger command whose
     * STATUS_TRANSFER_COMPLETED reply calls onApplyNewFirmware.
     */
    fun triggerUpgrade(device: HmDevice) {
        if (DeviceUtils.isTwsProduct(device)) {
            requestingDfuVer.set(false)
            listener?.onApplyNewFirmware(device, 0.toByte())
        } else if (DeviceUtils.isCsrProduct(device) || DeviceUtils.isQccProduct(device)) {
            requestingDfuVer.set(false)
            val command: Command = DisconnectDeviceCommand()
            val targetDeviceConnect = deviceConnect.getConnect(device.preferredProtocol)
            if (targetDeviceConnect != null) {
                command.setExtraInfo(KEY_LISTENER, listener)
                targetDeviceConnect.sendCommand(device, command)
            }
        } else {
            val command: Command = ReqTriggerUpgradeCommand()
            val targetDeviceConnect = deviceConnect.getConnect(device.preferredProtocol)
            if (targetDeviceConnect != null) {
                command.setExtraInfo(KEY_LISTENER, listener)
                targetDeviceConnect.sendCommand(device, command)
            }
        }
    }

    /**
     * Sends nothing itself; the cancel command goes out when the next device notification reaches
     * sendNextPacket.
     */
    fun reqDfuStop() {
        requestingDfuVer.set(false)
        dfuStatus = Status.STOPPING
    }

    /**
     * Common entry for GATT and SPP traffic; protocol 4 devices are routed by message ID and all
     * others by the received and sent commands.
     */
    private fun processReceivedContent(
        device: HmDevice,
        receivedCommand: Command?,
        sentCommand: Command?,
        message: BaseMessage?
    ) {
        // Stores the raw reply on the device as hex text before any routing.
        receivedCommand?.let {
            device.setResponse(HexUtil.encodeHexStr(receivedCommand.data(), true))
        }
        if (DeviceUtils.isSupportFeatureProtocol4(device.devicePid)) {
            when (message?.msgID) {

                MessageID.OTA_INFO_RECEIVED -> {
                    Logger.d("PROTOCOL_4", "ota info received lets start OTA")
                    doReqDfuStart(device)
                }

                MessageID.OTA_SEND_NEXT_PACKET -> {
                    if (!isOTACompleted) {
                        // For this message the content is the device's current byte offset.
                        val data = message.msgContent as Long
                        updateOTAStatus(device, data)
                        Logger.d("PROTOCOL_4", "send next offset data for protocol 4 == $data")
                    } else {
                        Logger.d("PROTOCOL_4", "OTA already completed...")
                    }
                }

                // Marks completion so later offset messages are ignored, and forces the counters
                // and progress to the full file.
                MessageID.OTA_TRANSFER_COMPLETED -> {
                    PortableControl.setOTACompleted()
                    isOTACompleted = true
                    dfuStatus = Status.NONE
                    requestingDfuVer.set(false)
                    transferredLen = totalLen
                    breakPointOffset = transferredLen
                    progress = 100F
                    listener?.onTransferCompleted(device)
                    Logger.d("PROTOCOL_4", "OTA stopped or completed...")
                }

                MessageID.OTA_TRANSFER_ERROR -> {
                    dfuStatus = Status.STOPPED
                    requestingDfuVer.set(false)
                    listener?.onTransferError(device)
                    Logger.d("PROTOCOL_4", "OTA transfer got error")
                }

                else -> {}
            }
        } else {
            // A missing reply to a DFU command is an error only for devices outside the TWS, QCC,
            // CSR and isVimicroOrActionsProduct families.
            if (receivedCommand == null) {
                if (!DeviceUtils.isTwsProduct(device) &&
                    !DeviceUtils.isQccProduct(device) &&
                    !DeviceUtils.isCsrProduct(device) &&
                    !DeviceUtils.isVimicroOrActionsProduct(device) && (sentCommand != null && sentCommand.isDfuCommand())
                ) {
                    Logger.d(
                        "OTA",
                        "ota test onTransferError sentCommand != null && sentCommand.isDfuCommand =  ${sentCommand.isDfuCommand()}",
                    )
                    listener?.onTransferError(device)
                }
            } else {
                // A reply with no matching sent command is an unsolicited device notification.
                if (sentCommand == null) {
                    when (receivedCommand.command) {
                        // DFU start / data notification from the device
                        69.toByte() -> sendNextPacket(
                            device,
                            receivedCommand
                        )

                        else -> {
                        }
                    }
                } else if (message is OTAInfoMessage) {
                    when (val otaInfo = message.msgContent as OTAInfo?) {
                        null -> {}

                        else -> if (otaInfo.otaStatus == OTAStatus.STATUS_DFU_START_CMD) {
                            // The listener attached in requestDFUInfo is read back here to report
                            // the device's DFU version.
                            val l = sentCommand.getExtraInfo(KEY_LISTENER)
                            if (l is OTATask.StatusListener) {
                                l.onDFUInfoRead(device, OTADfuInfo(device.dfuVersion, 0))
                            }
                            // getAndSet(false) lets only one version reply start the transfer.
                            if (requestingDfuVer.getAndSet(false)) {
                                doReqDfuStart(device)
                            }
                        } else if ((otaInfo.otaStatus == OTAStatus.STATUS_TRANSFER_BEGGING && sentCommand.isFinished)) {
                            sendNextPacket(device, receivedCommand)
                        } else if (otaInfo.otaStatus == OTAStatus.STATUS_TRANSFER_NEXT && sentCommand.isFinished) {
                            sendNextPacket(device, receivedCommand)
                        } else if ((otaInfo.otaStatus == OTAStatus.STATUS_TRANSFER_COMPLETED && sentCommand.isFinished)) {
                            requestingDfuVer.set(false)
                            val data = receivedCommand.payload
                            if (data != null) {
                                listener?.onApplyNewFirmware(device, data[0])
                            }
                        } else if ((otaInfo.otaStatus == OTAStatus.STATUS_CANCELED && sentCommand.isFinished)) {
                            dfuStatus = Status.STOPPED
                            requestingDfuVer.set(false)
                            listener?.onTransferCanceled(device)
                        }

                    }
                }
            }
        }
    }

    /**
     * GATT callbacks: writes drive BR/EDR packet chaining, notifications go to
     * processReceivedContent, and connection changes can end a transfer.
     */
    private inner class MyGattObserver : GattObserver {

        override fun onCharacteristicRead(device: HmDevice, content: String) {
        }

        override fun onCharacteristicWrite(
            device: HmDevice,
            sentCommand: Command?,
            content: String,
            status: Int
        ) {
            // 68: set DFU data command
            if (sentCommand != null && sentCommand.command == 68.toByte()) {
                if (device.preferredProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
                    // With runningSendingCount at 1, the first check passes at index 0, so the
                    // index is reset and the method returns.
                    if (runningSendingIndex++ >= runningSendingCount - 1) {
                        runningSendingIndex = 0
                        return
                    }
                    val targetDeviceConnect = deviceConnect.getConnect(device.preferredProtocol)
                    // Drops the pending write before the next packet is built from the incremented
                    // index.
                    targetDeviceConnect?.cancelCommand(device, sentCommand)

                    //build next packet
                    doSendNextPacket(device, ++packageIndex)
                }
            }
        }

        override fun onCharacteristicChanged(
            device: HmDevice,
            receivedCommand: Command?,
            sentCommand: Command?,
            message: BaseMessage?
        ) {
            processReceivedContent(device, receivedCommand, sentCommand, message)
        }

        /**
         * Connection changes of other devices, and of devices outside the
         * isVimicroOrActionsProduct family, leave the transfer untouched.
         */
        override fun onConnectChanged(device: HmDevice, status: Int, msg: String?) {
            val isConnect = status == BluetoothProfile.STATE_CONNECTED
            val isDisconnect = BluetoothProfile.STATE_DISCONNECTED == status
            // For Vimicro or Actions devices, a connect or disconnect of the main device while a
            // transfer is starting or running is reported as a transfer error.
            if ((isConnect || isDisconnect) && device == this@UpgradeFirmwareFileUtils.mainDevice) {
                if (DeviceUtils.isVimicroOrActionsProduct(mainDevice) &&
                    (dfuStatus == Status.STARTING || dfuStatus == Status.STARTED)
                ) {
                    dfuStatus = Status.STOPPED
                    Logger.d("OTA", "ota test onTransferError status = $status msg = $msg")
                    listener?.onTransferError(device)
                }
            }
        }

        override fun onMtuChanged(device: HmDevice, mtu: Int) {
        }
    }

    /**
     * Only received data is forwarded; SPP connection and MTU changes have no effect on the
     * transfer.
     */
    private inner class MySppObserver : SppObserver {
        override fun onReceived(
            device: HmDevice,
            receivedCommand: Command?,
            sentCommand: Command?,
            message: BaseMessage?
        ) {
            processReceivedContent(device, receivedCommand, sentCommand, message)
        }

        override fun onSent(device: HmDevice, content: String, status: Int) {
        }

        override fun onConnectChanged(device: HmDevice, status: Int, msg: String?) {
        }

        override fun onMtuChanged(device: HmDevice, mtu: Int) {
        }
    }

}
