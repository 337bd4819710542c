/*
 * Loads the supported-device catalogue and flattens it into the lists the add-product screen
 * reads. init stores the context and starts a background thread that fetches the remote JSON. If
 * the response is null, cannot be parsed to an object, or throws, the bundled SupportDevices.json
 * asset is parsed instead. In each case, unless updates are blocked, initAllSupportProduct
 * rebuilds the shared lists from supportDevicesUrlPrt: it drops products the local model list does
 * not know, drops series left empty, and turns each remaining series into a title entry followed
 * by rows of up to two products. The getters return the live lists, so callers see later rebuilds
 * in place.
 */
package com.quavorio.jbl.portable.ui.activities.addProduct.parser

import android.content.Context
import com.google.gson.Gson
import com.quavorio.jbl.portable.ui.activities.addProduct.icon.ProductIconParse
import com.quavorio.legallib.utils.HttpUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.JsonUtil
import java.io.InputStreamReader

object SupportDevicesParse {
    private const val TAG = "SupportDevicesParse"

    /**
     * Inserted between SupportDevicePath and ".json" when the request URL is built.
     */
    const val UrlConfig = ""
    private const val HostUrl = "https://storage.example/portable/app_configs/"
    private const val SupportDevicePath = "support_devices_6.1"
    /**
     * Last parsed catalogue, from the server or the asset, and null until a load succeeds;
     * getSeriesList and getSeriesDevices read it without the supported-product filtering.
     */
    private var supportDevicesUrlPrt: SupportDevicesUrlPrt? = null
    /**
     * Title and content rows in display order, cleared and refilled by initAllSupportProduct.
     */
    private val allSupportProducts: MutableList<ProItem> = mutableListOf<ProItem>()
    /**
     * Receives one TITLE entry for each kept series with a non-null name.
     */
    private val allSupportProductsBitMap: MutableList<ProItemBitMap> = mutableListOf<ProItemBitMap>()
    /**
     * One entry per kept series with a non-null name, in series order.
     */
    private val allSeriesCategories: MutableList<CategoryItemString> = mutableListOf<CategoryItemString>()
    /**
     * Supplies the package name and the asset fallback; while it is null the fallback is skipped.
     */
    private var mContext: Context? = null
    /**
     * While true, a finished fetch neither replaces supportDevicesUrlPrt nor rebuilds the lists,
     * and the asset fallback is not run.
     */
    private var isDataUpdateBlocked = false

    /**
     * Returns at once: the lists fill only after the fetch thread finishes, so they may still be
     * empty or hold older data right after this call.
     */
    fun init(context: Context) {
        Logger.d(TAG, "init called")
        mContext = context
        getSupportedDeviceList()
    }

    /**
     * Rebuilds all three lists from supportDevicesUrlPrt, and only logs when it is null. The
     * filtering works on deep copies, so the stored catalogue keeps every product for
     * getSeriesList and getSeriesDevices.
     */
    private fun initAllSupportProduct() {
        Logger.i(TAG, "initAllSupportProduct enter.")
        supportDevicesUrlPrt?.also {
            Logger.i(TAG, "Original supportDevicesUrlPrt : $it")
            // Indices are read from the original while removals go to this copy, so the same i and
            // j name the same product in both.
            val tempSupportDevicesUrlPrt = it.deepCopy()

            val packageName = mContext?.packageName
            Logger.i(TAG, "initAllSupportProduct packageName: $packageName")

            // Cleared first so a second load replaces the entries rather than appending to them.
            allSupportProducts.clear()
            allSeriesCategories.clear()
            allSupportProductsBitMap.clear()

            // Loop the series to remove the products which are not supported in local model list
            for (i in it.seriesList.indices){
                // Iterate backwards so removals keep the remaining indices valid
                for (j in it.seriesList[i].products.indices.reversed()){
                    // A pid is kept only when DeviceUtils returns an item for it.
                    if(DeviceUtils.getProductItem(it.seriesList[i].products[j].pid) == null) {
                        Logger.d(TAG, "Remove pid as it is not supported in product list : ${it.seriesList[i].products[j].pid}")
                        tempSupportDevicesUrlPrt.seriesList[i].products.removeAt(j)
                    }
                }
            }

            // Deep copy and remove the series which does not have products any more
            val tempSupportDevicesUrlPrt2 = tempSupportDevicesUrlPrt.deepCopy()
            // Counting down and removing from a second copy keeps index i pointing at the same
            // series in both copies.
            val seriesListSize = tempSupportDevicesUrlPrt.seriesList.size
            // notice: use tempSupportDevicesUrlPrt2, not modify seriesList when loop seriesList
            for (i in seriesListSize - 1 downTo 0) {
                if (tempSupportDevicesUrlPrt.seriesList[i].products.size == 0) {
                    Logger.d(TAG, "Remove series : " + tempSupportDevicesUrlPrt.seriesList[i].toString())
                    tempSupportDevicesUrlPrt2.seriesList.removeAt(i)
                }
            }
            Logger.d(TAG, "Updated tempSupportDevicesUrlPrt2 : $tempSupportDevicesUrlPrt2")

            // update the allSeriesCategories's series
            for (i in tempSupportDevicesUrlPrt2.seriesList.indices) {
                val series = tempSupportDevicesUrlPrt2.seriesList[i]
                val seriesName = series.seriesName
                // A series with no name is dropped entirely: it gets no category, title or rows.
                if (seriesName != null) {
                    Logger.i(TAG, "initAllSupportProduct series[$i]: $seriesName")
                    // add series to allSeriesCategories
                    allSeriesCategories.add(
                        CategoryItemString(seriesName, false)
                    )
                    Logger.i(TAG, "initAllSupportProduct, products:  ${series.products}")
                    Logger.i(TAG, "initAllSupportProduct, products.size:  ${series.products.size}")

                    // Rows are the ceiling of size/2: for 5 products, 5/2 = 2 plus 1 for the odd
                    // remainder gives 3 rows, and the last row holds only products[4].
                    var horizontalCount = 0
                    val size = series.products.size
                    horizontalCount = size / 2
                    val oddEven = size % 2
                    if (oddEven == 1) {
                        horizontalCount = horizontalCount + 1
                    }
                    Logger.i(TAG, "initAllSupportProduct, horizontalCount: ${horizontalCount} ")
                    Logger.i(TAG, "initAllSupportProduct, oddEven: ${oddEven} ")

                    // The title entry carries only the type and series name; its device fields
                    // keep their defaults.
                    val title = ProItem(
                        type = ProItemType.TITLE.ordinal,
                        seriesName = seriesName
                    )

                    Logger.i(TAG, "initAllSupportProduct, --------TITLE: $title")
                    allSupportProducts.add(title)
                    allSupportProductsBitMap.add(ProItemBitMap(type = ProItemType.TITLE.ordinal, seriesName = seriesName))

                    if (horizontalCount > 0) {
                        for (j in 0..< horizontalCount) {
                            val leftIndex = j * 2
                            val leftProductImage = series.products[leftIndex].productImage
                            // -1 stands for no image when productImage is null.
                            val leftRID = leftProductImage?.let { it1 -> ProductIconParse.getIcon(it1) } ?: -1
                            val leftLinkFileName = series.products[leftIndex].linkFileName?.toString()
                            val rightIndex = leftIndex + 1

                            // On the last row of an odd-sized series, rightIndex equals size, so
                            // the right side is treated as absent with -1.
                            val rightRID = if (rightIndex < series.products.size) {
                                series.products[rightIndex].productImage?.let { it1 -> ProductIconParse.getIcon(it1) } ?: -1
                            } else {
                                -1
                            }
                            // A right product that has no image or no name sends the row down the
                            // left-only branch, so that right product is not shown.
                            if (rightRID != -1 && series.products[rightIndex].productName != null) {
                                val leftProductName = series.products[leftIndex].productName
                                val rightProductName = series.products[rightIndex].productName
                                val leftProductPid = series.products[leftIndex].pid
                                val leftProductMid = series.products[leftIndex].mid
                                val rightProductPid = series.products[rightIndex].pid
                                val rightProductMid = series.products[rightIndex].mid
                                val rightLinkFileName = series.products[rightIndex].linkFileName?.toString()
                                // The whole row is skipped when the left name is null.
                                if (leftProductName != null && rightProductName != null) {
                                    val productItem =
                                        ProItem(type = ProItemType.CONTENT.ordinal,
                                            seriesName = seriesName,
                                            leftDeviceName = leftProductName,
                                            leftImageResId = leftRID,
                                            leftLinkUrl = leftLinkFileName,
                                            rightDeviceName = rightProductName,
                                            rightImageResId = rightRID,
                                            rightLinkUrl = rightLinkFileName,
                                            leftPID = leftProductPid,
                                            rightPID = rightProductPid,
                                            leftMID = leftProductMid,
                                            rightMID = rightProductMid
                                        )
                                    Logger.i(TAG, "initAllSupportProduct, else proItem: $productItem")
                                    allSupportProducts.add(productItem)
                                }
                            } else {
                                // place null to constructed ProItem
                                val leftProductName = series.products[leftIndex].productName
                                if (leftProductName != null) {
                                    // Left-only row: the right fields are null and rightImageResId
                                    // is 0 rather than -1.
                                    val productItem =
                                        ProItem(type = ProItemType.CONTENT.ordinal,
                                            seriesName = seriesName,
                                            leftDeviceName = leftProductName,
                                            leftImageResId = leftRID,
                                            leftLinkUrl = leftLinkFileName,
                                            rightDeviceName = null,
                                            rightImageResId = 0,
                                            rightLinkUrl = null,
                                            leftPID = series.products[leftIndex].pid,
                                            rightPID = null,
                                            leftMID = series.products[leftIndex].mid,
                                            rightMID = null
                                        )
                                    Logger.i(TAG, "initAllSupportProduct, proItem: $productItem")
                                    allSupportProducts.add(productItem)
                                }
                            }
                        }
                    }
                }
            }
        }

        Logger.i(TAG, "initAllSupportProduct, allSupportProducts: $allSupportProducts , allSupportProductsBitMap: $allSupportProductsBitMap")
    }

    /**
     * Fallback loader for the bundled asset. An error while opening or parsing it is logged and
     * leaves the earlier catalogue in place.
     */
    private fun initSupportDevicesLocal(context: Context) {
        try {
            // use closes the asset stream even when parsing throws.
            context.assets.open("SupportDevices.json").use {
                val inputStreamReader = InputStreamReader(it)
                val gson = Gson()
                supportDevicesUrlPrt = gson.fromJson(inputStreamReader, SupportDevicesUrlPrt::class.java)
                initAllSupportProduct()
            }
        } catch (e: Exception) {
            Logger.e(TAG, "initSupportDevicesLocal, exception", e)
        }

        Logger.d(TAG, "initSupportDevicesLocal supportDevicesUrlPrt: $supportDevicesUrlPrt ")
    }

    /**
     * Runs on a new thread so the HTTP request stays off the caller's thread. Parsed data replaces
     * the catalogue. A null response or null parse result falls back to the asset, and so does an
     * exception. Each path checks isDataUpdateBlocked first.
     */
    private fun getSupportedDeviceList() {
        Thread {
            try {
                Logger.d(TAG, "getSupportedDeviceList called")
                val supportedDeviceList = HttpUtils.request(HostUrl + SupportDevicePath + UrlConfig + ".json")
                Logger.d(TAG, "supportedDeviceList= $supportedDeviceList")
                var data = if (supportedDeviceList != null) {
                    JsonUtil.getJson()
                        .fromJson(supportedDeviceList, SupportDevicesUrlPrt::class.java)
                } else
                    null
                if (data != null) {
                    Logger.d(TAG, "supportedDeviceList: $data")
                    if (!isDataUpdateBlocked) {
                        supportDevicesUrlPrt = data
                        initAllSupportProduct()
                    }
                }
                if (data == null) {
                    if (!isDataUpdateBlocked) {
                        mContext?.also {
                            initSupportDevicesLocal(it)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e(TAG, "", e)
                if (!isDataUpdateBlocked) {
                    mContext?.also {
                        initSupportDevicesLocal(it)
                    }
                }
            }
        }.start()
    }

    // Block/unblock the data update outside of addProduct when addProduct opened
    fun blockDataUpdateWhenAddProductOpened(isBocked: Boolean) {
        // Only the fetch thread reads this flag, and setting it back to false does not start a
        // reload.
        isDataUpdateBlocked = isBocked
    }

    /**
     * Returns the same list object that each rebuild clears and refills.
     */
    fun getAllSupportProducts(): MutableList<ProItem> {
        return allSupportProducts
    }

    fun getAllSupportProductsBitMaps(): MutableList<ProItemBitMap> {
        return allSupportProductsBitMap
    }

    fun getAllSeriesCategories(): MutableList<CategoryItemString> {
        return allSeriesCategories
    }

    /**
     * Returns the unfiltered catalogue, which still includes the products and series removed from
     * the display lists, or null before any load.
     */
    fun getSeriesList(): MutableList<SupportSeriesUrl>? {
        return supportDevicesUrlPrt?.seriesList
    }

    /**
     * Matches the series by exact name in the unfiltered catalogue; an empty name or no match
     * gives null.
     */
    fun getSeriesDevices(seriesName: String): MutableList<SeriesDeviceUrl>? {
        if(seriesName.length > 0) {
            supportDevicesUrlPrt!!.seriesList.forEach { series ->
                if(seriesName == series.seriesName) {
                    return series.products
                }
            }
        }
        return null
    }

    fun getName(): String {
        return ""
    }
}
