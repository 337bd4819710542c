/*
 * Shows the EQ presets as a list of cards and keeps track of which one is selected. Selection is
 * stored in the `isSelected` flag of each model in the shared `eqPresetList`, and the adapter
 * changes those flags in place. A tap on a card or on its edit label is passed to
 * `OnItemSelectedListener`, together with a flag that says whether the preset should open for
 * editing. The stored boolean `custom_eq_edit_by_user` decides whether the "custom" preset is
 * selected or opened for editing first.
 */
package com.quavorio.jbl.portable.ui.fragments.eq.fragment

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.ScaleAnimation
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetListModel
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetModel
import com.quavorio.jbl.portable.utils.FontUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.sdk.device.HmDevice

class EQPresetsRecyclerAdapter(
    private val context: Context, private val eqPresetList: EQPresetListModel,private val onItemListener: OnItemSelectedListener
) : RecyclerView.Adapter<EQPresetsRecyclerAdapter.EQViewHolder>() {

    /**
     * Wraps a lambda so callers can pass a plain function. The second argument is true when the
     * preset should open for editing rather than only being selected.
     */
    class OnItemSelectedListener(val clickListener: (eqPresetModel: EQPresetModel,isEditable:Boolean) -> Unit) {
        fun onItemSelected(eqPresetModel: EQPresetModel,isEditable: Boolean) = clickListener(eqPresetModel,isEditable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EQViewHolder {
        return EQViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_eq_card, parent, false)
        )
    }

    override fun onBindViewHolder(holder: EQViewHolder, position: Int) {
        val eqPresetModel = eqPresetList.eqList[position]
        holder.setDetails(eqPresetModel)

        holder.constraintLayout.setOnClickListener {
            // A custom preset the user has not edited yet opens as editable instead of being selected
            if (!JBLConnectPreferences.getBoolean("custom_eq_edit_by_user", context) && eqPresetModel.name.equals("custom",true)) {
                onItemListener.onItemSelected(eqPresetModel,true)
            } else {
                // Every other preset, and "custom" once the preference is set, becomes the single
                // selection.
                resetData(position)
            }
        }
    }


    /**
     * Grows the card from 97% to full size around its own centre over 600 ms. Pivot type 1 is
     * `Animation.RELATIVE_TO_SELF`, so 0.5 means the middle of the view.
     */
    private fun setScaleAnimation(view: View) {
        view.startAnimation(ScaleAnimation(0.97f, 1f, 0.97f, 1f, 1, 0.5f, 1, 0.5f).also {
            it.duration = 600
        })
    }

    /**
     * Clears every flag and then sets one, so at most one preset is selected afterwards. The
     * listener is called before `notifyDataSetChanged()`, which rebinds every card so that only
     * the new selection is drawn highlighted.
     */
    private fun resetData(position: Int) {
        for (i in 0 until eqPresetList.eqList.size) {
            eqPresetList.eqList[i].isSelected = false
        }
        eqPresetList.eqList[position].isSelected = true
        onItemListener.onItemSelected(eqPresetList.eqList[position],false)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return eqPresetList.eqList.size
    }

    inner class EQViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: CustomFontTextView = itemView.findViewById(R.id.tvName)
        var tvEdit: CustomFontTextView = itemView.findViewById(R.id.tvEdit)
        var eqImageView: ImageView = itemView.findViewById(R.id.eqImageView)
        var constraintLayout: ConstraintLayout = itemView.findViewById(R.id.constraintLayout)
        /**
         * Restyles every part of the card on each bind, because recycled views keep the style of
         * the preset they showed before. Both branches set the background, font, size, gradient
         * and image.
         */
        fun setDetails(eqPresetModel: EQPresetModel) {
            tvName.text = eqPresetModel.displayName
            tvEdit.visibility = if(eqPresetModel.name.equals("custom",true)) View.VISIBLE else View.GONE
            if (eqPresetModel.isSelected) {
                // Runs on every bind of a selected card, so the card also pulses after each full
                // refresh.
                setScaleAnimation(this.itemView)
                setBackground(constraintLayout, R.drawable.eq_presets_selected_shape)
                // The first preset uses its own font and a gradient text color
                setTextStyle(
                    tvName,
                    context.getColor(R.color.jbl_orange),
                    (if (this.adapterPosition == 0) FontUtil.getOpenSansTypeface(context, "roc_grotesk_wide_bold.otf") else FontUtil.getOpenSansTypeface(
                        context,
                        "OpenSans-Bold.ttf"
                    ))!!,
                    (context.resources.getDimension(R.dimen.fontSize20))
                )
                // The card at position 0 always gets the three-stop gradient, selected or not.
                // Only its size changes, from 20 to 16.
                if (this.adapterPosition == 0) {
                    setGradientTextColor(
                        tvName,
                        intArrayOf(
                            context.getColor(R.color.color_FFF0CA),
                            context.getColor(R.color.color_FFF0CA),
                            context.getColor(R.color.color_644800)
                        )
                    )
                } else {
                    setGradientTextColor(
                        tvName,
                        intArrayOf(
                            context.getColor(R.color.jbl_orange),
                            context.getColor(R.color.jbl_orange)
                        )
                    )
                }
                // The image is looked up by its resource name, see `getImageByName`.
                eqImageView.setImageResource(getImageByName(eqPresetModel.selectedImage))

            } else {
                setBackground(constraintLayout, R.drawable.eq_presets_shape)
                setTextStyle(
                    tvName,
                    context.getColor(R.color.white),
                    (if (this.adapterPosition == 0) FontUtil.getOpenSansTypeface(context, "roc_grotesk_wide_bold.otf") else FontUtil.getOpenSansTypeface(
                        context,
                        "OpenSans-Bold.ttf"
                    ))!!,
                    context.resources.getDimension(R.dimen.fontSize16)
                )
                if(this.adapterPosition == 0) {
                    setGradientTextColor(
                        tvName,
                        intArrayOf(
                            context.getColor(R.color.color_FFF0CA),
                            context.getColor(R.color.color_FFF0CA),
                            context.getColor(R.color.color_644800)
                        )
                    )
                }else {
                    // An all-white two-stop gradient is still applied. It replaces any shader left
                    // on a recycled view's paint, which would otherwise win over the text color.
                    setGradientTextColor(
                        tvName,
                        intArrayOf(context.getColor(R.color.white), context.getColor(R.color.white))
                    )
                }

                eqImageView.setImageResource(getImageByName(eqPresetModel.defaultImage))
            }

            // Once the preference is set, tapping the edit label also makes this preset the
            // selection before editing opens. Before that, it only asks for the edit.
            tvEdit.setOnClickListener {
                if (JBLConnectPreferences.getBoolean("custom_eq_edit_by_user", context)) {
                    resetData(adapterPosition)
                }
                onItemListener.onItemSelected(eqPresetModel,true)
            }
        }
    }

    /**
     * Loads the icon for the given device into the view at 242×242, with `default_speaker` as the
     * fallback drawable.
     */
    private fun setProductImageResource(device: HmDevice, imageView: ImageView) {
        context ?: return
        UiUtils.loadProductIcon(
            context.applicationContext,
            imageView,
            device,
            R.drawable.default_speaker,
            242,
            242
        )
    }

    /**
     * The dimension passed in is already in pixels because `getDimension` returns px, so the size
     * is set with `COMPLEX_UNIT_PX` to avoid scaling it twice.
     */
    private fun setTextStyle(tvName: CustomFontTextView, color: Int, openSansTypeface: Typeface,fontSize: Float) {
        tvName.setTypeface(openSansTypeface)
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
    }

    private fun setBackground(constraintLayout: ConstraintLayout, eqPresetsShape: Int) {
        constraintLayout.setBackgroundResource(eqPresetsShape)
    }


    /**
     * A null name is looked up as an empty string. `getIdentifier` returns 0 when no drawable of
     * that name exists in the app package.
     */
    private fun getImageByName(selectedImage: String?): Int {
        return context.resources.getIdentifier(selectedImage ?: "", "drawable", context.packageName)
    }


    /**
     * Spaces the color stops evenly at i/(n-1). Three colors give 0, 0.5 and 1, so the first
     * preset stays FFF0CA up to the middle and then fades to 644800. Two colors give 0 and 1. The
     * gradient spans 250 px horizontally, and `CLAMP` extends the end colors past that width.
     */
    private fun setGradientTextColor(textView: AppCompatTextView, colorRes: IntArray) {
        val positions = ArrayList<Float>()
        for (i in colorRes.indices) {
            val position = i.toFloat() / (colorRes.size - 1)
            positions.add(i, position)
        }
        val shader = LinearGradient(
            0f, 0f,
            250f, 0f,
            colorRes,
            positions.toFloatArray(),
            Shader.TileMode.CLAMP
        )
        // A shader on the paint overrides the text color while drawing, which is why every card
        // sets one.
        textView.paint.shader = shader
    }


}
