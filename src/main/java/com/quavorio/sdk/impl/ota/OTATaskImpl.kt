/*
 * Runs a firmware over-the-air update for a device and reports each stage to registered status
 * listeners. Remote JSON config is fetched with Volley, then a background task resolves the
 * firmware file URL and reads its size and modification time before storing the config on the
 * device and announcing it. Downloading is delegated to DownloadFirmwareFileUtils and sending to
 * the device to UpgradeFirmwareFileUtils. Their callbacks, wired in the init block, overwrite one
 * shared status field before notifying listeners. requestFirmwareWhatsNew does nothing until a
 * config has been stored on the device by that background task.
 */
package com.quavorio.sdk.impl.ota

import android.content.Context
import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.quavorio.log.Logger
import com.quavorio.sdk.concurrent.BackgroundWorker
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.concurrent.SnapshotList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.impl.connect.DeviceConnectImpl
import com.quavorio.sdk.ota.OTATask
import com.quavorio.sdk.ota.RemoteOTAConfig
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.JsonUtil
import com.quavorio.sdk.utils.OTAStatus
import java.net.HttpURLConnection
import java.net.URL
import java.sql.Date
import java.util.Locale

/**
 * OTA 任务实现
 */
class OTATaskImpl(private val context: Context, deviceConnect: DeviceConnectImpl) : OTATask {
    /**
     * Last config parsed from a successful JSON response; parseDownloadUrl copies it into a local
     * before going to the background, so a later response replacing this field does not change
     * work already queued.
     */
    private var remoteOTAConfig: RemoteOTAConfig? = null
    /**
     * One status for the whole task, covering both download and device transfer; every callback
     * below writes it before notifying, so listeners calling getOTAStatus see the new stage.
     */
    private var oTAStatus = OTAStatus.STATUS_UNKNOWN
    /**
     * Created only on the first call to requestRemoteConfig with a URL.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(context) }
    private val downloadFirmwareFileUtils: DownloadFirmwareFileUtils = DownloadFirmwareFileUtils(context)
    private val listenerList: SnapshotList<OTATask.StatusListener> = SnapshotArrayList<OTATask.StatusListener>()
    /**
     * Translates download events into statuses; listeners get extra code 0 for start, progress and
     * completion and -1 for an error.
     */
    private val downloadListener = object : DownloadFirmwareFileUtils.DownloadListener {
        override fun onDownloadCompleted(device: HmDevice, remoteOTAConfig: RemoteOTAConfig) {
            setOtaStatus(OTAStatus.STATUS_DOWNLOAD_SUCCEED)
            listenerList.snapshot.forEach {
                it.onOTAStatusChanged(device, getOTAStatus(), 0)
            }
            Logger.d(TAG, "onDownloadCompleted ")
        }

        override fun onDownloadError(device: HmDevice) {
            Logger.d(TAG, "onDownloadError ")
            setOtaStatus(OTAStatus.STATUS_DOWNLOAD_FAILED)
            listenerList.snapshot.forEach {
                it.onOTAStatusChanged(device, getOTAStatus(), -1)
            }
        }

        override fun onDownloadStart(device: HmDevice) {
            Logger.d(TAG, "onDownloadStart ")
            setOtaStatus(OTAStatus.STATUS_DOWNLOAD_STARTED)
            listenerList.snapshot.forEach {
                it.onOTAStatusChanged(device, getOTAStatus(), 0)
            }
        }


        override fun onDownloadProgressChanged(device: HmDevice) {
            Logger.d(TAG, "onDownloadProgressChanged ")
            setOtaStatus(OTAStatus.STATUS_DOWNLOAD_PROGRESS_CHANGED)

            listenerList.snapshot.forEach {
                it.onOTAStatusChanged(device, getOTAStatus(), 0)
            }
        }
    }

    /**
     * Translates device transfer events into statuses; start and completion pass 0, cancel and
     * error pass -1, and apply passes the device's result code.
     */
    private val transferListener = object : UpgradeFirmwareFileUtils.TransferListener {
        override fun onTransferCompleted(device: HmDevice) {
            Logger.d(TAG, "onTransferCompleted ")
            setOtaStatus(OTAStatus.STATUS_TRANSFER_COMPLETED)
            listenerList.snapshot.forEach {
                it.onOTAStatusChanged(device, getOTAStatus(), 0)
            }
        }

        override fun onTransferCanceled(device: HmDevice) {
            Logger.d(TAG, "onTransferCanceled ")
            setOtaStatus(OTAStatus.STATUS_CANCELED)
            listenerList.snapshot.forEach {
                it.onOTAStatusChanged(device, getOTAStatus(), -1)
            }
        }

        // Once apply has reported success, a later transfer error is only logged, so the final
        // status stays STATUS_SUCCEED.
        override fun onTransferError(device: HmDevice) {
            if (OTAStatus.STATUS_SUCCEED == getOTAStatus()) {
                Logger.d(TAG, "current status: ${getOTAStatus()}")
                return
            }
            Logger.d(TAG, "onTransferError ")
            setOtaStatus(OTAStatus.STATUS_FAILED)
            listenerList.snapshot.forEach {
                it.onOTAStatusChanged(device, getOTAStatus(), -1)
            }
        }

        override fun onTransferStart(device: HmDevice) {
            Logger.d(TAG, "onTransferStart ")
            setOtaStatus(OTAStatus.STATUS_STARTED)
            listenerList.snapshot.forEach {
                it.onOTAStatusChanged(device, getOTAStatus(), 0)
            }
        }

        // Code 0 means success; any other value, for example 3, gives STATUS_APPLY_FM_FAILED and
        // is forwarded unchanged as the listener's extra value.
        override fun onApplyNewFirmware(device: HmDevice, code: Byte) {
            Logger.d(TAG, "onApplyNewFirmware code= $code")
            if (code.toInt() == 0) {
                setOtaStatus(OTAStatus.STATUS_SUCCEED)
            } else {
                setOtaStatus(OTAStatus.STATUS_APPLY_FM_FAILED)
            }
            listenerList.snapshot.forEach {
                it.onOTAStatusChanged(device, getOTAStatus(), code.toInt())
            }
        }
    }
    /**
     * Declared after both listeners and before the init block; Kotlin runs initializers in
     * declaration order, so moving init above this line would call setTransferListener on a field
     * that is not yet set.
     */
    private val upgradeFirmwareFileUtils: UpgradeFirmwareFileUtils =
        UpgradeFirmwareFileUtils(context, deviceConnect);

    init {
        downloadFirmwareFileUtils.setListener(downloadListener)
        upgradeFirmwareFileUtils.setTransferListener(transferListener)
    }

    override fun getOTAStatus(): OTAStatus {
        return oTAStatus
    }

    /**
     * Progress is a float percentage, truncated when returned: 99.7 gives 99. Values within
     * 0.000001 of 100 or above it give 100, and so does STATUS_TRANSFER_COMPLETED whatever the
     * stored progress.
     */
    override fun getUpgradeProgress(): Int {
        val progressDiff = 100.0F - upgradeFirmwareFileUtils.progress
        return if (progressDiff <= 0.000001 || getOTAStatus() == OTAStatus.STATUS_TRANSFER_COMPLETED)
            100
        else
            upgradeFirmwareFileUtils.progress.toInt()
    }

    override fun getTransferredLen(): Long {
        return upgradeFirmwareFileUtils.transferredLen
    }

    override fun getBreakPointOffset(): Long {
        return upgradeFirmwareFileUtils.breakPointOffset
    }

    override fun getTotalLen(): Long {
        return upgradeFirmwareFileUtils.totalLen
    }

    override fun getDownloadProgress(): Int {
        return downloadFirmwareFileUtils.progress
    }

    override fun registerOTAStatusListener(listener: OTATask.StatusListener) {
        listenerList.add(listener)
    }

    override fun unregisterOTAStatusListener(listener: OTATask.StatusListener) {
        listenerList.remove(listener)
    }

    private fun setOtaStatus(otaStatus: OTAStatus) {
        this.oTAStatus = otaStatus
    }


    /**
     * Looks up the product by pid and uses its OTA URL; with no product or an empty URL nothing is
     * requested and no listener is called.
     */
    override fun requestRemoteConfig(device: HmDevice) {
        val productItem = DeviceUtils.getProductItem(device.devicePid)
        if (productItem != null) {
            val otaUrl: String? = productItem.getOtaUrl(productItem.pid)
            if (!TextUtils.isEmpty(otaUrl)) {
                requestRemoteConfig(device, otaUrl!!)
            }
        }
    }

    /**
     * 请求json 配置信息
     *
     * @param configUrl
     */
    override fun requestRemoteConfig(device: HmDevice, configUrl: String) {
        // On success the JSON is parsed into the field and URL resolution starts; on failure the
        // device's config is cleared and listeners get a null config.
        val jsonObjectRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.GET, configUrl, null,
                Response.Listener { response ->
                    this.remoteOTAConfig = JsonUtil.json.fromJson(response.toString(), RemoteOTAConfig::class.java)
                    parseDownloadUrl(device)
                },
                Response.ErrorListener {
                    device.remoteOTAConfig = null
                    listenerList.snapshot.forEach {
                        it.onRemoteConfigRead(device, null)
                    }
                })
        // Timeout is 20 seconds. retry() rethrows instead of counting attempts, so Volley gives up
        // after the first failure and calls the error listener.
        jsonObjectRequest.setShouldCache(true)
        jsonObjectRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 20 * 1000
            }

            override fun getCurrentRetryCount(): Int {
                return 1
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError?) {
                Logger.e(TAG, error?.stackTraceToString().toString())
                throw error ?: VolleyError()
            }
        })
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * 读取固件更新说明
     *
     * @param device
     * @param locale
     */
    override fun requestFirmwareWhatsNew(device: HmDevice, locale: Locale?) {
        // Does nothing when the device has no stored config. The language falls back to English
        // when locale is null. Products with a non-empty dynamicOTAUrl use the dynamic getters.
        // The resolved title and text are written into the config object that listeners receive.
        val remoteOTAConfig = device.remoteOTAConfig
        if (remoteOTAConfig != null) {
            val language: String =
                locale?.language ?: Locale.ENGLISH.language
            val productItem = DeviceUtils.getProductItem(device.devicePid)
            if (productItem.dynamicOTAUrl != null && productItem.dynamicOTAUrl.length != 0) {
                remoteOTAConfig.whatsNewContent = remoteOTAConfig.getWhatsNewContentDynamic(language)
                remoteOTAConfig.whatsNewTitle = remoteOTAConfig.getWhatsNewTitleDynamic(language)
            } else {
                remoteOTAConfig.whatsNewContent = remoteOTAConfig.getWhatsNewContent(language)
                remoteOTAConfig.whatsNewTitle = remoteOTAConfig.getWhatsNewTitle(language)
            }

            listenerList.snapshot.forEach {
                it.onFwWhatsNewRead(device, device.remoteOTAConfig)
            }
        }
    }

    override fun startDownloadOtaFile(device: HmDevice, otaConfig: RemoteOTAConfig) {
        Logger.d(
            TAG,
            "onDownload: " + getOTAStatus() + "  " + downloadFirmwareFileUtils
        )
        // Skips the call while a download is started or progressing, so repeated requests do not
        // start a second download; after a failure, or in any other status, a new download starts.
        if (getOTAStatus() != OTAStatus.STATUS_DOWNLOAD_STARTED
            && getOTAStatus() != OTAStatus.STATUS_DOWNLOAD_PROGRESS_CHANGED
        ) {
            downloadFirmwareFileUtils.downloadFile(device, otaConfig)
        }
    }

    override fun startFirmwareOta(device: HmDevice, otaConfig: RemoteOTAConfig) {
        Logger.d(TAG, "startFirmwareOta otaConfig : $otaConfig")
        reqDfuStart(device, otaConfig)
    }

    private fun reqDfuStart(device: HmDevice, otaConfig: RemoteOTAConfig) {
        upgradeFirmwareFileUtils.reqDfuStart(device, otaConfig)
    }

    /**
     * Protocol-4 devices also get an explicit stop command; download cancel and transfer stop are
     * then requested whatever stage the task is in.
     */
    override fun stopFirmwareOta(device: HmDevice) {
        if (DeviceUtils.isSupportFeatureProtocol4(device.devicePid)) {
            Logger.d("PROTOCOL_4", "stopping ota....")
            PortableControl.stopOTA(device, null)
        }
        downloadFirmwareFileUtils.cancelDownload()
        upgradeFirmwareFileUtils.reqDfuStop()
    }

    override fun applyNewFirmware(device: HmDevice) {
        upgradeFirmwareFileUtils.triggerUpgrade(device)
    }

    /**
     * Runs on the background executor because opening a URL connection blocks. A config with
     * downloadUrl uses it as is when it contains the host or starts with http, otherwise the host
     * is prefixed: "/fw/a.bin" becomes host + "/fw/a.bin". Otherwise firmware.bin is placed under
     * the newer host and the device pid, as hostNew + pid + "/" + bin. The connection only reads
     * headers, filling file size and update date; any exception is logged and the config is still
     * published.
     */
    private fun parseDownloadUrl(device: HmDevice) {
        val remoteOTAConfig = this.remoteOTAConfig
        BackgroundWorker.getExecutor().execute(Runnable {
            if (remoteOTAConfig != null && !TextUtils.isEmpty(remoteOTAConfig!!.downloadUrl)) {
                try {
                    val productUrl = DeviceUtils.appConfig.remoteProductConfigHost
                    var fileUrl: String = DeviceUtils.appConfig.remoteProductConfigHost
                        .toString() +
                            remoteOTAConfig!!.downloadUrl
                    if (remoteOTAConfig != null && remoteOTAConfig!!.downloadUrl != null &&
                        remoteOTAConfig!!.downloadUrl.contains(productUrl)
                    ) {
                        fileUrl = remoteOTAConfig!!.downloadUrl
                    } else if (remoteOTAConfig != null && remoteOTAConfig!!.downloadUrl != null &&
                        remoteOTAConfig!!.downloadUrl.startsWith("http")
                    ) {
                        fileUrl = remoteOTAConfig!!.downloadUrl
                    }

                    val url = URL(fileUrl)
                    val conn = url.openConnection()
                    conn.connect()
                    // URLConnection reports -1 when the server sends no length, and that value is
                    // stored as is.
                    val length = conn.contentLength.toLong()
                    if (remoteOTAConfig != null) {
                        remoteOTAConfig!!.firmwareFileSize = length
                    }
                    // lastModified is 0 when the header is missing, which gives the epoch date.
                    val date = Date(conn.lastModified)
                    if (remoteOTAConfig != null) {
                        remoteOTAConfig!!.firmwareUpdateDate = date
                    }
                    (conn as? HttpURLConnection)?.disconnect()
                    Logger.d(
                        TAG,
                        "remote fw version: " + if ((remoteOTAConfig?.version == null)) null else remoteOTAConfig!!.version
                    )
                } catch (e: java.lang.Exception) {
                    Logger.e(TAG, e.message, e)
                }
            } else {
                if (remoteOTAConfig != null && !TextUtils.isEmpty(remoteOTAConfig!!.firmware?.bin)) {
                    try {
                        // Example: pid P and bin "fw.bin" give hostNew + "P/fw.bin".
                        var fileUrl = DeviceUtils.appConfig.remoteProductConfigHostNew.toString() +
                                device.devicePid + "/" + remoteOTAConfig!!.firmware.bin
                        val url = URL(fileUrl)
                        val conn = url.openConnection()
                        conn.connect()
                        val length = conn.contentLength.toLong()
                        if (remoteOTAConfig != null) {
                            remoteOTAConfig!!.firmwareFileSize = length
                        }
                        val date = Date(conn.lastModified)
                        if (remoteOTAConfig != null) {
                            remoteOTAConfig!!.firmwareUpdateDate = date
                        }
                        (conn as? HttpURLConnection)?.disconnect()
                        Logger.d(
                            TAG,
                            "remote fw version: " + if ((remoteOTAConfig?.firmware?.version == null)) null else remoteOTAConfig!!.firmware.version
                        )
                    } catch (e: java.lang.Exception) {
                        Logger.e(TAG, e.message, e)
                    }
                }
            }

            // The config is stored on the device even if probing failed or neither branch ran;
            // listeners are called only when it is non-null, so a JSON body that parsed to null
            // clears the device config without any callback.
            device.remoteOTAConfig = remoteOTAConfig
            val remoteOTAConfig1: RemoteOTAConfig? = device.remoteOTAConfig
            if (remoteOTAConfig1 != null) {
                listenerList.snapshot.forEach {
                    it.onRemoteConfigRead(device, remoteOTAConfig1)
                }
            }
        })
    }


    companion object {
        /**
         * Log tag shared by every message in this class.
         */
        private const val TAG: String = "OTATaskImpl"
    }
}
