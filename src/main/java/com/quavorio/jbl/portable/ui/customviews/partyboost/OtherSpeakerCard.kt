/*
 * A card that shows a vertical list of speaker devices, with A2DP-connected ones placed first,
 * plus a title and a close icon. The constructor inflates the layout and looks up its child views.
 * The first setDevice call builds the adapter around otherDeviceList; later calls refill that same
 * list and notify the adapter. setListener routes item taps and the close icon to the hosting
 * fragment.
 */
package com.quavorio.jbl.portable.ui.customviews.partyboost

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.maintab.partyboost.PartyBoostListRecyclerAdapter
import com.quavorio.jbl.portable.ui.activities.maintab.partyboost.PartyBoostSelectedListener
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import java.util.LinkedList

class OtherSpeakerCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var recyclerViewOtherProduct: RecyclerView? = null
    private var listener: PartyBoostSelectedListener? = null
    private var closeOtherSpeaker: AppCompatImageView? = null
    private var otherSpeakerTitle: CustomFontTextView? = null
    /**
     * Created on the first setDevice call, so updateUIForLanguageChanges checks isInitialized
     * because it can run before then.
     */
    lateinit var otherRecyclerAdapter: PartyBoostListRecyclerAdapter
    /**
     * The adapter is given this same instance, so the list is refilled in place with clear and
     * addAll rather than replaced.
     */
    var otherDeviceList = LinkedList<HmDevice>()

    /**
     * This runs after the field initializers above, so the found views are not reset to null
     * afterwards.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.other_product_speaker_layout, this, true)
            .run {
                recyclerViewOtherProduct = findViewById(R.id.recyclerViewOtherProduct)
                closeOtherSpeaker = findViewById(R.id.closeOtherSpeaker)
                otherSpeakerTitle = findViewById(R.id.otherSpeakerTitle)
            }
    }

    fun updateUIForLanguageChanges() {
        otherSpeakerTitle?.text = context.getString(R.string.other_speakers)
        if (this::otherRecyclerAdapter.isInitialized) otherRecyclerAdapter.notifyDataSetChanged()
    }

    fun setDevice(partyBoostGroupDeviceList:List<HmDevice>) {
        updateUIForLanguageChanges()
        // A descending sort on a Boolean puts true first, and the sort keeps input order among
        // equals: [A(false), B(true), C(true)] becomes [B, C, A].
        val sortedDevices = partyBoostGroupDeviceList.sortedByDescending { it.isA2dpConnected }
        otherDeviceList.clear()
        otherDeviceList.addAll(sortedDevices)

        Logger.d(TAG, "otherDeviceList size= ${otherDeviceList.size}")
        Logger.d(TAG, "otherDeviceList details= $otherDeviceList")

        // Layout manager, adapter and click handler are set up only once, and every later call
        // just refreshes the rows.
        if (!this::otherRecyclerAdapter.isInitialized) {
            recyclerViewOtherProduct?.layoutManager = LinearLayoutManager(context,
                RecyclerView.VERTICAL, false)
            otherRecyclerAdapter = PartyBoostListRecyclerAdapter(context, otherDeviceList)
            recyclerViewOtherProduct?.adapter = otherRecyclerAdapter
            // listener is read when a row is tapped, so setListener may be called before or after
            // setDevice.
            otherRecyclerAdapter.onItemClick = { mDevice ->
                listener?.showDeviceDetails(mDevice, false)
            }
        } else {
            otherRecyclerAdapter.notifyDataSetChanged()
        }
    }

    fun setListener(fragment: Fragment) {
        // The fragment must implement both PartyBoostSelectedListener and View.OnClickListener,
        // because it is cast to each.
        listener = fragment as PartyBoostSelectedListener?
        closeOtherSpeaker?.setOnClickListener(listener as View.OnClickListener)
    }

    companion object {
        const val TAG = "OtherSpeakerCard"
    }
}
