/*
 * Renders the series category list and marks one category at a time as highlighted. It holds no
 * rows of its own: counts, binds and selection all go to
 * SupportDevicesParse.getAllSeriesCategories(), and selection lives in each item's isSelected
 * flag. A tap first updates that flag, then posts the name to the shared LiveData so the activity
 * can move its product list.
 */
package com.quavorio.jbl.portable.ui.activities.addProduct

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.addProduct.parser.SupportDevicesParse
import com.quavorio.log.Logger

class CategoryAdapter(private val context: Context, var click: MutableLiveData<String>) :
    RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.productCategoryItemTextView)
        val relativeLayout: RelativeLayout =
            itemView.findViewById(R.id.productCategoryRelativeLayout)

    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val contactView: View = LayoutInflater.from(parent.context).inflate(R.layout.product_catogery_item, parent, false)

        return ViewHolder(contactView)
    }


    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Out-of-range positions only log, so the recycled row keeps its previous content.
        if (position >= 0 && position < SupportDevicesParse.getAllSeriesCategories().size) {
            var categoryItemString = SupportDevicesParse.getAllSeriesCategories()[position]
            Logger.d(TAG, "onBindViewHolder, position: $position , categoryItemString: $categoryItemString ")
            holder.textView.text = categoryItemString.categoryName
            holder.relativeLayout.isSelected = categoryItemString.isSelected

            // position is captured at bind time, which stays correct because setSelected rebinds
            // every row; postValue delivers on the main thread later.
            holder.relativeLayout.setOnClickListener {
                setSelected(position)
                click.postValue(categoryItemString.categoryName)
            }
            // Both branches set size, color and background, since a recycled holder may carry the
            // other state; sizes are in sp.
            if (holder.relativeLayout.isSelected) {
                holder.textView.textSize = 22F
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.jbl_orange))
                if(position == 0){
                    holder.relativeLayout.setBackgroundResource(R.drawable.selected_first_card_background)
                }else{
                    holder.relativeLayout.setBackgroundResource(R.drawable.selected_card_background)
                }

            } else {
                holder.textView.textSize = 18F
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.jbl_grey_3))
                holder.relativeLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.transparent
                    )
                )
            }
        } else {
            Logger.e(TAG, "onBindViewHolder, position out of bounds: $position")
        }
    }

    override fun getItemCount(): Int {
        val allSeriesCategories = SupportDevicesParse.getAllSeriesCategories()
        var size = allSeriesCategories.size
        Logger.d(TAG, "getItemCount, size: $size")
        return size

    }

    /**
     * Clears every other flag, then sets this one, e.g. with four categories setSelected(2) leaves
     * only index 2 true, and rebinds all rows. A position outside the list throws after the others
     * were already cleared.
     */
    fun setSelected(position: Int) {
        val categoryItemStringSize = SupportDevicesParse.getAllSeriesCategories().size
        for (i in 0 until categoryItemStringSize) {
            if (i != position) {
                var categoryItemString = SupportDevicesParse.getAllSeriesCategories()[i]
                categoryItemString.isSelected = false
            }
        }
        var categoryItemString = SupportDevicesParse.getAllSeriesCategories()[position]
        categoryItemString.isSelected = true
        notifyDataSetChanged()
    }

    companion object {
        const val TAG = "CategoryAdapter"
    }
}
