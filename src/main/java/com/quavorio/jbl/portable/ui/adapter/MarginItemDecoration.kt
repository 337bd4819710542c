package com.quavorio.jbl.portable.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves the given space in pixels below every item of a list.
 */
open class MarginItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    open fun hasMargin(position: Int, itemCount: Int) = true

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (hasMargin(position, state.itemCount)) outRect.bottom = space
    }
}

/**
 * Like MarginItemDecoration, but without space below the last item.
 */
class MarginItemDecorationExceptLast(space: Int) : MarginItemDecoration(space) {
    override fun hasMargin(position: Int, itemCount: Int) = position != itemCount - 1
}

/**
 * Leaves the given space in pixels on every side of each item.
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
