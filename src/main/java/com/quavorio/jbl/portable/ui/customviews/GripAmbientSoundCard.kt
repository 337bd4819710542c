/*
 * A card layout that inflates its ambient sound content into itself and sets up a horizontally
 * scrolling list backed by a GripAmbientSoundAdapter. Every constructor routes to initView, so the
 * child views and the list are ready once construction finishes.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.adapter.GripAmbientSoundAdapter

class GripAmbientSoundCard : RelativeLayout {

    /**
     * These child views are lateinit and assigned only in initView, which each constructor calls.
     */
    private lateinit var amTextView: CustomFontTextView
    private lateinit var durationSeekbar: HMProgressView
    private lateinit var amSwitchImageView: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var ambientSoundAdapter: GripAmbientSoundAdapter

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Passing this as root attaches the inflated layout to the card, so the findViewById calls
        // below search the card's own children.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_grip_ambient_sound, this)
        amTextView = view.findViewById(R.id.am_tv)
        recyclerView = view.findViewById(R.id.recycler_view)
        durationSeekbar = view.findViewById(R.id.duration_seekbar)
        amSwitchImageView = view.findViewById(R.id.am_switch_iv)
        // A horizontal linear layout places the adapter's items side by side in one scrolling row.
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager

        ambientSoundAdapter = GripAmbientSoundAdapter(context)
        recyclerView.adapter = ambientSoundAdapter
    }


}
