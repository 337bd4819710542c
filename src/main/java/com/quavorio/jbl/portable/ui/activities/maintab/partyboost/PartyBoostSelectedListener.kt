/*
 * Callbacks for acting on a single party HmDevice: removing, quitting, showing details, volume and
 * track controls, and connecting it.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import com.quavorio.sdk.device.HmDevice

interface PartyBoostSelectedListener {
    fun removeOnSelectedDevice(hmDevice: HmDevice)
    fun showQuitPartyDialog(hmDevice: HmDevice)
    fun showDeviceDetails(hmDevice: HmDevice,isFromParty:Boolean)
    fun setMusicPlayVolume(hmDevice: HmDevice, volume: Int)
    fun setMusicPlayNext(hmDevice: HmDevice)
    fun setMusicPlayPrevious(hmDevice: HmDevice)
    fun setMusicPlayPause(hmDevice: HmDevice)
    fun connectSelectedDevice(hmDevice: HmDevice)
}
