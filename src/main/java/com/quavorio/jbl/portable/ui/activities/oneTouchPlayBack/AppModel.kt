/*
 * Holds one app entry, with its install, login and service state, which Gson reads or writes under
 * keys equal to the property names; serviceStatus defaults to CONNECT and is written as its
 * constant name.
 */
package com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack

import com.google.gson.annotations.SerializedName

class AppModel {
    @SerializedName("appName")
    var appName: String? = null

    @SerializedName("isAppInstalled")
    var isAppInstalled = false

    @SerializedName("imageName")
    var imageName: String? = null

    @SerializedName("appPackageName")
    var appPackageName: String? = null

    @SerializedName("isAppLoggedIn")
    var isAppLoggedIn = false

    @SerializedName(value = "serviceStatus")
    var serviceStatus = ServiceStatus.CONNECT

    @SerializedName("email")
    var email: String? = null

    /**
     * Leaves out appPackageName and email.
     */
    override fun toString(): String {
        return "AppModel(" +
                "appName=" + appName +
                ", isAppInstalled=" + isAppInstalled +
                ",  imageName=" + imageName +
                ", isAppLoggedIn=" + isAppLoggedIn +
                ", serviceStatus=" + serviceStatus +
                ")"
    }

    enum class ServiceStatus {
        CONNECT,
        MENU,
        PLAY
    }


}
