/*
 * Renders one speaker in a party list as a card showing its name, connection state, product image
 * and battery, with either a quit button or a how-to-remove hint. The host builds the card, calls
 * setListener with a fragment, then calls setDevice, which fills every view from the HmDevice and
 * rebinds the click handlers. Joined state needs a shared list of BLE-connected device keys in the
 * companion object. Battery display comes from a status code where one is recognised, otherwise
 * from the master level. setDevice runs again when the language changes, so the localized strings
 * are reloaded.
 */
package com.quavorio.jbl.portable.ui.customviews.partyboost

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.MetricAffectingSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.maintab.partyboost.PartyBoostSelectedListener
import com.quavorio.jbl.portable.ui.activities.maintab.partyboost.PartyModeSupportedType
import com.quavorio.jbl.portable.ui.customviews.AppImageView
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.PartyUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.AudioSource
import com.quavorio.sdk.utils.DeviceUtils

/**
 * Card view with three constructors, each inflating the same layout into itself.
 */
class QuiteSpeakerCard : RelativeLayout {

  companion object {
    const val TAG = "QuiteSpeakerCard"
    /**
     * Shared by every card instance; a device counts as BLE-connected when its hashCode() rendered
     * as a decimal string is in this list.
     */
    val connectedDeviceBLE: MutableList<String> = ArrayList<String>()
  }

  private var productImage: AppCompatImageView? = null
  private var quiteClose: AppCompatImageView? = null
  private var productName: CustomFontTextView? = null
  private var connected: CustomFontTextView? = null
  private var quiteTheParty: TextView? = null
  private var quiteThePartyButton: CustomFontTextView? = null
  private var batteryInfo: CustomFontTextView? = null
  private var noBatteryImageView: AppImageView? = null
  private var batteryImageView: AppImageView? = null
  private var hmDevice: HmDevice? = null
  private var listener: PartyBoostSelectedListener? = null

  constructor(context: Context) : super(context) {
    initView(context)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    initView(context)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context, attrs, defStyleAttr
  ) {
    initView(context)
  }

  /**
   * Inflates with attachToRoot true, so the returned view is this layout and every child lookup
   * below resolves inside the card.
   */
  private fun initView(context: Context) {
    val view = LayoutInflater.from(context)
      .inflate(R.layout.quite_product_speaker_layout, this, true)
    productImage = view.findViewById(R.id.iv_product)
    quiteClose = view.findViewById(R.id.quiteClose)
    productName = view.findViewById(R.id.tv_product_name)
    connected = view.findViewById(R.id.connected)
    quiteTheParty = view.findViewById(R.id.quiteTheParty)
    quiteThePartyButton = view.findViewById(R.id.quiteThePartyButton)
    batteryInfo = view.findViewById(R.id.batteryInfo)
    batteryImageView = view.findViewById(R.id.batteryImageView)
    noBatteryImageView = view.findViewById(R.id.noBatteryIcon)
  }

  /**
   * Re-binds the stored device so string resources resolve in the new locale; does nothing if
   * setDevice has never been called.
   */
  fun updateUIForLanguageChanges() {
    hmDevice?.let {
      setDevice(it)
    }
  }

  /**
   * Stores the device first, because the later steps read hmDevice rather than the parameter.
   */
  fun setDevice(device: HmDevice) {
    hmDevice = device
    productName?.text = device.deviceName
    val isA2dpConnected = hmDevice?.isA2dpConnected
    val deviceConnected = hmDevice?.isConnected

    // Used only in the log line below; the branch condition repeats the same lookup. A null device
    // would be keyed as "0".
    val isContainsBLE =
      connectedDeviceBLE.contains((hmDevice?.hashCode() ?: 0).toString())

    // Radio-capable speakers playing FM/DAB cannot be connected to the party
    val tuner3 =
      if (DeviceUtils.isSupportedFeature(hmDevice?.devicePid ?: "", "RADIO_SUPPORT")) {
        // Devices without the radio feature always pass this check.
        !(hmDevice?.audioSource == AudioSource.FM_AUDIO || hmDevice?.audioSource == AudioSource.DAB_AUDIO)
      } else {
        true
      }

    Logger.d(
      "QUITE_SPEAKER_CARD",
      "a2dp connected: $isA2dpConnected, isConnected: $deviceConnected, connectedDeviceBLE: $isContainsBLE" +
          "tuner 3: $tuner3"
    )
    // The joined layout needs all four to hold: A2DP connected, connected, present in the shared
    // BLE list and the tuner3 check passing; if any one fails, the not-connected hint is shown.
    if (hmDevice?.isA2dpConnected == true && hmDevice?.isConnected == true && connectedDeviceBLE.contains(
        (hmDevice?.hashCode() ?: 0).toString()
      ) && !(!tuner3)
    ) {

      quiteThePartyButton?.text = context.getString(R.string.quit_the_party)
      connected?.text = context.getString(R.string.connected)
      connected?.setCompoundDrawablesWithIntrinsicBounds(
        AppCompatResources.getDrawable(
          context, R.drawable.ic_bluetooth_speaker_two
        ), null, null, null
      )
      // The bold typeface is loaded from assets on every setDevice call.
      quiteThePartyButton?.typeface =
        Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")

      quiteThePartyButton?.visibility = VISIBLE
      quiteTheParty?.visibility = GONE
    } else {
      quiteThePartyButton?.visibility = GONE
      quiteTheParty?.visibility = VISIBLE
      // Replaces the hint's text with the localized how-to-remove string and adds an arrow icon at
      // the end.
      quiteTheParty?.addDrawableToEndOfLastLine()
      connected?.text = context.getString(R.string.not_connected)
      connected?.setCompoundDrawablesWithIntrinsicBounds(
        AppCompatResources.getDrawable(context, R.drawable.ic_no_bluetooth_speaker),
        null,
        null,
        null
      )
    }
    // Handlers are reattached on every bind and capture this call's device, so a rebind with
    // another device redirects the clicks. With no listener set yet, the safe calls make a click
    // do nothing.
    quiteThePartyButton?.setOnClickListener {
      listener?.removeOnSelectedDevice(device)
    }
    quiteTheParty?.setOnClickListener {
      listener?.showQuitPartyDialog(device)
    }
    // hmDevice was assigned at the top of this method, so the assertion holds; productImage
    // depends on the inflated layout containing iv_product.
    setProductImageResource(hmDevice!!, productImage!!)
    // These two device formats hide both battery views, so setBatteryStatus is skipped for them.
    if (DeviceUtils.isAdvFormat5Device(hmDevice!!.devicePid) ||
      DeviceUtils.isAdvFormat4Device(hmDevice!!.devicePid)
    ) {
      batteryInfo?.visibility = GONE
      batteryImageView?.visibility = GONE
    } else {
      batteryImageView?.visibility = VISIBLE
      batteryInfo?.visibility = VISIBLE
      setBatteryStatus(hmDevice)
      Logger.d(
        "QuiteSpeakerCard",
        "batteryStatus ${hmDevice?.deviceName} == ${hmDevice?.batteryStatus}"
      )
    }
  }

  fun getDevice() = hmDevice

  /**
   * Sets the battery text and icon. When the status code is recognised, it is mapped per product
   * family; otherwise the master level is used.
   */
  private fun setBatteryStatus(hmDevice: HmDevice?) {
    hmDevice?.let {
      // For Xtreme 5 PIDs at level 0, the no-battery icon replaces the text and level icon,
      // overriding the visibility setDevice just set. The text and icon are still written below.
      val showNoBatteryIcon =
        DeviceUtils.isXtreme5Pid(hmDevice.devicePid) && it.batteryInfo?.masterLevel == 0
      showNoBatteryIcon(showNoBatteryIcon)
    }
    val batteryStatus = hmDevice?.batteryStatus
    // Missing or unknown status codes fall back to the reported battery level
    if (hmDevice == null || batteryStatus == null ||
      batteryStatus !in listOf("0", "001", "010", "011", "100", "101", "110", "111")
    ) {
      Logger.d(
        "QuiteSpeakerCard",
        "battery level ${hmDevice?.deviceName} == ${hmDevice?.batteryInfo?.masterLevel}"
      )
      if (hmDevice != null) {
        val masterLevel = hmDevice.batteryInfo?.masterLevel
        // The numeric path runs only when there is no status at all. An unrecognised non-null
        // status skips it and falls through to 0%.
        if (masterLevel != null && hmDevice.batteryStatus == null && masterLevel > -1) {
          batteryInfo?.text = masterLevel.toString() + "%"
          // The first matching threshold wins, e.g. a masterLevel of 65 fails < 20 and < 50,
          // passes < 70, and shows "65%" with the level-3 icon.
          val drawable = when {
            masterLevel < 20 -> R.drawable.ic_battery_level_1
            masterLevel < 50 -> R.drawable.ic_battery_level_2
            masterLevel < 70 -> R.drawable.ic_battery_level_3
            masterLevel < 80 -> R.drawable.ic_battery_level_4
            else -> R.drawable.ic_battery_level_5
          }
          batteryImageView?.setImageResource(drawable)
          return
        }
      }
      // Reached for an unrecognised status, a missing device, or a level that is null or negative.
      Logger.d("QuiteSpeakerCard", "battery level 0 ${hmDevice?.deviceName}")

      batteryInfo?.text = "0%"
      val drawable = R.drawable.ic_battery_level_1
      batteryImageView?.setImageResource(drawable)
      return
    }
    // Past the guard, hmDevice and batteryStatus are non-null and batteryStatus is one of the
    // listed codes, so every branch below sets both the text and the icon.
    when (batteryStatus) {
      "0" -> {
        batteryInfo?.text = "0%"
        batteryImageView?.setImageResource(R.drawable.ic_battery_level_1)
      }

      "001" -> {
        // Wraps the single PID in a list so it can be tested with any; branches are checked in
        // order, so Go 4, Clip 5 and Go 4 Duo PIDs take "15%" before the Tuner 3 check is reached.
        val isDeviceList = arrayListOf<String?>()
        isDeviceList.add(hmDevice.devicePid)
        batteryInfo?.text = when {
          isDeviceList.any { DeviceUtils.isGo4Pid(it) || DeviceUtils.isClip5Pid(it) || DeviceUtils.isGo4DuoLeftPid(it) || DeviceUtils.isGo4DuoRightPid(it) } -> {
            "15%"
          }

          DeviceUtils.isTuner3Pid(hmDevice.devicePid) -> {
            "5%"
          }

          else -> {
            "10%"
          }
        }
        batteryImageView?.setImageResource(R.drawable.ic_battery_level_1)
      }

      "010" -> {
        batteryInfo?.text = when {
          DeviceUtils.isFlip7Pid(hmDevice.devicePid) -> {
            "30%"
          }

          DeviceUtils.isTuner3Pid(hmDevice.devicePid) -> {
            "15%"
          }

          else -> {
            "20%"
          }
        }
        // Flip 7 and the default both use the level-2 icon; only Tuner 3 drops to level 1.
        batteryImageView?.setImageResource(
          when {
            DeviceUtils.isFlip7Pid(hmDevice.devicePid) -> R.drawable.ic_battery_level_2
            DeviceUtils.isTuner3Pid(hmDevice.devicePid) -> R.drawable.ic_battery_level_1
            else -> R.drawable.ic_battery_level_2
          }
        )
      }

      "011" -> {
        val isDeviceList = arrayListOf<String?>()
        isDeviceList.add(hmDevice.devicePid)
        // For example, code "011" on a Flip 7 PID fails the first two checks, shows "50%", and
        // gets the level-3 icon below.
        batteryInfo?.text = when {
          isDeviceList.any { DeviceUtils.isGo4Pid(it) || DeviceUtils.isClip5Pid(it) || DeviceUtils.isGo4DuoLeftPid(it) || DeviceUtils.isGo4DuoRightPid(it) } -> {
            "45%"
          }

          DeviceUtils.isTuner3Pid(hmDevice.devicePid) -> {
            "35%"
          }

          DeviceUtils.isFlip7Pid(hmDevice.devicePid) -> {
            "50%"
          }

          else -> {
            "40%"
          }
        }
        batteryImageView?.setImageResource(
          when {
            DeviceUtils.isTuner3Pid(hmDevice.devicePid) -> R.drawable.ic_battery_level_2
            DeviceUtils.isFlip7Pid(hmDevice.devicePid) -> R.drawable.ic_battery_level_3
            else -> R.drawable.ic_battery_level_2
          }
        )
      }

      "100" -> {
        batteryInfo?.text = when {
          DeviceUtils.isFlip7Pid(hmDevice.devicePid) -> {
            "70%"
          }
          DeviceUtils.isTuner3Pid(hmDevice.devicePid) -> {
            "55%"
          }
          else -> {
            "60%"
          }
        }
        batteryImageView?.setImageResource(
          when {
            DeviceUtils.isFlip7Pid(hmDevice.devicePid) -> R.drawable.ic_battery_level_4
            DeviceUtils.isTuner3Pid(hmDevice.devicePid) -> R.drawable.ic_battery_level_3
            else -> R.drawable.ic_battery_level_3
          }
        )
      }

      "101" -> {
        val isDeviceList = arrayListOf<String?>()
        isDeviceList.add(hmDevice.devicePid)
        // Go 4 family and Tuner 3 both show "75%" with the level-4 icon, while Flip 7 shows "100%"
        // and falls to the default level-5 icon.
        batteryInfo?.text = when {
          isDeviceList.any {
            DeviceUtils.isGo4Pid(it) || DeviceUtils.isClip5Pid(it) || DeviceUtils.isGo4DuoLeftPid(
              it
            ) || DeviceUtils.isGo4DuoRightPid(it)
          } -> "75%"
          DeviceUtils.isTuner3Pid(hmDevice.devicePid) -> "75%"
          DeviceUtils.isFlip7Pid(hmDevice.devicePid) -> {
            "100%"
          }
          else -> {
            "80%"
          }
        }
        batteryImageView?.setImageResource(
          when {
            isDeviceList.any {
              DeviceUtils.isGo4Pid(it) || DeviceUtils.isClip5Pid(it) || DeviceUtils.isGo4DuoLeftPid(
                it
              ) || DeviceUtils.isGo4DuoRightPid(it)
            } -> R.drawable.ic_battery_level_4
            DeviceUtils.isTuner3Pid(hmDevice.devicePid) -> R.drawable.ic_battery_level_4
            else -> R.drawable.ic_battery_level_5
          }
        )
      }

      "110", "111" -> {
        batteryInfo?.text = "100%"
        batteryImageView?.setImageResource(R.drawable.ic_battery_level_5)
      }
    }
  }

  /**
   * Keeps the no-battery icon and the text-plus-level-icon pair mutually exclusive.
   */
  fun showNoBatteryIcon(show: Boolean) {
    noBatteryImageView?.visibility = if (show) VISIBLE else GONE
    batteryInfo?.visibility = if (show) GONE else VISIBLE
    batteryImageView?.visibility = if (show) GONE else VISIBLE
  }

  /**
   * The fragment must implement both View.OnClickListener and PartyBoostSelectedListener, or the
   * casts throw ClassCastException. The close icon's clicks go to the fragment's own onClick,
   * while the quit and hint clicks go through listener.
   */
  fun setListener(fragment: Fragment) {
    quiteClose?.setOnClickListener(fragment as View.OnClickListener)
    listener = fragment as PartyBoostSelectedListener
  }

  private fun setProductImageResource(
    device: HmDevice, imageView: ImageView
  ) {
    // Auracast devices load their icon from an Auracast-specific path via a separate loader. Both
    // paths pass the same default drawable and 242 by 242 dimensions.
    val partyModeTypeOfDevice = PartyUtil.getPartyModeTypeOfDevice(
      device
    )
    if (PartyModeSupportedType.AURACAST == partyModeTypeOfDevice) {
      UiUtils.loadProductIconOtherDevices(
        context.applicationContext, imageView, device.devicePid, device.deviceMid ?: "",
        R.drawable.default_speaker_white, 242,
        242,
        DeviceUtils.getAuracastProductIconPath(
          device.devicePid, device.deviceMid
        )
      )
    } else {
      UiUtils.loadProductIcon(
        context.applicationContext, imageView, device, R.drawable.default_speaker_white,
        242,
        242
      )
    }
  }

  /**
   * Declared as a member extension, so it can only be called inside this card. It ignores the
   * receiver's current text and always shows the how-to-remove string.
   */
  fun TextView.addDrawableToEndOfLastLine() {
    val fullText = context.getString(R.string.how_to_remove_this_speaker)
    // Trailing whitespace is trimmed so the icon lands after the last visible line rather than
    // after a blank one.
    val lines = fullText.trimEnd().split("\n")
    val paddedLines = lines.mapIndexed { index, line ->
      if (index == lines.lastIndex) {
        line + " ".repeat(3)
      } else line
    }
    val fullTextWithSpaces = paddedLines.joinToString("\n")

    val spannable = SpannableString(fullTextWithSpaces)
    // The font name is looked up by resource name at runtime; if that string resource is absent,
    // getIdentifier returns 0 and getString throws Resources.NotFoundException.
    val typefaceName = context.resources.getString(
      context.resources.getIdentifier(
        "font_name_opensans_bold", "string", context.packageName
      )
    )

    val fontSpan: MetricAffectingSpan = object : MetricAffectingSpan() {
      override fun updateDrawState(ds: TextPaint) = applyCustomTypeface(ds)
      override fun updateMeasureState(paint: TextPaint) = applyCustomTypeface(paint)
      private fun applyCustomTypeface(paint: Paint) {
        paint.typeface = Typeface.create(typefaceName, Typeface.BOLD)
      }
    }

    // Copies the view's current colour and pixel size into spans, so the spanned text keeps the
    // view's styling. AbsoluteSizeSpan takes pixels by default, which matches textSize.
    val colorSpan = ForegroundColorSpan(currentTextColor)
    val sizeSpan = AbsoluteSizeSpan(this.textSize.toInt())

    spannable.setSpan(fontSpan, 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    spannable.setSpan(colorSpan, 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    spannable.setSpan(sizeSpan, 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

    ContextCompat.getDrawable(context, R.drawable.icon_right_arrow_orange)?.let { drawable ->
      drawable.setBounds(
        0, 0,
        drawable.intrinsicWidth,
        drawable.intrinsicHeight
      )
      // This is the index of the final padding space, not the start of a line. For "Tap\nhere"
      // padded to "Tap\nhere   " (length 11), the image spans 10 to 11, so the arrow replaces one
      // space and leaves a two-space gap.
      val lastLineStart = fullTextWithSpaces.lastIndex
      spannable.setSpan(
        ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), lastLineStart, fullTextWithSpaces.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }
    // If the arrow drawable cannot be loaded, the styled text is still set, just without the icon.
    setText(spannable)
  }
}
