/*
 * Gson type token keeping the generic List<SpotifySongModel> type past erasure.
 */
package com.quavorio.jbl.portable.ui.activities

import com.google.gson.reflect.TypeToken
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.SpotifySongModel

private class SpotifySongListTypeToken : TypeToken<List<SpotifySongModel>>() {
}
