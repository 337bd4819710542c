/*
 * Assembles the payload of a radio-control request sent as command 0xB6. The payload is a
 * sub-command header chosen from RadioInfo.Command, followed by any bytes the caller supplies.
 * This class registers no response command and handles no reply. Each construction writes the
 * finished request to the debug log as hex.
 */
package com.quavorio.sdk.command

import com.quavorio.log.Logger
import com.quavorio.sdk.message.RadioInfo
import com.quavorio.sdk.utils.BytesUtils

class SetRadioInfoCommand(cmd: RadioInfo.Command, cmdBytes: ByteArray?) : BaseCommand() {
  companion object {
    const val TAG: String = "SetRadioInfoCommand"
  }

  private var cmd: RadioInfo.Command

  init {
    command = 0xB6.toByte()
    // Starts empty, so each matched branch builds exactly one header onto nothing.
    var content = byteArrayOf()
    this.cmd = cmd
    // For each listed entry, BytesUtils.append combines content with the entry's cmd code and its
    // value, each narrowed by toByte. For example, a value of 200 is sent as -56. value must be
    // non-null for these entries, or the !! throws NullPointerException during construction.
    // Entries not listed fall to the else branch and add no header.
    when (cmd) {
      RadioInfo.Command.FunctionalityCurrentRadioList -> {
        content = BytesUtils.append(
          content,
          RadioInfo.Command.FunctionalityCurrentRadioList.cmd.toByte(),
          byteArrayOf(RadioInfo.Command.FunctionalityCurrentRadioList.value!!.toByte())
        )
      }

      RadioInfo.Command.FunctionalityScan -> {
        content = BytesUtils.append(
          content,
          RadioInfo.Command.FunctionalityScan.cmd.toByte(),
          byteArrayOf(RadioInfo.Command.FunctionalityScan.value!!.toByte())
        )
      }

      RadioInfo.Command.FunctionalityStopScan -> {
        content = BytesUtils.append(
          content,
          RadioInfo.Command.FunctionalityStopScan.cmd.toByte(),
          byteArrayOf(RadioInfo.Command.FunctionalityStopScan.value!!.toByte())
        )
      }

      RadioInfo.Command.FunctionalitySwitchRadioType -> {
        content = BytesUtils.append(
          content,
          RadioInfo.Command.FunctionalitySwitchRadioType.cmd.toByte(),
          byteArrayOf(RadioInfo.Command.FunctionalitySwitchRadioType.value!!.toByte())
        )
      }

      RadioInfo.Command.FunctionalityPlay -> {
        content = BytesUtils.append(
          content,
          RadioInfo.Command.FunctionalityPlay.cmd.toByte(),
          byteArrayOf(RadioInfo.Command.FunctionalityPlay.value!!.toByte())
        )
      }

      RadioInfo.Command.FunctionalityStop -> {
        content = BytesUtils.append(
          content,
          RadioInfo.Command.FunctionalityStop.cmd.toByte(),
          byteArrayOf(RadioInfo.Command.FunctionalityStop.value!!.toByte())
        )
      }

      RadioInfo.Command.FunctionalityPreviousStation -> {
        content = BytesUtils.append(
          content,
          RadioInfo.Command.FunctionalityPreviousStation.cmd.toByte(),
          byteArrayOf(RadioInfo.Command.FunctionalityPreviousStation.value!!.toByte())
        )
      }

      RadioInfo.Command.FunctionalityNextStation -> {
        content = BytesUtils.append(
          content,
          RadioInfo.Command.FunctionalityNextStation.cmd.toByte(),
          byteArrayOf(RadioInfo.Command.FunctionalityNextStation.value!!.toByte())
        )
      }

      RadioInfo.Command.FunctionalityUpdateStation -> {
        content = BytesUtils.append(
          content,
          RadioInfo.Command.FunctionalityUpdateStation.cmd.toByte(),
          byteArrayOf(RadioInfo.Command.FunctionalityUpdateStation.value!!.toByte())
        )
      }

      RadioInfo.Command.FunctionalityActiveStation -> {
        content = BytesUtils.append(
          content,
          RadioInfo.Command.FunctionalityActiveStation.cmd.toByte(),
          byteArrayOf(RadioInfo.Command.FunctionalityActiveStation.value!!.toByte())
        )
      }

      else -> {}
    }
    // A null cmdBytes sends the header alone. An unlisted command with null cmdBytes gives an
    // empty payload.
    payload = if (cmdBytes != null) BytesUtils.append(content, cmdBytes) else content
    // The log line is written after payload is assigned and is tagged with TAG.
    Logger.d(TAG, "RADIO_RELATED SetRadioInfoCommand init content:" + this.dataHexString())
  }
}
