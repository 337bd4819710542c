/*
 * Lists the LightPackageModel items supplied through setDatas, drawing each one's gradient
 * settings, name and icon and highlighting the checked ones. Taps go to an optional
 * OnItemClickListener along with the position and model.
 */
package com.quavorio.jbl.portable.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.LightPackageModel
import com.quavorio.jbl.portable.ui.customviews.HMLightShowRelativeLayout

class LightPackageAdapter(private val mContext: Context) :
    RecyclerView.Adapter<LightPackageAdapter.VH>() {

    private var mDatas: List<LightPackageModel>? = null
    var onItemClickListener: OnItemClickListener? = null
    var TAG = "LightPackageAdapter"

    /**
     * Keeps the given list as is and rebinds all rows; null is allowed and shows an empty list.
     */
    fun setDatas(datas: List<LightPackageModel>?) {
        mDatas = datas
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // mDatas is non-null here, because getItemCount returns 0 when it is null and so no row is
        // bound.
        val model: LightPackageModel? = mDatas!![position]
        if (model != null) {
            holder.container.setInfo(
                model.getAngle(),
                model.getColors(),
                model.getPositions()
            )
            holder.name.setText(model.getName())
            // A checked model is highlighted and its icon is loaded through Glide. An unchecked
            // one has the highlight cleared and the icon set directly, which also undoes an
            // earlier checked bind on a recycled holder.
            if (model.isChecked) {
                holder.container.setHighLighted(true)
                Glide.with(mContext).load(model.getIcon()).into(holder.image as ImageView)
            } else {
                holder.container.setHighLighted(false)
                holder.image.setImageResource(model.getIcon())
            }
        }

        // The click handler is set even when the model is null, so the listener can receive a null
        // model.
        holder.itemView.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(position, model)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (mDatas == null) 0 else mDatas!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.light_package_item, parent, false)
        return VH(v)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, model: LightPackageModel?)
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val container: HMLightShowRelativeLayout
        val image: LottieAnimationView
        val name: TextView

        init {
            container = v.findViewById(R.id.container)
            image = v.findViewById(R.id.image)
            name = v.findViewById(R.id.name)
        }
    }
}
