/*
 * Gson type token keeping the generic List<AppModel> type past erasure.
 */
package com.quavorio.jbl.portable.ui.activities

import com.google.gson.reflect.TypeToken
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.AppModel

private class InstalledAppListTypeToken : TypeToken<List<AppModel>>() {
}
