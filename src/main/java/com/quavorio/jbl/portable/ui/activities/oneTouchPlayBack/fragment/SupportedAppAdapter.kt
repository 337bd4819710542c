/*
 * Lists supported apps by name only, reusing the installed_app_list row layout. Each bind hides
 * the email and menu views and sets every margin of the name view to 0. Rows are filled from
 * appModelList by position, and no click listener is attached to them.
 */
package com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.AppModel
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import java.util.ArrayList

class SupportedAppAdapter(private val context: Context, private val appModelList: ArrayList<AppModel>) : RecyclerView.Adapter<SupportedAppAdapter.ViewHolder>() {
    var onItemClick: ((String) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflateView: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.installed_app_list, parent, false)
        return ViewHolder(inflateView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var appNameTV: CustomFontTextView
        var emailTV: CustomFontTextView
        var menuIV: ImageView
        /**
         * Hiding emailTV and menuIV on every bind keeps the second line and icon out of these
         * rows.
         */
        fun setDetails(appModel: AppModel) {
            appNameTV.setText(appModel.appName)
            emailTV.setVisibility(View.GONE)
            menuIV.setVisibility(View.GONE)
            setMargin(appNameTV, 0)
        }

        init {
            appNameTV = itemView.findViewById(R.id.appNameTV)
            emailTV = itemView.findViewById(R.id.emailTV)
            menuIV = itemView.findViewById(R.id.menuIV)
        }
    }

    /**
     * The position indexes appModelList directly, so changes to that list must be reported to the
     * adapter before the next bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDetails(appModelList.get(position))
    }

    override fun getItemCount(): Int {
        return appModelList.size
    }

    /**
     * bottom is in raw pixels, not dp. All four margins are overwritten, so the name gets no start
     * margin here, unlike the 16dp in InstalledAppAdapter. The cast throws if the parent's layout
     * params are not MarginLayoutParams.
     */
    private fun setMargin(appNameTV: CustomFontTextView, bottom: Int) {
        var params: ViewGroup.MarginLayoutParams? = null
        params = appNameTV.getLayoutParams() as ViewGroup.MarginLayoutParams
        params.setMargins(0, 0, 0, bottom)
        appNameTV.setLayoutParams(params)
    }

    /**
     * Grows the view from 97% to 100% on both axes around its centre (pivot 0.5 of its own size)
     * over 600 ms, ending at normal size.
     */
    private fun setScaleAnimation(view: View) {
        val anim: ScaleAnimation = ScaleAnimation(
            0.97f,
            1.0f,
            0.97f,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        anim.setDuration(600)
        view.startAnimation(anim)
    }
}
