package com.quavorio.jbl.portable.ui.fragments

import androidx.fragment.app.Fragment

/**
 * The dashboard's light-show card for a product's extraViewType (product_list_config.json):
 * "pulse3", "pulse4", "pulse5" or "grip". Any other type has no light-show card.
 */
fun newInstance(extraViewType: String): Fragment? = when (extraViewType.lowercase()) {
    "pulse3" -> LightShowPulse3Fragment()
    "pulse4" -> LightShowPulse4Fragment()
    "pulse5" -> LightShowPulse5Fragment()
    "grip" -> GripLightShowFragment()
    else -> null
}
