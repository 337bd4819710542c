/*
 * Gson fills this model from each entry of a JSON array, binding each property to the key named in
 * its SerializedName annotation. Because the class has a no-argument constructor, keys missing
 * from the JSON keep the defaults set here: null strings and empty maps or lists.
 */
package com.quavorio.jbl.portable.ui.activities.addProduct.icon

import com.google.gson.annotations.SerializedName

class ProductIcon {
    @SerializedName("name")
    var name: String? = null

    //pid
    @SerializedName("pidS")
    var pidS: List<String> = mutableListOf()

    @SerializedName("welcomeIcon")
    var welcomeIcon: Map<String?, String?> = mutableMapOf()

    @SerializedName("enterPairingIcon")
    var enterPairingIcon: String? = null

    @SerializedName("enterPairingText")
    var enterPairingText: String? = null

    @SerializedName("stillCantPairIcon")
    var stillCantPairIcon: String? = null

    @SerializedName("stillCantPairText")
    var stillCantPairText: String? = null

    @SerializedName("deviceIcon")
    var deviceIcon: Map<String, ArrayList<String>> = mutableMapOf()

    @SerializedName("gestureIcon")
    var gestureIcon: Map<String, ArrayList<String>> = mutableMapOf()

    @SerializedName("dashboardBackgroundColors")
    var dashboardBackgroundColors: Map<String, ArrayList<String>> = mutableMapOf()


    /**
     * The text is prefixed DeviceIcon and omits findMyBudIcon, so logging a list of these never
     * shows that map.
     */
    override fun toString(): String {
        return "DeviceIcon(name=$name," +
                " pidS=$pidS, " +
                "welcomeIcon=$welcomeIcon, " +
                "enterPairingIcon=$enterPairingIcon, " +
                "enterPairingText=$enterPairingText, " +
                "stillCantPairIcon=$stillCantPairIcon, " +
                "stillCantPairText=$stillCantPairText, " +
                "deviceIcon=$deviceIcon, " +
                "gestureIcon=$gestureIcon, " +
                "dashboardBackgroundColors=$dashboardBackgroundColors)"
    }

    /**
     * Gson still binds this property even though it is declared after toString, because
     * declaration order does not affect deserialization.
     */
    @SerializedName("findMyBudIcon")
    var findMyBudIcon : Map<String?, ArrayList<String>> = mutableMapOf()
}
