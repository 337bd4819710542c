/*
 * Downloads OTA firmware images for a device into a folder under the app's internal files
 * directory and checks each against an expected MD5 before reporting it usable. The public
 * downloadFile first asks isValid whether a matching file is already there. A match completes at
 * once on the caller's thread. Otherwise a background task builds the URL and save path and runs
 * the private downloadFile, which streams the body to disk, updates progress and compares
 * checksums. Results reach the caller only through the DownloadListener given to setListener, and
 * the open connection and streams live in fields so cancelDownload can close them from another
 * thread.
 */
package com.quavorio.sdk.impl.ota

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.quavorio.log.Logger
import com.quavorio.sdk.concurrent.BackgroundWorker
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.ota.RemoteOTAConfig
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.FileUtil
import com.quavorio.sdk.utils.MD5Util
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Keeps the state of one transfer in its fields, so a second download started before the first
 * ends replaces the references that cancelDownload closes.
 */
class DownloadFirmwareFileUtils(
    context: Context
) {
    companion object {
        private const val TAG = "DownloadFirmwareFileUtils"
        /**
         * Appended directly to filesDir, so paths read <filesDir>/ota_firmware/<name>; the slashes
         * on both sides are needed for that concatenation.
         */
        const val LOCAL_FIRMWARE_FOLDER = "/ota_firmware/"
    }

    /**
     * Stores the application context rather than the one passed in, so the instance does not hold
     * on to a shorter-lived context.
     */
    private val context: Context = context.applicationContext

    private var mListener: DownloadListener? = null

    /**
     * Set by the private downloadFile on a worker thread and read by cancelDownload on another
     * thread; cleared after a normal finish.
     */
    private var mInputStream: InputStream? = null
    private var mOutput: FileOutputStream? = null
    private var mURLConnection: HttpURLConnection? = null

    /**
     * Percent of the current file written, from 0 to 100. It is set to 100 when an existing file
     * passes the checksum, and it is not updated while the server reports no content length.
     */
    var progress: Int = 0
        private set

    /**
     * Callbacks run on the thread that triggered them: the caller's thread for the first start
     * event and for an existing valid file, and the background worker during a transfer.
     */
    interface DownloadListener {

        fun onDownloadStart(device: HmDevice)

        fun onDownloadProgressChanged(device: HmDevice)

        fun onDownloadCompleted(device: HmDevice, remoteOTAConfig: RemoteOTAConfig)

        fun onDownloadError(device: HmDevice)
    }

    fun setListener(listener: DownloadListener?) {
        mListener = listener
    }

    /**
     * Closes the streams and connection held in fields from a worker thread while the private
     * downloadFile may still be using them. A write to the closed output then raises an
     * IOException in that method.
     */
    fun cancelDownload() {
        BackgroundWorker.getExecutor().execute(Runnable {
            try {
                mOutput?.close()
                mInputStream?.close()
                mURLConnection?.disconnect()
            } catch (e: IOException) {
            }
        })
    }

    fun downloadFile(device: HmDevice, otaConfig: RemoteOTAConfig) {
        onDownloadStart(device)
        // True when the product entry for the device's pid has a non-empty dynamicOTAUrl. This
        // flag picks both the URL scheme and which checksum field is compared.
        val isDynamicOTAURL =
            (DeviceUtils.getProductItem(device.devicePid).dynamicOTAUrl?.length?: 0 > 0)
        // A stored file with a matching MD5 skips the network. onDownloadStart has already fired,
        // so the listener sees start followed by completed.
        if (isValid(isDynamicOTAURL, otaConfig)) {
            onDownloadCompleted(device, otaConfig)
        } else if (!isDynamicOTAURL) {
            BackgroundWorker.getExecutor().execute(Runnable {
                val remoteOtaConfigHost =
                    DeviceUtils.getAppConfig().getRemoteProductConfigHost()
                val url = DeviceUtils.getAppConfig().getRemoteProductConfigHost() + otaConfig.downloadUrl
                val downloadUrl = otaConfig.downloadUrl
                // keep the url as is when it is already absolute, otherwise prefix the config host
                val variantUrl = if (downloadUrl.contains(remoteOtaConfigHost) || otaConfig.downloadUrl.startsWith("http")) {
                    otaConfig.downloadUrl
                } else {
                    url
                }
                downloadFile(
                    isDynamicOTAURL,
                    device,
                    otaConfig,
                    variantUrl,
                    "${context.filesDir}$LOCAL_FIRMWARE_FOLDER${FileUtil.getFileNameByUrl(otaConfig.downloadUrl)}"
                )
            })


        } else {
            BackgroundWorker.getExecutor().execute(Runnable {
                val remoteOtaHost =
                    DeviceUtils.getAppConfig().getRemoteProductConfigHostNew()

                // Example: pid 42 and bin "app.bin" give <new host>42/app.bin. The same bin name
                // becomes the local file name, matching the path isValid checks.
                val url =("${DeviceUtils.getAppConfig().getRemoteProductConfigHostNew()}${device.devicePid}/${otaConfig.firmware?.bin}")
                downloadFile(
                    isDynamicOTAURL,
                    device,
                    otaConfig,
                    url,
                    "${context.filesDir}$LOCAL_FIRMWARE_FOLDER${otaConfig.firmware?.bin}"
                )
            })
        }
    }

    private fun copyFile(src: File?, desc: File?) {
        try {
            if (src != null && desc != null) {
                if (desc.exists()) desc.delete() else desc.createNewFile()
                val fis = FileInputStream(src)
                val fos = FileOutputStream(desc)
                val buffer = ByteArray(1024)
                var k: Int
                while (-1 != fis.read(buffer).also { k = it }) {
                    fos.write(buffer, 0, k)
                }
                fis.close()
                fos.flush()
            } else {
                throw FileNotFoundException("")
            }
        } catch (e: Exception) {
            Log.w(TAG, "", e)
        }
    }

    private fun downloadFile(
        isDynamicOTAURL: Boolean,
        device: HmDevice,
        remoteOTAConfig: RemoteOTAConfig,
        url: String?,
        savePath: String
    ) {
        // An empty URL returns without any listener callback, so the caller receives neither
        // completion nor error.
        if (TextUtils.isEmpty(url)) {
            return
        }
        // Rejects save paths that resolve outside the firmware folder, such as a name containing
        // "../", before any file is created.
        if (!isInsideFirmwareFolder(savePath)) {
            onDownloadError(device)
            return
        }
        try {
            mURLConnection = URL(url).openConnection() as HttpURLConnection
            mInputStream = mURLConnection?.inputStream
            // contentLength is -1 when the server does not report a length; progress is then left
            // unchanged.
            val length = mURLConnection?.contentLength ?: 0
            if (mInputStream != null) {
                // download
                val outputFile = File(savePath)
                // FileOutputStream truncates an existing file, so an earlier partial download is
                // overwritten rather than appended to.
                if (!outputFile.exists()) {
                    outputFile.createNewFile()
                }
                mOutput = FileOutputStream(outputFile)
                val buffer = ByteArray(1024 * 5)
                var len: Int
                var current = 0
                onDownloadStart(device)
                Logger.d(  TAG, "onDownloadStart savePath : $savePath")
                while (mInputStream!!.read(buffer).also { len = it } != -1) {
                    mOutput?.write(buffer, 0, len)
                    mOutput?.flush()
                    current += len
                    // Example: 2500 of 10000 bytes gives 25; integer division rounds down.
                    if (length > 0) progress = current * 100 / length
                    Logger.d(  TAG, "onDownloadProgressChanged progress : $progress  length : $length")
                    onDownloadProgressChanged(device)
                }

                // clean
                mOutput?.flush()
                mOutput?.close()
                // Clearing the fields here leaves the finally block nothing to close again on the
                // normal path.
                mOutput = null
                mInputStream!!.close()
                mInputStream = null
                mURLConnection?.disconnect()

                // check md5
                val downloadFileCheckSum =
                    MD5Util.md5ForFile(savePath)
                Logger.d(  TAG, "checksum of downloadFile: $downloadFileCheckSum")
                Logger.d(  TAG, "checksum of remoteOTAConfig: ${remoteOTAConfig.checkSum}")
                // Static configs compare against checkSum and dynamic ones against firmware.md5.
                // The comparison ignores case, so upper- and lower-case hex digests match.
                var checkSum = remoteOTAConfig.checkSum ?: ""
                if (isDynamicOTAURL){
                    checkSum = remoteOTAConfig?.firmware?.md5 ?: ""
                }
                if (checkSum != null && checkSum.equals(
                        downloadFileCheckSum,
                        ignoreCase = true
                    )
                ) {
                    onDownloadCompleted(device, remoteOTAConfig)
                } else {
                    // A mismatched file is deleted so a later isValid call cannot accept it.
                    File(savePath).delete()
                    onDownloadError(device)
                }
            }
        } catch (e: IOException) {
            // Network and file errors end here, including a write to a stream that cancelDownload
            // has already closed.
            onDownloadError(device)
        } finally {
            // Closes whatever the normal path did not reach after an exception; the connection is
            // not disconnected here.
            try {
                mInputStream?.close()
                if (mOutput != null) {
                    mOutput!!.close()
                }
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Computes the path the matching download would use and records it in otaConfig.localPath
     * whether or not the file exists. Returns true only when that file exists and its MD5 equals
     * the expected value.
     */
    private fun isValid(isDynamicOTAURL: Boolean, otaConfig: RemoteOTAConfig): Boolean {
        val internalRootFile = File("${context.filesDir}$LOCAL_FIRMWARE_FOLDER")
        if (!internalRootFile.exists()) {
            internalRootFile.mkdir()
        }
        var dfuPath = if (!isDynamicOTAURL){
            "${context.filesDir}$LOCAL_FIRMWARE_FOLDER${FileUtil.getFileNameByUrl(otaConfig.downloadUrl)}"
        }else{
            "${context.filesDir}$LOCAL_FIRMWARE_FOLDER${otaConfig?.firmware?.bin}"
        }
        otaConfig.localPath = dfuPath
        Logger.d(  TAG, "dfuPath file : $dfuPath")
        if (!isInsideFirmwareFolder(dfuPath)) {
            return false
        }

        var valid = false
        val destFfile = File(dfuPath)
        if (destFfile.exists()) {
            val localFileChekcSum = MD5Util.md5ForFile(dfuPath)
            // For a local OTA the expected checksum is replaced with the file's own digest, so an
            // existing file is accepted as it is.
            if (otaConfig.localOta) {
                otaConfig.checkSum = localFileChekcSum
            }
            var checkSum = otaConfig.checkSum
            if (isDynamicOTAURL){
                checkSum = otaConfig?.firmware?.md5
            }
            if (localFileChekcSum != null && localFileChekcSum.equals(
                    checkSum,
                    ignoreCase = true
                )
            ) {
                valid = true
                progress = 100
            } else {
                Logger.d(  TAG, "delete file : $dfuPath")
                // A mismatched file is removed so the network download can write a fresh copy.
                destFfile.delete()
            }
        } else {
            Logger.d(  TAG, "file $dfuPath not exist!")
            // When the expected file is missing, each entry in the firmware folder is deleted.
            // File.delete does not remove non-empty directories.
            if (internalRootFile.isDirectory) {
                val files = internalRootFile.list()
                if (files != null) {
                    for (file in files) {
                        File(internalRootFile, file).delete()
                        Logger.d(  TAG, "delete sub file : $file")
                    }
                }
            }
        }
        return valid
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links. Requiring the base plus a
     * separator as the prefix rejects sibling folders such as ota_firmware2 and the folder itself.
     * Example: <filesDir>/ota_firmware/../x.bin becomes <filesDir>/x.bin and fails. An IOException
     * while resolving counts as outside.
     */
    private fun isInsideFirmwareFolder(path: String): Boolean {
        return try {
            val basePath = File("${context.filesDir}$LOCAL_FIRMWARE_FOLDER").canonicalPath
            File(path).canonicalPath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * These forwarders do nothing when no listener is set.
     */
    private fun onDownloadCompleted(
        device: HmDevice,
        remoteOTAConfig: RemoteOTAConfig
    ) {
        mListener?.onDownloadCompleted(device, remoteOTAConfig)
    }

    private fun onDownloadStart(device: HmDevice) {
        mListener?.onDownloadStart(device)
    }

    private fun onDownloadError(
        device: HmDevice,
        ) {
        mListener?.onDownloadError(device)
    }

    private fun onDownloadProgressChanged(device: HmDevice) {
        mListener?.onDownloadProgressChanged(device)
    }
}
