package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.widget.Toast

/**
 * Long toast on the application context, so it does not hold the caller's activity.
 */
object HmToast {
    @JvmStatic
    fun show(context: Context, message: String?) {
        Toast.makeText(context.applicationContext, message, Toast.LENGTH_LONG).show()
    }
}
