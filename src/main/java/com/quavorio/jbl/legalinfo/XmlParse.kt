/*
 * Keeps a process-wide cache of legal document entries, built from a remote XML index. getData
 * starts a worker thread that runs parseXml, then versionCompare. versionCompare uses isVerChanged
 * and saveFile to download newer documents into the app files directory and clears the agreement
 * flag. If parsing fails, doException fills the cache with fallback entries. Once the cache is
 * non-empty, later getData calls hand it straight to the listener without fetching again.
 */
package com.quavorio.jbl.legalinfo

import android.content.Context
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.storage.SPHelper
import com.quavorio.log.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.StringTokenizer
import kotlin.concurrent.thread
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * @Description: use to parse the xml data for legal infomation
 */
object XmlParse {
    private const val TAG = "XmlParse"

    /**
     * The shared cache. It is filled by versionCompare and replaced only by doException, and it is
     * never refetched while non-empty.
     */
    private var mListData: MutableList<XmlData> = mutableListOf()
    /**
     * Holds the listener from the most recent getData call. doException reports to this one, so a
     * newer call replaces an older listener.
     */
    private var mListener: XmlListener? = null

    fun getData(context: Context, url: String, listener: XmlListener?) {
        mListener = listener
        // The check is not synchronized, so two calls made while the cache is still empty each
        // start a fetch thread.
        if (mListData.isEmpty()) {
            thread {
                val list = parseXml(url)
                if (list != null) {
                    versionCompare(context, list)
                    // The listener receives the shared list itself, so later changes to the cache
                    // are visible through it.
                    listener?.getData(mListData)
                } else {
                    doException()
                }
            }
        } else {
            listener?.getData(mListData)
        }
    }

    /**
     * Replaces the cache with two fallback entries, each at version "1.0.0" with an empty url and
     * a bundled file name. Stored versions and the agreement flag are left unchanged.
     */
    private fun doException() {
        synchronized(mListData) {
            mListData.clear()
            mListData.add(
                XmlData(
                    LegalConstants.NAME_EULA,
                    "1.0.0",
                    "",
                    LegalConstants.EULA_FILE
                )
            )
            mListData.add(
                XmlData(
                    LegalConstants.NAME_PRIVACY_POLICY,
                    "1.0.0",
                    "",
                    LegalConstants.PRIVACY_POLICY_FILE
                )
            )
        }
        if (mListener != null) {
            mListener?.getData(mListData)
        }
    }

    /**
     * Returns null on any failure: an IOException while connecting leaves list null, and any
     * exception during parsing returns null directly. An index with no Release tags gives an empty
     * list.
     */
    private fun parseXml(str: String): MutableList<XmlData>? {
        var list: MutableList<XmlData>? = null
        try {
            val url = URL(str)
            val urlConnection = url.openConnection() as HttpURLConnection
            // Only a 10-second connect timeout is set; reads have none.
            urlConnection.connectTimeout = 1000 * 10
            urlConnection.connect()
            try {
                list = ArrayList<XmlData>()
                val factory = XmlPullParserFactory.newInstance()
                val parser = factory.newPullParser()
                parser.setInput(urlConnection.inputStream, null)
                var evtType = parser.eventType
                val sb = StringBuilder()
                var item = XmlData("", "", "", "")
                while (evtType != XmlPullParser.END_DOCUMENT) {
                    when (evtType) {
                        XmlPullParser.START_TAG -> {
                            // Name and version are taken by attribute position (first, then
                            // second), not by attribute name. This start-tag match ignores case,
                            // while the end-tag match below is case-sensitive.
                            if ("Release".equals(parser.name, true)) {
                                item = XmlData("", "", "", "")
                                item.name = parser.getAttributeValue(0)
                                item.version = parser.getAttributeValue(1)
                            }
                            // The buffer is reset on every start tag, so the url is the text after
                            // the last opening tag. For example, <Release n v>path</Release> gives
                            // url "path".
                            sb.setLength(0)
                        }
                        XmlPullParser.TEXT -> {
                            // The predicate strips leading and trailing characters at or below a
                            // space, which covers whitespace and control characters.
                            sb.append(parser.text.trim { it <= ' ' })
                        }
                        XmlPullParser.END_TAG -> {
                            if (parser.name == "Release") {
                                item.url = sb.toString()
                                // file stays empty here until versionCompare assigns it.
                                list.add(item)
                            }
                        }
                    }
                    evtType = parser.next()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                urlConnection.disconnect()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Handles only entries whose name matches the EULA or privacy-policy key. Any other entry is
     * neither cached nor downloaded.
     */
    private fun versionCompare(context: Context, list: MutableList<XmlData>?) {
        if (list != null && !list.isEmpty()) {
            for (item in list) {
                if (item.name == LegalConstants.NAME_EULA) {
                    val eulaVer = SPHelper.getString(context, LegalConstants.NAME_EULA, "")
                    Logger.d("legaltest", "eulaVer == $eulaVer , item.version = ${item.version}")
                    // Example: a stored "2.0.1" against a remote "2.1.0" counts as changed, so the
                    // agreement flag is cleared and the document is downloaded.
                    if (isVerChanged(item.version, eulaVer!!)) {
                        Logger.d("legaltest", "set false")
                        JBLConnectPreferences.setBoolean("legal_info_agreed", false, context)
                        // The new version is stored only once the download has succeeded.
                        val filePath: String = context.filesDir.path + File.separator + LegalConstants.EULA_FILE
                        saveFile(item.url, filePath, context)
                        // Only entries downloaded here point at the local copy; others keep the
                        // remote url.
                        if (File(filePath).exists()) {
                            SPHelper.putString(context, LegalConstants.NAME_EULA, item.version)
                            item.url = filePath
                        }
                    }
                    // The local file name is set whether or not the version changed.
                    item.file = LegalConstants.EULA_FILE
                    // contains uses data-class equality on all four fields, so an entry that
                    // differs only in url or version is added again.
                    if (mListData.isEmpty() || !mListData.contains(item)) {
                        mListData.add(item)
                    }
                } else if (item.name == LegalConstants.NAME_PRIVACY_POLICY) {
                    val privacyVer = SPHelper.getString(context, LegalConstants.NAME_PRIVACY_POLICY, "")
                    // Follows the same steps as the EULA branch, but with the privacy-policy key
                    // and file.
                    val changed = isVerChanged(item.version, privacyVer!!)

                    Logger.d("legaltest", "privacyVer == $privacyVer,item.version = ${item.version}")
                    if (changed) {
                        Logger.d("legaltest", "set false")
                        JBLConnectPreferences.setBoolean("legal_info_agreed", false, context)
                        val filePath: String =
                            context.filesDir.path + File.separator + LegalConstants.PRIVACY_POLICY_FILE
                        saveFile(item.url, filePath, context)
                        if (File(filePath).exists()) {
                            SPHelper.putString(context, LegalConstants.NAME_PRIVACY_POLICY, item.version)
                            item.url = filePath
                        }
                    }
                    item.file = LegalConstants.PRIVACY_POLICY_FILE
                    if (mListData.isEmpty() || !mListData.contains(item)) {
                        mListData.add(item)
                    }
                }
            }
        }
    }

    /**
     * @param liveVersion live version
     * @param curVersion version on device which existed
     * @return true if live version is changed
     * false otherwise
     */
    private fun isVerChanged(liveVersion: String, curVersion: String): Boolean {
        val liveArray = arrayOfNulls<String>(3)
        val devArray = arrayOfNulls<String>(3)
        var index = 0
        var tokenizer = StringTokenizer(liveVersion, ".")
        while (tokenizer.hasMoreTokens()) {
            liveArray[index] = tokenizer.nextToken()
            index++
        }
        index = 0
        tokenizer = StringTokenizer(curVersion, ".")
        while (tokenizer.hasMoreTokens()) {
            devArray[index] = tokenizer.nextToken()
            index++
        }
        // first check major num
        if ((liveArray[0]?.toInt() ?: 0) > (devArray[0]?.toInt() ?: 0)) {
            return true
        }
        if ((liveArray[0]?.toInt() ?: 0) < (devArray[0]?.toInt() ?: 0)) {
            return false
        }

        // then check minor num
        if ((liveArray[1]?.toInt() ?: 0) > (devArray[1]?.toInt() ?: 0)) {
            return true
        }

        if ((liveArray[1]?.toInt() ?: 0) < (devArray[1]?.toInt() ?: 0)) {
            return false
        }

        // then check patch num
        if ((liveArray[2]?.toInt() ?: 0) > (devArray[2]?.toInt() ?: 0)) {
            return true
        }
        return false
    }

    /**
     * Copies the response body to strFile only on HTTP 200. On any other code or an IOException,
     * the file at that path is deleted, even one left by an earlier download, so versionCompare's
     * existence check then fails.
     */
    private fun saveFile(surl: String, strFile: String, context: Context) {
        Logger.i("legaltest =", "$surl, $strFile")
        var httpConn: HttpURLConnection? = null
        val file = File(strFile)
        var saved = false
        try {
            val url = URL(surl)
            httpConn = url.openConnection() as HttpURLConnection
            // Reading responseCode already sends the request, so the connect() call below starts
            // no new one.
            val responseCode = httpConn.responseCode
            if (HttpURLConnection.HTTP_OK == responseCode) {
                httpConn.connect()

                //得到网络返回的输入流
                httpConn.inputStream.use { `is` ->
                    FileOutputStream(file).use { os ->
                        // Copies one byte per call until end of stream. An IOException here is
                        // caught below, and the partly written file is removed.
                        var temp = `is`.read()
                        while (temp != -1) {
                            os.write(temp)
                            temp = `is`.read()
                        }
                    }
                }
                saved = true
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            httpConn?.disconnect()
            if (!saved) {
                file.delete()
            }
        }
    }

}
