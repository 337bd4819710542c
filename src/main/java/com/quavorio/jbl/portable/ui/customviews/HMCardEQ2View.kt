/*
 * Inflates the EQ card layout and sets up a horizontal preset row whose adapter is built only once
 * preset data arrives. Until setAdapterDetails runs, every method that goes through the adapter
 * does nothing. Two flags shape behaviour: the layout manager reads scrollEnabled on each scroll
 * check, and partyBoostSwitchClicked makes the next setSmoothScroll call a no-op. Both buttons
 * report to an optional OnActionListener that can be set after construction.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.ClickEventType
import com.quavorio.jbl.portable.ui.fragments.eq.fragment.EQTheme2Adapter
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetListModel
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.sdk.device.HmDevice

/**
 * Dashboard EQ card of theme 2: a horizontal row of preset cards (EQTheme2Adapter), an edit
 * button for the custom EQ (EQ_CARD) and a "more" link to the preset list (EQ_PRESETS).
 */
class HMCardEQ2View(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val recyclerView: RecyclerView
    private val editButton: View
    private var adapter: EQTheme2Adapter? = null
    private var onActionListener: OnActionListener? = null
    private var scrollEnabled = true
    private var partyBoostSwitchClicked = false

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.hm_card_eq2_view, this, true)
        recyclerView = findViewById(R.id.eq_recycler_view)
        // The anonymous layout manager reads scrollEnabled each time it is asked, so
        // disableRecyclerScrollView takes effect at once without swapping managers.
        recyclerView.layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun canScrollHorizontally() = scrollEnabled && super.canScrollHorizontally()
        }
        editButton = findViewById(R.id.eq_edit)
        // The click lambdas read onActionListener when tapped, so a listener set later still gets
        // the events; before that, taps are dropped.
        editButton.setOnClickListener { onActionListener?.onAction(ClickEventType.EQ_CARD) }
        findViewById<View>(R.id.eq_presets).setOnClickListener { onActionListener?.onAction(ClickEventType.EQ_PRESETS) }
    }

    fun setAdapterDetails(context: Context, eqPresetsList: EQPresetListModel?, listener: EQTheme2Adapter.OnItemSelectedListener, device: HmDevice?) {
        // A null list keeps any earlier adapter. A non-null one builds a fresh adapter, dropping
        // the old adapter's state.
        eqPresetsList ?: return
        adapter = EQTheme2Adapter(context, eqPresetsList, listener, device)
        recyclerView.adapter = adapter
    }

    fun updateEQList(eqPresetsList: EQPresetListModel?) {
        eqPresetsList?.let { adapter?.updateEqList(it.eqList) }
    }

    fun setEQValues(values: FloatArray) {
        adapter?.updateEQValues(values)
    }

    fun refreshData() {
        adapter?.notifyDataSetChanged()
    }

    fun updateEditButton(visibility: Int) {
        editButton.visibility = visibility
    }

    fun updateMainDevice(device: HmDevice) {
        adapter?.updateMainDevice(device)
    }

    /** true lets the preset row scroll and take taps; false freezes it. */
    fun disableRecyclerScrollView(enable: Boolean) {
        scrollEnabled = enable
        recyclerView.isEnabled = enable
    }

    /** A preset changed by the party-boost switch does not scroll the row. */
    fun setPartyBoostSwitchClicked(clicked: Boolean) {
        partyBoostSwitchClicked = clicked
    }

    fun setSmoothScroll(position: Int) {
        // One call consumes the flag: after a party-boost change the first scroll request is
        // skipped and later ones scroll normally.
        if (partyBoostSwitchClicked) {
            partyBoostSwitchClicked = false
            return
        }
        recyclerView.smoothScrollToPosition(position)
    }

    fun setOnActionListener(listener: OnActionListener) {
        onActionListener = listener
    }
}
