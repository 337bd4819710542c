/*
 * Binds ambient-sound entries to icon rows in a RecyclerView, looking up each icon from its
 * drawable name when the row is bound. setDatas and setPlayFlag update the shared list and the
 * playing flag and redraw all rows. Each row shows its highlight icon when checked and playing,
 * its checked icon when checked and idle, and its plain icon otherwise. Taps go to
 * onItemClickListener with the bound position and model.
 */
package com.quavorio.jbl.portable.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.AmbientSoundModel

class GripAmbientSoundAdapter(private val mContext : Context) : RecyclerView.Adapter<GripAmbientSoundAdapter.VH> (){
    /**
     * Null until setDatas is called; getItemCount counts that as zero rows, so onBindViewHolder
     * runs only once a list is set.
     */
    private var mDatas: List<AmbientSoundModel>? = null
    var isPlaying : Boolean = false
    var onItemClickListener: OnItemClickListener?=null
    var TAG: String = "AmbientSoundAdapter"

    fun setDatas(datas: List<AmbientSoundModel >?) {
        mDatas = datas
        notifyDataSetChanged()
    }

    fun setPlayFlag(playFlag: Boolean){
        isPlaying = playFlag
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val model = mDatas!![position]

        // The plain icon id is computed for every row, although only unchecked rows use it;
        // getIdentifier gives 0 when the name matches no drawable.
        val a = mContext.resources?.getIdentifier(model.icon, "drawable", mContext.packageName)
        // Playing: checked item shows its highlight icon; idle: checked item shows its checked icon
        if (isPlaying){
            if (model.isChecked) {
                val b =  mContext.resources?.getIdentifier(model.iconHL, "drawable", mContext.packageName)
                setImageResource(holder.device_image, b!!)
            } else {
                setImageResource(holder.device_image, a!!)
            }
        }else{
            if (model.isChecked) {
                val c =mContext.resources?.getIdentifier(model.iconChecked, "drawable", mContext.packageName)
                setImageResource(holder.device_image, c!!)
            } else {
                setImageResource(holder.device_image, a!!)
            }
        }
        // Set again on every bind so the lambda holds this bind's position and model; with no
        // listener set, nothing is called.
        holder.itemView.setOnClickListener {
            if (onItemClickListener != null){
                onItemClickListener?.onItemClick(position,model)
            }
        }
    }

    override fun getItemCount(): Int = if (mDatas != null) mDatas!!.size else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GripAmbientSoundAdapter.VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ambient_sound_item, parent, false)
        return VH(view)
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val device_image: ImageView = v.findViewById(R.id.image)
    }

    /**
     * Any exception from setImageResource is caught and the am_fire drawable is shown instead, so
     * a failing id in one row does not stop binding.
     */
    fun setImageResource(view : ImageView, res : Int){
        try {
            view.setImageResource(res)
        }catch (e: Exception){
            view.setImageResource(R.drawable.am_fire)
        }
    }

    interface OnItemClickListener {

        fun onItemClick(position: Int, model:AmbientSoundModel )
    }
}
