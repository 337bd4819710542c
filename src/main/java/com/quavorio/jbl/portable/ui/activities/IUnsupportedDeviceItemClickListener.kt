/*
 * Callback for a clicked list item, passing its position and an optional URL.
 */
package com.quavorio.jbl.portable.ui.activities

interface IUnsupportedDeviceItemClickListener {
    fun itemClick(position: Int,url: String?)
}
