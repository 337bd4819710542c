/*
 * Gson type token carrying the EQPresetListModel type for reflective deserialization.
 */
package com.quavorio.jbl.portable.ui.activities

import com.google.gson.reflect.TypeToken
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetListModel

private class EqPresetListTypeToken : TypeToken<EQPresetListModel>()
