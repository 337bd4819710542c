/*
 * Runs a repeating Bluetooth LE scan and turns each advertisement into a tracked HmDevice in
 * deviceList, reporting changes to discoveryObserver. startScan and stopScan hand off to
 * doStartBleScan and doStopBleScan, which reschedule each other on the handler: a scan runs for
 * scanWindow, pauses for scanInterval, and repeats while isScanning() stays true. Each result is
 * parsed by the replaceable bleBroadCastParser into a string map and checked by scanFilter. It is
 * then matched to a known device by BLE address, MAC or a CRC16 of the classic address, and merged
 * by updateDeviceInfo, either directly or through updateA2DPDeviceInfo when an A2DP device's
 * address gives the same CRC.
 */
package com.quavorio.sdk.impl.scan

import android.Manifest
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.device.Pulse2Device
import com.quavorio.sdk.message.BatteryInfo
import com.quavorio.sdk.scan.BleBroadCastParser
import com.quavorio.sdk.scan.ScanFilter
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.AuraCastSupportType
import com.quavorio.sdk.utils.CRC16
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.LLSSupportType
import com.quavorio.sdk.utils.LowEnergyMode
import com.quavorio.sdk.utils.LowEnergyStatus
import com.quavorio.sdk.utils.PartyConnectStatus
import com.quavorio.sdk.utils.SpotifyQuickAccessStatus
import com.quavorio.sdk.utils.StereoPartnerStatus
import com.quavorio.sdk.utils.StreamingStatus

internal class BleDiscoveryImpl : DiscoveryBaseImpl() {

    /**
     * Turns a raw scan record into the key/value map that every later step reads, for example
     * "Product_ID", "Crc" and "BT_Classic_Address"; processScanResult casts its result to a
     * mutable map.
     */
    private var bleBroadCastParser: BleBroadCastParser = SpeakerBleBroadCastParser()

    /**
     * Posted by doStopBleScan after scanInterval to begin the next scan window; doStartBleScan
     * removes any pending copy so two starts never queue up.
     */
    private val startRunnable: Runnable = Runnable {
        doStartBleScan()
    }
    /**
     * Posted by doStartBleScan after scanWindow to end the current window; doStopBleScan removes
     * any pending copy before it runs.
     */
    private val stopRunnable: Runnable = Runnable {
        doStopBleScan()
    }

    override fun init(context: Context) {
        // Keeps the application context rather than the caller's, so a short-lived Activity
        // context is not held by the scanner.
        setContext(context.applicationContext)
        retrieveBluetoothAdapter()
    }

    override fun startScan(filter: ScanFilter?) {
        // The base call runs first; doStartBleScan then returns early unless isScanning() reports
        // true and the adapter is enabled.
        super.startScan(filter)
        doStartBleScan()
    }

    override fun stopScan() {
        // doStopBleScan reschedules startRunnable only while isScanning() is still true, so the
        // base call must run first for the cycle to end.
        super.stopScan()
        doStopBleScan()
    }

    fun setBroadCastParser(parser: BleBroadCastParser?) {
        // A null argument is ignored and the current parser, by default SpeakerBleBroadCastParser,
        // stays in use.
        if (parser != null) {
            // parser cannot be null.
            bleBroadCastParser = parser
        }
    }

    /**
     * Synchronized with doStopBleScan so that handler callbacks and direct calls cannot start and
     * stop the scanner at the same time.
     */
    @Synchronized
    private fun doStartBleScan() {
        // Called again at every scan start, not only in init, before adapterEnabled is checked.
        retrieveBluetoothAdapter()
        if (!isScanning().get() || !adapterEnabled.get()) {
            return
        }
        // Low latency mode is used for the whole scanWindow; the scan has no system filter, so
        // every advertisement reaches mScanCallback and is filtered later in processScanResult.
        val scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        handler?.removeCallbacks(startRunnable)
        val bluetoothLeScanner = bluetoothAdapter?.bluetoothLeScanner
        // With no LE scanner available the scanning flag is cleared and no stop is posted, so the
        // cycle ends here until startScan is called again.
        if (null == bluetoothLeScanner) {
            isScanning().set(false)
            return
        }
        try {
            bluetoothLeScanner.startScan(null, scanSettings, mScanCallback)
            handler?.postDelayed(stopRunnable, scanWindow)
        } catch (e: SecurityException) {
            // The stop is still posted when permission is refused, so doStopBleScan runs,
            // reschedules the next attempt and can report BLE devices offline.
            handler?.postDelayed(stopRunnable, scanWindow)
        }
    }

    @Synchronized
    private fun doStopBleScan() {
        // The stop, reschedule and offline check below all run even when the scan was ended by a
        // stopScan call rather than by the timer.
        bluetoothAdapter?.let {
            handler?.removeCallbacks(stopRunnable)
            val bleScanner = it.bluetoothLeScanner
            // A missing scanner or a disabled adapter clears the scanning flag and skips the
            // reschedule, which ends the cycle.
            if (bleScanner == null || !it.isEnabled) {
                isScanning().set(false)
                return@let
            }
            try {
                bleScanner.stopScan(mScanCallback)
            } catch (e: SecurityException) {
            }
            // Pausing for scanInterval between windows gives a duty cycle: for example a 10 s
            // window and a 5 s interval scan for 10 s out of every 15 s.
            if (isScanning().get()) {
                handler?.postDelayed(startRunnable, scanInterval)
            }
        }
        // without location or bluetooth permission, ble devices are reported offline
        context?.run {
            // Kotlin binds && before ||, so this holds when location is off on an API level below
            // S, or when the permissions checked by isBluetoothPermissionGranted are missing on
            // any level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                && !isLocationEnabled(this) || !isBluetoothPermissionGranted(this)
            ) {
                // Iterates a snapshot so devices can be removed from deviceList inside the loop;
                // only devices whose preferred protocol is BLE are dropped and reported offline.
                for (model in deviceList.snapshot) {
                    if (model.preferredProtocol == DeviceProtocol.PROTOCOL_BLE) {
                        deviceList.remove(model)
                        Logger.d(TAG, "onDeviceOffline : ${model.deviceMAC}")
                        discoveryObserver?.onDeviceOffline(model)
                    }
                }
            }
        }
    }

    /**
     * Only notifies the observer; the device stays in deviceList and can be matched again by a
     * later scan result.
     */
    fun removeDevice(device: HmDevice) {
        Logger.d(TAG, "removeDevice : ${device.deviceMAC}")
        discoveryObserver?.onDeviceOffline(device)
    }

    private val mScanCallback = object : ScanCallback() {

        // SCAN_FAILED_APPLICATION_REGISTRATION_FAILED ends the whole scan through stopScan and is
        // reported to the observer, while any other error code only ends the current window, so a
        // retry follows after scanInterval while scanning is still on.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            Logger.d(TAG, "onScanFailed code is $errorCode")

            // the app cannot register and use scanner
            if (SCAN_FAILED_APPLICATION_REGISTRATION_FAILED == errorCode) {
                // stop scan ble device
                stopScan()
                // notify scan fail
                discoveryObserver?.onScanFailed(SCAN_FAILED_APPLICATION_REGISTRATION_FAILED,
                    "Restart your device!")
            } else {
                // stop ble scan
                doStopBleScan()
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            processScanResult(result)
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
            // batch results are not used
        }
    }

    /**
     * Turns a colon-separated MAC such as "AA:BB:CC:DD:EE:FF" into six bytes for CRC16.getCrc; a
     * null or empty string, or one with no colon, leaves all six bytes at zero, and a part that is
     * not hex becomes 0 through parseInt.
     */
    private fun getBytes(macAddress: String?): ByteArray {
        val result = ByteArray(6)
        val mac = macAddress ?: ""
        if (!TextUtils.isEmpty(mac)) {
            if (mac.contains(":")) {
                val strArray = mac.split(":").toTypedArray()
                var i = 0
                for (item in strArray) {
                    result[i++] = parseInt(item).toByte()
                }
            }
        }
        return result
    }

    /**
     * Reads one hex MAC part, for example "EE" gives 238; any parse error gives 0 instead of
     * throwing.
     */
    private fun parseInt(`val`: String): Int {
        return try {
            `val`.toInt(16)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * A result with no scan record is dropped; the parsed map is cast to a mutable map because
     * updateA2DPDeviceInfo writes "Device_Name" back into it.
     */
    private fun processScanResult(result: ScanResult) {
        val btleScanRecord = result.scanRecord
        if (null != btleScanRecord) {
            // first, parser broadcast info to assemble a map
            val broadCastInfo = bleBroadCastParser.parseBleScanRecordData(btleScanRecord)
                    as MutableMap<String, String>
            // secondly, filter ad, if current is true ,should continue
            if (scanFilter.filter(btleScanRecord, broadCastInfo)) {
                // hex str for compare
                val receivedHexStr = HexUtil.encodeHexStr(btleScanRecord.bytes)
                // This BLE address can differ from the device's classic MAC, which is why matching
                // below also uses CRC16 values of classic addresses.
                val macAddress = result.device.address
                val crcOfBtAddress = broadCastInfo["BT_Classic_Address"]
                // store the crc of pro device
                val crcOfBtAddressForProDevice = broadCastInfo["BT_Classic_Address_For_Pro_Device"]
                val isMasterDevice = broadCastInfo["KEY_IS_PRO_DEVICE"]
                val isSpeakerDevice = broadCastInfo["KEY_IS_CSR_PARTYBOX_DEVICE"]
                var lastConnectedDevice: HmDevice? = null
                // A device matches when the broadcast CRC equals its stored
                // "KEY_CRC16_CLASSIC_BT_ADDRESS" (unless the CRC is "0000"), when it equals the
                // CRC16 of the device's deviceMAC, or when the BLE addresses match; the first
                // device in the snapshot that matches wins.
                for (deviceModel in deviceList.snapshot) {
                    if (("0000" == crcOfBtAddress || crcOfBtAddress == null
                            || !crcOfBtAddress.equals(deviceModel?.getExtraInfo(
                            "KEY_CRC16_CLASSIC_BT_ADDRESS") as String?, ignoreCase = true))
                        && (TextUtils.isEmpty(deviceModel?.deviceMAC) || crcOfBtAddress == null
                                || !crcOfBtAddress.equals(CRC16.getCrc(getBytes(deviceModel?.deviceMAC)),
                            ignoreCase = true))
                        && !macAddress.equals(deviceModel?.bleAddress, ignoreCase = true)
                    ) {
                        continue
                    }
                    lastConnectedDevice = deviceModel
                    break
                }
                if (null == lastConnectedDevice) {
                    // Second pass over 7-band EQ devices only: any "0000" CRC is skipped, and a
                    // device is taken when its stored classic-address CRC equals the broadcast
                    // CRC.
                    for (deviceModel in deviceList.snapshot) {
                        if (!DeviceUtils.is7BandEQ(deviceModel) || "0000" == crcOfBtAddress) {
                            continue
                        }
                        if (crcOfBtAddress != null && crcOfBtAddress.equals(
                                deviceModel?.getExtraInfo(
                                "KEY_CRC16_CLASSIC_BT_ADDRESS") as String?, ignoreCase =
                                true)
                        ) {
                            lastConnectedDevice = deviceModel
                            Logger.d(TAG,
                                "processScanResult , 3. found flip7/charge6 device " +
                                        "so just replace it with new Mac address:  " +
                                        "${broadCastInfo["Device_mac_address"]}" +
                                        " and old mac address ${deviceModel.deviceMAC}" +
                                        " and crcOfBtAddress : ${deviceModel.getExtraInfo(
                                        "KEY_CRC16_CLASSIC_BT_ADDRESS")}")
                            break
                        }
                    }
                }
                // For broadcasts flagged as speaker devices, a device with the same BLE address,
                // or whose deviceMAC equals the broadcast "Device_mac_address", replaces any
                // earlier match; if none is found the earlier match stands.
                if ("true" == isSpeakerDevice) {
                    for (deviceModel in deviceList.snapshot) {
                        if (!macAddress.equals(deviceModel?.bleAddress, true)
                            && (TextUtils.isEmpty(deviceModel?.deviceMAC)
                                    || !deviceModel!!.deviceMAC.equals(
                                broadCastInfo["Device_mac_address"],
                                true))
                        ) {
                            continue
                        }
                        lastConnectedDevice = deviceModel
                        break
                    }
                }
                // One timestamp is shared by firstTouchTime, lastTouchTime and the touch-time
                // extra, so all three agree for this result.
                val timeStamp = System.currentTimeMillis()

                // use the spaced product names for these pids
                var newDeviceName = btleScanRecord.deviceName
                val productId = broadCastInfo["Product_ID"]
                // Only two product id and name pairs are rewritten to spaced names; any other
                // pair, or a missing id or name, keeps the advertised name unchanged.
                newDeviceName = if (productId != null && newDeviceName != null) {
                    if (productId == "20dc" && newDeviceName == "JBL Xtreme4") {
                        "JBL Xtreme 4"
                    } else if (productId == "20e3" && newDeviceName == "JBL Charge6") {
                        "JBL Charge 6"
                    } else {
                        newDeviceName
                    }
                } else {
                    newDeviceName
                }

                if (null == lastConnectedDevice) {
                    // not had this device before, create a new device (a Pulse2 keeps its light show)
                    val device = if (DeviceUtils.isPulse2Pid(productId)) Pulse2Device() else HmDevice()
                    device.preferredProtocol = DeviceProtocol.PROTOCOL_BLE
                    device.bleAddress = macAddress
                    // For adv format 3 products the classic MAC is taken straight from the
                    // broadcast; for other products deviceMAC stays empty until updateDeviceInfo
                    // or updateA2DPDeviceInfo sets it.
                    if (DeviceUtils.isAdvFormat3Device(broadCastInfo["Product_ID"])) {
                        device.deviceMAC = broadCastInfo["Device_mac_address"].toString()
                    }
                    device.deviceName = newDeviceName ?: ""
                    device.setExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS", crcOfBtAddress)

                    // store the crc of pro device
                    device.setExtraInfo(
                        "KEY_CRC16_CLASSIC_BT_ADDRESS_FOR_PRO_DEVICE",
                        crcOfBtAddressForProDevice
                    )
                    // record the first touch time
                    device.firstTouchTime = timeStamp
                    // just store in all device list
                    deviceList.add(device)
                    Logger.d(TAG,
                        "Create HmDevice Object , Mac :  ${device.deviceMAC} and name : ${device.deviceName}")
                    lastConnectedDevice = device
                } else {
                    // update ble address only while not connected or connecting
                    if (!lastConnectedDevice.isConnected && !lastConnectedDevice.isConnecting) {
                        lastConnectedDevice.bleAddress = macAddress
                    } else {
                        lastConnectedDevice.setExtraInfo("NEW_BLE_ADDRESS", macAddress)
                    }
                    if (DeviceUtils.isAdvFormat3Device(broadCastInfo["Product_ID"])) {
                        lastConnectedDevice.deviceMAC = broadCastInfo["Device_mac_address"].toString()
                    }
                    lastConnectedDevice.setExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS",
                        crcOfBtAddress)
                    // store the crc of pro device
                    lastConnectedDevice.setExtraInfo(
                        "KEY_CRC16_CLASSIC_BT_ADDRESS_FOR_PRO_DEVICE",
                        crcOfBtAddressForProDevice
                    )
                    // update the device name only while not a2dp connected
                    if (!lastConnectedDevice.isA2dpConnected
                        && newDeviceName != lastConnectedDevice.deviceName
                    ) {
                        lastConnectedDevice.deviceName = newDeviceName ?: ""
                    }
                }
                // The stored touch time starts at 0 when absent, so the first result for a device
                // always counts as non-conflicting.
                val lastTouchTime =
                    lastConnectedDevice.getExtraInfo(KEY_BLE_LAST_TOUCH_TIME) as Long? ?: 0
                // A result is conflicting only when its bytes equal the last received content and
                // it arrives within 2000 ms of the stored touch time; for example, identical bytes
                // at 1000 ms and 2500 ms give 1500 ms and are skipped.
                val noConflicting = (!receivedHexStr.equals(lastConnectedDevice.receivedContent,
                    ignoreCase = true)
                        || timeStamp - lastTouchTime > 2000L)
                // The stored touch time is only advanced by a non-conflicting result, so a stream
                // of identical advertisements is processed again about every two seconds rather
                // than never.
                if (noConflicting) {
                    lastConnectedDevice.setExtraInfo(
                        KEY_BLE_LAST_TOUCH_TIME,
                        timeStamp
                    )
                }
                // Unlike the extra above, this field and receivedContent are updated for every
                // matched result, conflicting or not.
                lastConnectedDevice.lastTouchTime = timeStamp
                // store last received content
                lastConnectedDevice.receivedContent = receivedHexStr

                // choose the preferred protocol from the broadcast flags
                if ("true" == isMasterDevice) {
                    // pro device always uses BLE
                    lastConnectedDevice.preferredProtocol = DeviceProtocol.PROTOCOL_BLE
                } else if ("true" == isSpeakerDevice) {
                    lastConnectedDevice.preferredProtocol = DeviceProtocol.PROTOCOL_BLE
                } else if (DeviceUtils.isSupportedFeature(
                        lastConnectedDevice.devicePid,
                        "RADIO_SUPPORT") && !lastConnectedDevice.switchBLEToBrEdr
                ) {
                    lastConnectedDevice.preferredProtocol = DeviceProtocol.PROTOCOL_BLE
                } else if (!TextUtils.isEmpty(crcOfBtAddress) && CRC16.compareCRC(
                        broadCastInfo["Crc"])
                    && lastConnectedDevice.auraCastSupportType != AuraCastSupportType.AURACAST
                ) {
                    lastConnectedDevice.preferredProtocol = DeviceProtocol.PROTOCOL_GATT_BR_EDR
                }
                if (noConflicting) {
                    // A broadcast that carries a classic-address CRC and is not flagged as a pro
                    // device goes through the A2DP lookup, which in turn calls updateDeviceInfo
                    // and notifies the observer.
                    if (!TextUtils.isEmpty(broadCastInfo["BT_Classic_Address"])
                        && "true" != isMasterDevice
                    ) {
                        updateA2DPDeviceInfo(lastConnectedDevice, broadCastInfo)
                    } else {
                        // data changed, notify all devices scanned data changed
                        updateDeviceInfo(lastConnectedDevice, broadCastInfo, null)
                        discoveryObserver
                            ?.onDeviceInfoChanged(lastConnectedDevice)
                    }
                }
            }
        }
    }

    /**
     * Copies broadcast fields onto deviceModel; each field is written only when its key is
     * present, except the platform, protocol, CRC extras and connectable flag, which are set on
     * every call.
     */
    private fun updateDeviceInfo(
        deviceModel: HmDevice, data: Map<String, String>,
        btCrc: String?,
    ) {
        val deviceVid = data["Vendor_ID"]
        deviceVid?.let {
            deviceModel.deviceVid = it
        }
        val modelId = data["Product_ID"]
        modelId?.let {
            deviceModel.devicePid = it
            Logger.d(TAG, "Set device pid : $it")
        }
        // overwrite platform config according to is_tws
        val isTws = data["KEY_IS_TWS"]
        val isMaster = data["KEY_IS_PRO_DEVICE"]
        // A "true" KEY_IS_TWS (any letter case) forces the "TWS" platform; otherwise the platform
        // comes from the pid's config, which must exist.
        deviceModel.platform = if (!TextUtils.isEmpty(isTws) && "true".equals(isTws, true)) {
            "TWS"
        } else {
            DeviceUtils.getPlatformConfig(deviceModel.devicePid)!!
        }
        // Branch order: a pro device or a radio device not switched to BR/EDR stays on BLE; a TWS
        // product other than the Charge3 pid uses SPP; BR/EDR needs btCrc to equal the broadcast
        // classic-address CRC; everything else falls back to BLE.
        var protocol = DeviceProtocol.PROTOCOL_BLE
        if ("true" == isMaster) {
            protocol = DeviceProtocol.PROTOCOL_BLE
        } else if (DeviceUtils.isSupportedFeature(deviceModel.devicePid,
                "RADIO_SUPPORT") && !deviceModel.switchBLEToBrEdr
        ) {
            protocol = DeviceProtocol.PROTOCOL_BLE
        } else if (DeviceUtils.isTwsProduct(deviceModel) && !DeviceUtils.isCharge3Pid(
                deviceModel.devicePid)
        ) {
            protocol = DeviceProtocol.PROTOCOL_SPP
        } else if (null != btCrc && !TextUtils.isEmpty(data["BT_Classic_Address"])
            && btCrc.equals(data["BT_Classic_Address"], true)
        ) {
            protocol = DeviceProtocol.PROTOCOL_GATT_BR_EDR
        }
        deviceModel.preferredProtocol = protocol
        // set mtu while preferred protocol set
        if (protocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
            deviceModel.mtu = DeviceUtils.getAppConfig().mtuBrEdr
        } else if (protocol == DeviceProtocol.PROTOCOL_BLE) {
            if (DeviceUtils.isSupportFeatureProtocol4(deviceModel.devicePid)) {
                deviceModel.mtu = 256
            }
        }
        // A BR/EDR device is left with an empty MAC, so the BLE address is never stored as its
        // classic MAC.
        if (TextUtils.isEmpty(deviceModel.deviceMAC)
            && deviceModel.preferredProtocol != DeviceProtocol.PROTOCOL_GATT_BR_EDR
        ) {
            // fall back to the ble address as mac
            deviceModel.deviceMAC = deviceModel.bleAddress
        }
        // Overwritten on every call, so a broadcast with no classic address clears the stored CRC
        // to null.
        deviceModel.setExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS",
            data["BT_Classic_Address"])
        // store the crc of pro device
        deviceModel.setExtraInfo(
            "KEY_CRC16_CLASSIC_BT_ADDRESS_FOR_PRO_DEVICE", data["BT_Classic_Address_For_Pro_Device"]
        )
        val role = data["Role"]
        role?.let {
            deviceModel.role = DeviceRole.getRole(it)
        }
        val battery = data["Device_Battery"]
        battery?.let {
            val bits = DeviceUtils.isSupportFeatureProtocol4(deviceModel.devicePid)
                    || DeviceUtils.isAdvFormat6Device(deviceModel.devicePid)
                    || DeviceUtils.isAdvFormat3Device(deviceModel.devicePid)
            // For these formats the value is a hex level: for example "8A" is 138, which is above
            // 128, so the device is charging at level 10; "5F" is 95 and is shown as 100.
            if (bits) {
                var batteryInfo = deviceModel.batteryInfo
                if (batteryInfo == null) {
                    batteryInfo = BatteryInfo()
                }
                val batteryLevel = it.toInt(16)
                // xtreme5 reports level 127 while charging
                if (DeviceUtils.isXtreme5Pid(deviceModel.devicePid) && batteryLevel == 127) {
                    batteryInfo.setMasterLevel(0)
                    batteryInfo.setMasterCharging(true)
                } else {
                    // levels above 128 mean charging; 95% and above shows as 100%
                    batteryInfo.setMasterCharging(batteryLevel > 128)
                    batteryInfo.setMasterLevel(if (batteryLevel > 128) batteryLevel - 128 else
                        batteryLevel)
                    if (batteryInfo.getMasterLevel() >= 95) {
                        batteryInfo.setMasterLevel(100)
                    }
                }
                deviceModel.batteryInfo = batteryInfo
            } else {
                // Other products keep the raw broadcast string without decoding it.
                deviceModel.batteryStatus = battery
            }
        }

        val modelID = data["Model_ID"]
        modelID?.let {
            deviceModel.deviceMid = it
        }
        val crc = data["Crc"]
        crc?.let {
            // the 7-band eq a2dp status
            if (DeviceUtils.is7BandEQ(deviceModel)) {
                if (!deviceModel.isConnected)
                    deviceModel.isA2dpConnected = CRC16.compareCRC(it)
                else if (CRC16.compareCRC(it))
                    deviceModel.isA2dpConnected = true
            } else {
                deviceModel.isA2dpConnected = CRC16.compareCRC(it)
            }
            deviceModel.crc = it
        }

        // Applied after the name logic in processScanResult, so a broadcast "Device_Name",
        // including the one updateA2DPDeviceInfo writes in, wins over the advertised name.
        val deviceName = data["Device_Name"]
        deviceName?.let {
            deviceModel.deviceName = it
        }
        // optimize: cast support capacity
        val connectAble = data["Connect_Able"]

        // The device is connectable when "Connect_Able" is "0", or when isCsrProduct or
        // isQccProduct holds, whatever the broadcast says.
        deviceModel.connectable = (!TextUtils.isEmpty(connectAble) && "0"
            .equals(connectAble, ignoreCase = true)
                || DeviceUtils.isCsrProduct(deviceModel) || DeviceUtils.isQccProduct(deviceModel))

        // optimize: party support capacity
        val allowParty = data["key_allow_party_status"]
        // A value of "1" disallows party mode and any other value allows it; when the key is
        // absent the current setting is kept.
        allowParty?.let {
            // if party status 1 not allow party
            if (!TextUtils.isEmpty(it) && "1".equals(it, true)) {
                deviceModel.allowParty = false
            } else {
                deviceModel.allowParty = true
            }
        }

        //from BLE
        val channelId = data["Chanel"]
        // An absent or empty channel leaves both fields unchanged, while "00" marks the device as
        // not linkable without touching the channel.
        if (!TextUtils.isEmpty(channelId)) {
            if (channelId != null && !"00".equals(channelId, true)) {
                deviceModel.linkableOnMobile = true
                // throws on a non numeric channel
                channelId.toInt()
                // Any numeric code other than "10", "11" or "01", for example "02", maps to
                // UNKNOWN.
                when (channelId) {
                    "10" -> deviceModel.channel = AudioChannel.STEREO_LEFT
                    "11" -> deviceModel.channel = AudioChannel.STEREO_RIGHT
                    "01" -> deviceModel.channel = AudioChannel.NONE_CHANNEL
                    else -> deviceModel.channel = AudioChannel.UNKNOWN
                }
            } else {
                deviceModel.linkableOnMobile = false
            }
        }

        // The status fields below each follow the same rule: an absent key keeps the current
        // value, and the string is converted by its enum's own lookup.
        val connectMode = data["Party_Connect_Mode"]
        connectMode?.let {
            deviceModel.partyConnectMode = PartyConnectStatus.getStatus(it)
        }

        val auracastType = data["key_support_auracast"]
        auracastType?.let {
            deviceModel.auraCastSupportType =
                AuraCastSupportType.getAuracastSourceType(it)
        }

        val auracastStatus = data["key_auracast_status"]
        auracastStatus?.let {
            deviceModel.auraCastStatus = AuraCastStatus.getAuraCastType(it)
        }

        val longLastingMode = data["key_long_lasting_stereo_support_status"]
        longLastingMode?.let {
            deviceModel.supportLLS = LLSSupportType.getLLSType(it)
        }

        val stereoPartnerStatus = data["key_stereo_partner_status"]
        stereoPartnerStatus?.let {
            deviceModel.stereoPartnerStatus = StereoPartnerStatus.getStereoPartnerStatus(it)
        }

        val lowEnergySupport = data["key_support_low_energy_mode"]
        lowEnergySupport?.let {
            deviceModel.lowEnergyMode = LowEnergyMode.getLowEnergyMode(it)
        }

        val lowEnergyStatus = data["key_low_energy_mode_status"]
        lowEnergyStatus?.let {
            deviceModel.lowEnergyStatus = LowEnergyStatus.getLowEnergyStatus(it)
        }

        val spotifyQuickAccessStatus = data["key_spotify_quick_status"]
        spotifyQuickAccessStatus?.let {
            deviceModel.spotifyQuickAccessStatus =
                SpotifyQuickAccessStatus.getSpotifyQuickAccessStatus(it)
        }

        val streamingStatus = data["key_streaming_status"]
        streamingStatus?.let {
            deviceModel.streamingStatus = StreamingStatus.getStreamingStatus(it)
        }

        val stereoGroupId = data["key_stereo_group_id"]
        stereoGroupId?.let {
            deviceModel.stereoGroupId = it
        }
    }

    /**
     * Computes the CRC16 of each A2DP device address and compares it with the broadcast
     * classic-address CRC; the first match supplies the classic MAC, the protocol and possibly the
     * name, and updateDeviceInfo then merges the rest.
     */
    private fun updateA2DPDeviceInfo(device: HmDevice, content: MutableMap<String, String>) {
        var isFoundDevice = false
        val crcA2DPAddress = content["BT_Classic_Address"]
        var crcA2DPBtAddress: String? = null
        for (a2DPDevice in a2dpDeviceList.snapshot) {
            // Each address is expected to be six colon-separated hex parts, for example
            // "AA:BB:CC:DD:EE:FF".
            val parts = a2DPDevice.address.split(":").toTypedArray()
            val bytes = ByteArray(6)
            var index = 0
            for (strByte in parts) {
                val byteVal = strByte.toInt(16).toByte()
                bytes[index++] = byteVal
            }
            crcA2DPBtAddress = CRC16.getCrc(bytes)
            // update a2dp connect info here.
            if (crcA2DPBtAddress.equals(crcA2DPAddress, ignoreCase = true)) {
                // update the mac into device
                device.deviceMAC = a2DPDevice.address
                // This choice is recomputed by updateDeviceInfo just below, which on a match
                // passes the matching CRC so BR/EDR can be kept there.
                if (DeviceUtils.isSupportedFeature(device.devicePid,
                        "RADIO_SUPPORT") && !device.switchBLEToBrEdr
                ) {
                    device.preferredProtocol = DeviceProtocol.PROTOCOL_BLE
                } else {
                    device.preferredProtocol = DeviceProtocol.PROTOCOL_GATT_BR_EDR
                }
                if (TextUtils.isEmpty(device.deviceName)) {
                    device.deviceName = a2DPDevice.name
                }
                // keep the cached device name in the broadcast data
                content["Device_Name"] = device.deviceName
                isFoundDevice = true
                break
            }
        }
        // With no match, btCrc is the CRC of the last A2DP device checked, or null for an empty
        // list; since it differs from the broadcast CRC, BR/EDR cannot be chosen.
        updateDeviceInfo(device, content, crcA2DPBtAddress)
        // With no match, the CRC check here replaces the A2DP flag set inside updateDeviceInfo,
        // including the 7-band EQ rule that would keep a connected device's flag true.
        if (!isFoundDevice) device.isA2dpConnected = CRC16.compareCRC(content["Crc"])
        discoveryObserver?.onDeviceInfoChanged(device)
    }

    /**
     * Location counts as enabled when either the GPS or the network provider is on.
     */
    private fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * From API S onward both BLUETOOTH_SCAN and BLUETOOTH_CONNECT are required; below S both
     * coarse and fine location are required, and a missing one counts as not granted.
     */
    private fun isBluetoothPermissionGranted(context:Context):Boolean{
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
    }

    companion object {

        private const val TAG = "BleDiscoveryImpl"

        /**
         * Extra key for the touch time used by the two-second duplicate check, kept apart from the
         * lastTouchTime field, which every result updates.
         */
        private const val KEY_BLE_LAST_TOUCH_TIME = "KEY_BLE_LAST_TOUCH_TIME"
    }
}
