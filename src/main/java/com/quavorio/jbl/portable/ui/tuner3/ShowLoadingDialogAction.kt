/*
 * Dismisses the fragment's loading dialog, but only while it is added.
 */
package com.quavorio.jbl.portable.ui.tuner3

internal fun RadiosFragment.dismissLoadingDialogIfAdded() {
    if (loadingDialog.isAdded) {
        // 移除Dialog
        loadingDialog.dismissAllowingStateLoss()
    }
}
