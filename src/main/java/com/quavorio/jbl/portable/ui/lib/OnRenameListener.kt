/*
 * Callback that receives the new name string after a device is renamed.
 */
package com.quavorio.jbl.portable.ui.lib

interface OnRenameListener {
    fun onDeviceRename(deviceName: String)
}
