/*
 * Shows each AppModel as a row built from installed_app_list, with the app name, an optional
 * second line and an icon and playing animation picked from serviceStatus. onBindViewHolder hands
 * the model at a position to ViewHolder.setDetails, which sets email visibility, play-animation
 * visibility, the menu icon and the name's margins on every bind, so a recycled row keeps nothing
 * from its last item. A row click looks up the model at the row's current position and passes its
 * serviceStatus to onItemClick.
 */
package com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.fragment

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.AppModel
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import java.util.ArrayList
import kotlin.math.roundToInt

class InstalledAppAdapter(private val context: Context, private val appModelList: ArrayList<AppModel>) : RecyclerView.Adapter<InstalledAppAdapter.ViewHolder>() {
    /**
     * Set by the caller; while it is null, row clicks do nothing.
     */
    var onItemClick: ((AppModel.ServiceStatus) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflateView: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.installed_app_list, parent, false)
        return ViewHolder(inflateView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var appNameTV: CustomFontTextView
        var emailTV: CustomFontTextView
        var menuIV: ImageView
        var playAnim: LottieAnimationView
        fun setDetails(appModel: AppModel) {
            appNameTV.setText(appModel.appName)
            val email = appModel.email
            // A null or empty email hides the second line and sets the name's bottom margin back
            // to 0; a non-empty email shows it and gives the name a 20dp bottom margin.
            if (email != null && email.length > 0) {
                emailTV.setVisibility(View.VISIBLE)
                emailTV.setText(appModel.email)
                setMargin(context, appNameTV, 20.0f)
            } else {
                emailTV.setVisibility(View.GONE)
                setMargin(context, appNameTV)
            }
            when (appModel.serviceStatus) {
                AppModel.ServiceStatus.PLAY -> {
                    playAnim.setVisibility(View.VISIBLE)
                    menuIV.setImageResource(R.drawable.icon_right_arrow)
                }
                AppModel.ServiceStatus.MENU -> {
                    playAnim.setVisibility(View.GONE)
                    menuIV.setImageResource(R.drawable.icon_right_arrow)
                }
                else -> {
                    emailTV.setVisibility(View.VISIBLE)
                    emailTV.setText(context.getResources().getString(R.string.connect_spotify_account))
                    setMargin(context, appNameTV, 20.0f)
                    menuIV.setImageResource(R.drawable.ic_service_connect)
                    playAnim.setVisibility(View.GONE)
                }
            }
        }

        init {
            appNameTV = itemView.findViewById(R.id.appNameTV)
            emailTV = itemView.findViewById(R.id.emailTV)
            menuIV = itemView.findViewById(R.id.menuIV)
            playAnim = itemView.findViewById(R.id.playingAnimIV)
            itemView.setOnClickListener(View.OnClickListener {
                // The position is read at click time, not at bind, so it follows moved items;
                // NO_POSITION means the row has no current adapter position, and the click is
                // dropped.
                val position = getAdapterPosition()
                if (onItemClick != null && position != RecyclerView.NO_POSITION) {
                    onItemClick!!.invoke(appModelList.get(position).serviceStatus)
                }
            })
        }
    }

    /**
     * The start margin is always 16dp, top and end are 0, and bottom is bottomMargin in dp. For
     * example, at density 2.0, 16dp gives 32px and 20dp gives 40px. The cast throws if the
     * parent's layout params are not MarginLayoutParams.
     */
    private fun setMargin(context: Context, appNameTV: CustomFontTextView, bottomMargin: Float = 0f) {
        val params: ViewGroup.MarginLayoutParams =
            appNameTV.getLayoutParams() as ViewGroup.MarginLayoutParams
        params.setMargins(
            context.dipToPixels(16f).roundToInt(),
            0,
            0,
            context.dipToPixels(bottomMargin).roundToInt()
        )
        appNameTV.setLayoutParams(params)
    }

    /**
     * Scales a dp value by the display density and returns an unrounded float for the caller to
     * round, so 16dp at density 2.75 gives 44.0.
     */
    fun Context.dipToPixels(dipValue: Float): Float {
        val metrics: DisplayMetrics = getResources().getDisplayMetrics()
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDetails(appModelList.get(position))
    }

    override fun getItemCount(): Int {
        return appModelList.size
    }
}
