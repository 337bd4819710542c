/*
 * Gson target for the nested eq object: one eq_theme integer that stays 1 when the key is absent.
 */
package com.quavorio.jbl.portable.ui.fragments.eq.models

import com.google.gson.annotations.SerializedName

class EQModel
{
    @SerializedName("eq_theme")
    var eqTheme: Int = 1

    override fun toString(): String {
    return "EQConfigModel(" +
            "eq_theme=$eqTheme" +
            ")"
    }
}
