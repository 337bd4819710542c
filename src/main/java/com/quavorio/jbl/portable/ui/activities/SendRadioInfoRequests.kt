/*
 * Asks the main device for its radio presets, then its radio settings, from a coroutine running as
 * an extension of ConnectingActivityViewModel. A 50 ms pause separates the two sends. When no
 * controller is found for mainDevice both sends are skipped, yet the flag is still set.
 */
package com.quavorio.jbl.portable.ui.activities

import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.command.ReqRadioInfoCommand
import com.quavorio.sdk.message.RadioInfo
import kotlinx.coroutines.delay

suspend fun ConnectingActivityViewModel.sendRadioInfoRequests(itRadioType: RadioInfo.Type) {
    // Any type other than FMRadio requests DAB presets.
    if (itRadioType == RadioInfo.Type.FMRadio) {
        DeviceMgr.getDeviceController(mainDevice)?.sendCommand(
            mainDevice, ReqRadioInfoCommand(RadioInfo.RequestType.FMPreset), null
        )
    } else {
        DeviceMgr.getDeviceController(mainDevice)?.sendCommand(
            mainDevice, ReqRadioInfoCommand(RadioInfo.RequestType.DABPreset), null
        )
    }
    // Suspends the coroutine without blocking its thread.
    delay(50)
    Logger.d(
        "ConnectingActivityViewModel OrenLLS",
        "RADIO_RELATED ReqRadioInfoCommand RadioSetting sent"
    )
    DeviceMgr.getDeviceController(mainDevice)?.sendCommand(
        mainDevice, ReqRadioInfoCommand(RadioInfo.RequestType.RadioSetting), null
    )
    isRadioInfoReceived = true // Set to true after sending all radio-related commands
    Logger.d(
        "ConnectingActivityViewModel OrenLLS",
        "isRadioInfoReceived set to true after sending all radio commands"
    )
}
