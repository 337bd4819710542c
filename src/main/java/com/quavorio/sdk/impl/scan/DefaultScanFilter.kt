package com.quavorio.sdk.impl.scan

import android.bluetooth.le.ScanRecord
import android.os.ParcelUuid
import com.quavorio.sdk.scan.ScanFilter
import com.quavorio.sdk.utils.DeviceUtils

/**
 * Keeps advertisements that parsed to a product ID of a supported product.
 */
class DefaultScanFilter : ScanFilter {

    override fun filter(record: ScanRecord, info: Map<String, String>): Boolean {
        val pid = info["Product_ID"] ?: return false
        return DeviceUtils.isPortableProductPid(pid) || DeviceUtils.isAuracastSupportedDevice(pid)
    }

    companion object {
        /** 16-bit service data UUIDs of the advertisement formats 6, 5 and 9. */
        @JvmField val HARMAN_SERVICE_DATA_PROTOCOL_4: ParcelUuid = ParcelUuid.fromString("0000fde2-0000-1000-8000-00805f9b34fb")
        @JvmField val HARMAN_SERVICE_DATA_PRO: ParcelUuid = ParcelUuid.fromString("0000fddf-0000-1000-8000-00805f9b34fb")
        @JvmField val HARMAN_SERVICE_DATA_PROTOCOL_ONE: ParcelUuid = ParcelUuid.fromString("0000fde3-0000-1000-8000-00805f9b34fb")
    }
}
