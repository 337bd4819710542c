/*
 * Posts the PAGE_REFRESH_ROLE status through the model's smartPostValue and logs the device's
 * role.
 */
package com.quavorio.jbl.portable.ui.activities

import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice

private fun NewDashboardActivityViewModel.pageRefreshRole(device: HmDevice) {
    smartPostValue(pageStatus, "PAGE_REFRESH_ROLE")
    Logger.d("NewDashboardActivityViewModel", "PAGE_REFRESH_ROLE called ${device.role}")
}
