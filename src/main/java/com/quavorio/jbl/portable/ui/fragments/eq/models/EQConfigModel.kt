/*
 * Holds one EQ configuration that Gson fills from JSON: a name, a version, a party-boost
 * percentage kept as text, and a nested EQModel. Each stays null when its key is missing.
 */
package com.quavorio.jbl.portable.ui.fragments.eq.models

import com.google.gson.annotations.SerializedName

class EQConfigModel
{
    @SerializedName("name")
    var name: String? = null

    @SerializedName("version")
    var version: String? = null

    @SerializedName("partyboost_god_view_percentage")
    var partyBoostViewPr: String? = null

    @SerializedName("eq")
    var eq: EQModel? = null

    override fun toString(): String {
    return "EQConfigModel(" +
            "name=$name, " +
            "version=$version, " +
            "partyBoostViewPr=$partyBoostViewPr," +
            " eqTheme=$eq" +
            ")"
    }
}
