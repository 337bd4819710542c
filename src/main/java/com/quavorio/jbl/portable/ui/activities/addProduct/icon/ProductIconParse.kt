/*
 * Reads product_icon.json from assets into a list of ProductIcon and resolves drawable names to
 * resource ids. The list stays null until init runs. getIcon does not use that list: it scans
 * R.drawable fields by reflection and asks the application context for the matching id.
 */
package com.quavorio.jbl.portable.ui.activities.addProduct.icon

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavorio.jbl.portable.JBLConnectBaseApplication
import com.quavorio.jbl.portable.R
import com.quavorio.log.Logger
import java.io.InputStream
import java.io.InputStreamReader

object ProductIconParse {

    private const val TAG = "ProductIconParse"
    private var productIconList: ArrayList<ProductIcon>? = null
    const val usingProductICon = true
    fun init(context: Context) {
        val inputStream: InputStream = context.assets.open("product_icon.json")
        Logger.d(TAG, "init inputStream: $inputStream")
        val isr = InputStreamReader(inputStream)
        // TypeToken keeps the ProductIcon element type, which erasure would otherwise drop.
        val type = object : TypeToken<ArrayList<ProductIcon>>() {}.type

        productIconList = isr.use { Gson().fromJson(it, type) }
        Logger.d(TAG, "init productIconList : $productIconList")
    }

    fun getIcon(resName: String): Int {
        var drawableId = R.drawable.default_speaker
        val resources = R.drawable::class.java.declaredFields
        val packageName: String = JBLConnectBaseApplication.getJblAppContext().packageName
        for (field in resources) {
            // The match is exact and case-sensitive, so a name that differs only in case returns
            // default_speaker.
            if (resName.equals(field.name)) {
                drawableId = JBLConnectBaseApplication.getJblAppContext().resources
                    .getIdentifier(field.name, "drawable", packageName)
                break
            }
        }
        return drawableId
    }
}
