package com.quavorio.jbl.portable.ui.activities

import android.os.Bundle
import android.view.View
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.HMCardEQ2View
import com.quavorio.jbl.portable.ui.customviews.HMCardEQView
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.fragments.eq.fragment.EQ2Fragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.utils.DeviceUtils

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener,
    OnActionListener, OnRenameListener, RadioSourceSelectionDialogFragment.OnButtonClickListener {

    private var eqCard: HMCardEQView? = null
    private var eq2Card: HMCardEQ2View? = null
    private var isEQTheme2 = true

    /**
     * Opens EQ2Fragment in R.id.container with the current theme flag and the main device's
     * connect address, which is null when there is no main device.
     */
    private fun launchCustomEQScreen() {
        Logger.d("NewDashboardActivity", "launchCustomEQScreen")
        var customEQCardFragment = EQ2Fragment()
        if (!customEQCardFragment.isStateSaved) {
            val args = Bundle()
            val address = mainDevice?.connectAddress
            args.putBoolean("KEY_IS_EQ_THEME_2", isEQTheme2)
            args.putString("KEY_DEVICE_HOLDER", address)
            customEQCardFragment.arguments = args
        }
        AppUtils.setFragmentToContainer(
            this,
            customEQCardFragment,
            2,
            R.id.container
        )
    }

    /**
     * Shows exactly one EQ card for the current theme and hides the other, so only one listener is
     * active at a time.
     */
    private fun initEQCard() {
        if (isEQTheme2) {
            Logger.d("NewDashboardActivity", "initEQCard isEQTheme2")
            var preeq2 = mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId
            var isCustom = preeq2 == EQCategory.CUSTOM
            // The first settings list decides first; 7-band devices also count as custom when
            // their second settings list has the custom category active.
            if (!isCustom && DeviceUtils.is7BandEQ(mainDevice)) {
                val celectedEQ = mainDevice?.advancedNewEQSettings?.get(0)?.activeCategoryId
                isCustom = celectedEQ == EQCategory.CUSTOM
            }
            if (isCustom) {
                setEQEditBasedOnUserPreference()
            }
            eq2Card?.setEQValues(getCustomValues())
            eq2Card?.refreshData()
            eq2Card?.visibility = View.VISIBLE
            eq2Card?.setOnActionListener(this)
            eqCard?.visibility = View.GONE
        } else {
            Logger.d("NewDashboardActivity", "initEQCard isEQTheme1")
            eqCard = findViewById<HMCardEQView>(R.id.eqCard)

            var preeq2 = mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId
            var isCustom = preeq2 == EQCategory.CUSTOM
            if (!isCustom && DeviceUtils.is7BandEQ(mainDevice)) {
                val celectedEQ = mainDevice?.advancedNewEQSettings?.get(0)?.activeCategoryId
                isCustom = celectedEQ == EQCategory.CUSTOM
            }
            // A custom EQ draws its curve from the stored gains, while presets show the static
            // image instead.
            if (isCustom) {
                eqCard?.setEQValues(getCustomValues())
                eqCard?.eqImageView?.visibility = View.GONE
                eqCard?.eqView?.visibility = View.VISIBLE
            } else {
                eqCard?.eqImageView?.visibility = View.VISIBLE
                eqCard?.eqView?.visibility = View.GONE
            }
            eqCard?.visibility = View.VISIBLE
            eqCard?.setOnActionListener(this)
            eq2Card?.visibility = View.GONE
        }
    }

    /**
     * Returns one gain per band for drawing; a missing list, entry or value reads as 0.
     */
    private fun getCustomValues(): FloatArray {
        if (DeviceUtils.is7BandEQ(mainDevice)) {
            val customEq = FloatArray(7)
            val size =
                mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.size ?: 0
            for (index in 0 until size.coerceAtMost(5))
                customEq[index] =
                    mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.get(
                        index
                    )?.gain ?: 0F
            Logger.d("NewDashboardActivity", "getCustomValues : ${customEq.contentToString()}")
            return customEq

        } else {
            // The array holds 7 bands for either 7-band check, and 5 otherwise.
            val bandSize = if (DeviceUtils.is7BandEQUIOnly(mainDevice)) 7 else 5
            Logger.d("NewDashboardActivity", "bandSize : $bandSize")
            val customEq = FloatArray(bandSize)

            val size = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.size ?: 0
            Logger.d("NewDashboardActivity", "levelList size : $size")
            // Copying stops at the array length. For example, a 9-entry list on a 5-band device
            // keeps the first 5, and a 3-entry list leaves the last 2 at 0.
            for (index in 0 until size.coerceAtMost(bandSize)) {
                val value = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(index)
                customEq[index] = value?.toFloat() ?: 0F
            }
            Logger.d("NewDashboardActivity", "getCustomValues : ${customEq.contentToString()}")
            return customEq
        }
    }

}
