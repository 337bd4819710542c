/*
 * Shows a list of ambient-sound entries as icons in a RecyclerView, looking up each row's drawable
 * by name when the row is bound. Callers push the list through setDatas and the playback state
 * through setPlayFlag, and both redraw every row. A row's icon depends on its own isChecked
 * together with the shared isPlaying: a checked row shows its highlight icon while playing and its
 * checked icon otherwise, and an unchecked row always shows its plain icon. Taps are passed to
 * onItemClickListener with the row position and model.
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

class AmbientSoundAdapter(private val mContext : Context) : RecyclerView.Adapter<AmbientSoundAdapter.VH> (){
    /**
     * Null until setDatas is called; getItemCount then reports zero rows, so the !! in
     * onBindViewHolder is not reached.
     */
    private var mDatas: List<AmbientSoundModel>? = null
    /**
     * Shared by all rows; changing it through setPlayFlag rebinds every item, while assigning it
     * directly does not.
     */
    var isPlaying : Boolean = false
    var onItemClickListener: AmbientSoundAdapter.OnItemClickListener?=null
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
        if (model != null) {
            // Looks up the plain icon by drawable name in this app's package; getIdentifier
            // returns 0 when no drawable has that name.
            val  a =  if(mContext!= null && mContext!!.resources!= null){
                mContext!!.resources.getIdentifier(model.icon, "drawable", mContext!!.packageName)
            }else{
                null
            }
            // Playing: checked item shows its highlight icon; idle: checked item shows its checked icon
            if (isPlaying){
                if (model.isChecked) {
                    val  b =  if(mContext!= null && mContext!!.resources!= null){
                        mContext!!.resources.getIdentifier(model.iconHL, "drawable", mContext!!.packageName?:null)
                    }else{
                        null
                    }
                    setImageResource(holder.device_image, b!!)
                } else {
                    setImageResource(holder.device_image, a!!)
                }
            }else{
                if (model.isChecked) {
                    val c = if(mContext!= null && mContext!!.resources!= null){
                        mContext?.resources?.getIdentifier(model.iconChecked, "drawable", mContext!!.packageName?:null)
                    }else{
                        null
                    }
                    setImageResource(holder.device_image, c!!)
                } else {
                    setImageResource(holder.device_image, a!!)
                }
            }
        }
        // The listener is set again on each bind and captures this bind's position and model.
        holder.itemView.setOnClickListener {
            if (onItemClickListener != null){
                onItemClickListener?.onItemClick(position,model)
            }
        }
    }

    override fun getItemCount(): Int = if (mDatas != null) mDatas!!.size else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmbientSoundAdapter.VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ambient_sound_item, parent, false)
        return VH(view)
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val device_image: ImageView = v.findViewById(R.id.image)
    }

    /**
     * If setting res throws, the am_fire drawable is shown in its place instead of the exception
     * escaping the bind.
     */
    fun setImageResource(view : ImageView, res : Int){
        try {
            view.setImageResource(res)
        }catch (e : Exception){
            view.setImageResource(R.drawable.am_fire)
        }
    }

    interface OnItemClickListener {

        fun onItemClick(position: Int, model: AmbientSoundModel)
    }
}
