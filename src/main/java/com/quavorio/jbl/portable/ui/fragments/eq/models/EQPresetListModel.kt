/*
 * Gson target for an eqList array of EQPresetModel entries; the list starts empty when the key is
 * absent.
 */
package com.quavorio.jbl.portable.ui.fragments.eq.models

import com.google.gson.annotations.SerializedName

class EQPresetListModel
{
    @SerializedName("eqList")
    var eqList: List<EQPresetModel> = mutableListOf()
    override fun toString(): String {
        return "SupportedEQList(eqList=$eqList)"
    }


}
