/*
 * Fills a RecyclerView with the supported products, where each row is either a series title or a
 * row of up to two product cells. Both the item count and each bind read
 * SupportDevicesParse.getAllSupportProducts() again, so the list must not change between those
 * calls. Tapping a cell passes its visible name and product ID through goLink to startStudyHelp.
 * That method opens OpenJBLOneActivity for names containing the wifi string, and
 * PairTutorialActivityTwo with a quick-start guide URL for everything else.
 */
package com.quavorio.jbl.portable.ui.activities.addProduct

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.OpenJBLOneActivity
import com.quavorio.jbl.portable.ui.activities.addProduct.parser.ProItemType
import com.quavorio.jbl.portable.ui.activities.addProduct.parser.SupportDevicesParse
import com.quavorio.jbl.portable.ui.activities.tutorial.PairTutorialActivityTwo
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.jbl.portable.utils.QSGUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.utils.DeviceUtils

/**
 * The context is used to read string resources and to start activities straight from a click
 * listener.
 */
class ProductItemAdapter(
    private var context: Context,
    var click: MutableLiveData<String>
) : RecyclerView.Adapter<ProductItemAdapter.ProductViewHolder>() {

    companion object {
        const val HEADER = 1
        val TAG: String = ProductItemAdapter::class.java.simpleName
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ProductViewHolder {

        val layoutInflater = LayoutInflater.from(viewGroup.context)

        // Every view type inflates the same layout; rows differ only by which child views bind
        // shows or hides. Passing false leaves attaching the view to the RecyclerView.
        val listItem = layoutInflater.inflate(
            R.layout.product_item,
            viewGroup, false
        )
        return ProductViewHolder(listItem)
    }

    override fun onBindViewHolder(viewHolder: ProductViewHolder, position: Int) {
        // The position indexes the same list whose size getItemCount reports.
        val proItem = SupportDevicesParse.getAllSupportProducts()[position]

        // Item types are compared by enum ordinal, so type holds ProItemType.TITLE.ordinal for
        // header rows.
        if (proItem.type == ProItemType.TITLE.ordinal) {
            viewHolder.apply {
                // A series named like the wifi string, ignoring case, gets a composed label
                // instead of its raw name.
                if (proItem.seriesName.equals(context.getString(R.string.wifi), ignoreCase = true)) {
                    categoryTexView.text = ("WI-FI ${context.getString(R.string.speakers)}")
                } else {
                    categoryTexView.text = proItem.seriesName
                }
                // Holders are recycled, so each branch must set the visibility of both the title
                // and the product row.
                deviceNameLinearLayout.visibility = View.GONE
                categoryTexView.visibility = View.VISIBLE
            }
        } else {
            viewHolder.categoryTexView.visibility = View.GONE
            viewHolder.apply {
                deviceNameLinearLayout.visibility = View.VISIBLE
                leftTexView.text = proItem.leftDeviceName
                // -100 marks a missing image. The left icon is hidden with GONE, but the right one
                // uses INVISIBLE so it keeps its space.
                if (proItem.leftImageResId != -100) {
                    proItem.leftPID?.let { lPID ->
                        val leftMid = proItem.leftMID
                        leftMid?.let { mID ->
                            if (DeviceUtils.isBoombox4Pid(lPID)) {
                                // A zero-duration animate sets the scale at once. The else branch
                                // resets it to 1 because a recycled view keeps its old scale.
                                leftImageView.animate().scaleX(1.2f).scaleY(1.2f)
                                    .setDuration(0)
                            } else {
                                leftImageView.animate().scaleX(1f).scaleY(1f)
                                    .setDuration(0)
                            }
                            // The icon loads only when both the PID and the MID are non-null, with
                            // default_speaker as the fallback drawable.
                            UiUtils.loadProductIcon(
                                context,
                                leftImageView,
                                lPID,
                                mID,
                                R.drawable.default_speaker
                            )
                        }
                    }
                    leftImageView.visibility = View.VISIBLE
                } else {
                    leftImageView.visibility = View.GONE
                }
                // A null right name hides its text, which leaves the row with one product.
                proItem.rightDeviceName?.let { rightDevName ->
                    rightTexView.text = rightDevName
                    rightTexView.visibility = View.VISIBLE
                } ?: run {
                    rightTexView.visibility = View.GONE
                }


                // The right icon also needs a non-null rightMID before it is shown.
                if (proItem.rightImageResId != -100 && proItem.rightMID != null) {
                    proItem.rightPID?.let { rightPID ->
                        proItem.rightMID?.let { rightMid ->
                            if (DeviceUtils.isBoombox4Pid(rightPID)) {
                                rightImageView.animate().scaleX(1.2f).scaleY(1.2f)
                                    .setDuration(0)
                            } else {
                                rightImageView.animate().scaleX(1f).scaleY(1f)
                                    .setDuration(0)
                            }
                            UiUtils.loadProductIcon(
                                context,
                                rightImageView,
                                rightPID,
                                rightMid,
                                R.drawable.default_speaker
                            )
                        }
                    }
                    rightImageView.visibility = View.VISIBLE
                } else {
                    rightImageView.visibility = View.INVISIBLE
                }

                // Each bind replaces the listener, so the closure always holds this row's proItem.
                // The name sent on is whatever the cell's TextView shows, and nothing happens when
                // leftPID is null.
                deviceNameOneRelativeLayout.setOnClickListener { it ->
                    val tvText = it.findViewById<TextView>(R.id.deviceNameOneTexView)
                    proItem.leftPID?.let { lPID ->
                        goLink(tvText, lPID)
                    }
                }

                deviceNameTwoRelativeLayout.setOnClickListener {
                    val tvText = it.findViewById<TextView>(R.id.deviceNameTwoTexView)
                    proItem.rightPID?.let { rPID ->
                        goLink(tvText, rPID)
                    }
                }
            }
        }
    }

    /**
     * Builds the model name by putting a fixed prefix and a space before the visible text. The
     * when branches run in order and the first match wins: project-rock names keep their raw text,
     * and endurance-race names become one fixed string.
     */
    private fun goLink(tv: TextView, fromDevice: String) {
        // The cast requires the TextView's text to be a plain String.
        val tvText = tv.text as String
        var deviceName = "JBL $tvText"
        when {
            AppUtils.isUAProjectRock(tvText) -> {
                deviceName = tvText
            }
            // This check runs on the prefixed name, not the raw text.
            AppUtils.isEnduranceRaceTws(deviceName) -> {
                deviceName = "JBL ENDURANCE RACE TWS"
            }
        }
        Logger.d(TAG, "goLink tvText $tvText deviceName: $deviceName")
        startStudyHelp(deviceName, tvText, fromDevice)
    }

    override fun getItemCount(): Int {
        return SupportDevicesParse.getAllSupportProducts().size
    }

    /**
     * Looks up the row's child views once per holder so that bind does not repeat findViewById.
     */
    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var categoryTexView: TextView = view.findViewById(R.id.categoryTexView)
        var deviceNameOneRelativeLayout: RelativeLayout = view.findViewById(R.id.deviceNameOneRelativeLayout)
        var deviceNameTwoRelativeLayout: RelativeLayout = view.findViewById(R.id.deviceNameTwoRelativeLayout)
        var deviceNameLinearLayout: LinearLayout = view.findViewById(R.id.deviceNameLinearLayout)
        var leftTexView: TextView = view.findViewById(R.id.deviceNameOneTexView)
        var rightTexView: TextView = view.findViewById(R.id.deviceNameTwoTexView)
        var leftImageView: ImageView = view.findViewById(R.id.deviceNameOneImageView)
        var rightImageView: ImageView = view.findViewById(R.id.deviceNameTwoImageView)
    }

    private fun startStudyHelp(deviceName: String, tvText: String, fromDevice: String) {
        val bundle = Bundle()
        bundle.putString("DEVICE MODEL NAME", deviceName)
        Logger.d(TAG, "startStudyHelp deviceName : $deviceName")

        // Name without spaces, trimmed of control characters; only logged
        var firstIndex = 0
        // Strips all spaces, then trims characters with codes up to the space code from both ends.
        // For example, "A B\n" becomes "AB\n", endIndex drops from 2 to 1, and "AB" is logged.
        var endIndex = tvText.replace(" ", "").length - 1

        while (firstIndex <= endIndex &&
            tvText.replace(" ", "")
                .get(firstIndex).code <= ' '.code
        )
            firstIndex++
        while (endIndex >= firstIndex &&
            tvText.replace(" ", "")
                .get(if (endIndex == tvText.replace(" ", "").length - 1) endIndex else endIndex).code <= ' '.code
        )
            endIndex--
        Logger.d(
            TAG,
            "startStudyHelp deviceIcon name: ${tvText.replace(" ", "").subSequence(firstIndex, endIndex + 1)}"
        )
        // The wifi match ignores case. The wifi screen gets the raw visible text under DEVICE_KEY,
        // while the tutorial screen gets only a URL derived from the PID.
        if (tvText.contains(context.getString(R.string.wifi), true)) {
            val wifiInfoIntent = Intent(context, OpenJBLOneActivity::class.java)
            wifiInfoIntent.putExtra("DEVICE_KEY", tvText)
            context.startActivity(wifiInfoIntent)
        } else {
            val intent = Intent(context, PairTutorialActivityTwo::class.java)
            intent.putExtra("DEVICE MODEL LINK URL", getQSGUrl(fromDevice))
            context.startActivity(intent)
        }

    }

    /**
     * Prefers the product item's own qsgUrl and falls back to QSGUtil by PID when that URL is null
     * or empty. The !! throws if the fallback also returns null.
     */
    private fun getQSGUrl(fromDevice: String): String {
        return DeviceUtils.getProductItem(fromDevice).qsgUrl.let { qsgUrlBean ->
            if (!TextUtils.isEmpty(qsgUrlBean)) {
                qsgUrlBean!!
            } else {
                QSGUtil.getQSGUrlByPid(fromDevice)!!
            }
        }
    }
}
