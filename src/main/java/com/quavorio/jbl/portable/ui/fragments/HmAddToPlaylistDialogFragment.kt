/*
 * Shows a full-width dialog anchored to the bottom of the screen, which can only be closed from
 * its buttons. Its title, message and button labels are chosen by the "custom" string in the
 * fragment arguments, and each button tap is passed to a host-supplied DialogListener.
 * onCreateView inflates the layout and styles the window, then initView finds the views, fills
 * them through setDetails and attaches the click handlers. onResume runs setDetails again, and
 * onStart stretches the window to the screen width each time the dialog starts. The code here
 * never dismisses the dialog, so the listener's callbacks must do it.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.utils.ScreenUtil

class HmAddToPlaylistDialogFragment : DialogFragment() {

    /**
     * Kept as a plain field and not in the arguments bundle; while it is null, every button tap is
     * silently ignored because of the safe calls.
     */
    private var mListener: DialogListener? = null

    /**
     * Primary action, wired to onConfirm; every branch of setDetails relabels it, so it is never
     * hidden.
     */
    private var button1: TextViewWithImages? = null
    /**
     * Secondary action, wired to onSubConfirm; several modes hide it with GONE so only button1
     * remains.
     */
    private var button2: TextViewWithImages? = null
    /**
     * Wired to onCancel; some modes make it INVISIBLE, which keeps its layout space, unlike GONE.
     */
    private var closeButton: ImageView? = null
    private var title: CustomFontTextView? = null
    private var desc: TextViewWithImages? = null

    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    /**
     * Runs on every start, so the width is reapplied after the dialog is created; the height stays
     * WRAP_CONTENT so the dialog grows with its message.
     */
    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        dialogWindow?.apply {
            setLayout(ScreenUtil.getScreenWidth(activity),
                ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val parent = inflater.inflate(R.layout.fragment_hm_dialog_playlist, container, false)
        // A transparent window background lets the inflated layout draw its own shape instead of
        // the default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations =
            R.style.BottomDialogAnimation
        // With both flags off, neither an outside touch nor the back key closes the dialog; only
        // the three wired buttons react.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        initView(parent)
        return parent
    }

    /**
     * Reapplies the texts chosen from the arguments; setDetails only assigns values, so running it
     * a second time after initView changes nothing.
     */
    override fun onResume() {
        super.onResume()
        setDetails()
    }


    /**
     * setDetails runs before the click handlers are attached, and it runs while the views are
     * fresh, so the layout's default texts are never shown for a known mode.
     */
    private fun initView(rootView: View) {
        button1 = rootView.findViewById(R.id.button1)
        button2 = rootView.findViewById(R.id.button2)
        closeButton = rootView.findViewById(R.id.closeButton)
        title = rootView.findViewById(R.id.title)
        desc = rootView.findViewById(R.id.message)
        setDetails()
        button1?.setOnClickListener {
            mListener?.onConfirm()
        }
        button2?.setOnClickListener {
            mListener?.onSubConfirm()
        }
        closeButton?.setOnClickListener {
            mListener?.onCancel()
        }
    }

    /**
     * Each branch sets the texts for one mode key, and only some branches change visibility; no
     * branch restores a hidden view. A missing or unmatched key leaves the layout's default texts
     * untouched.
     */
    private fun setDetails() {
        // A null argument matches no branch, because == against a literal is false for null.
        val noInternet = arguments?.getString("custom")
        if (noInternet == "spotify_selected_play_list") {
            title?.text = getString(R.string.add_playlist_from_spotify_title)
            desc?.text = getString(R.string.add_playlist_from_spotify_desc)
            button1?.text = getString(R.string.go_to_spotify)
            button2?.text = getString(R.string.stay)
        } else if (noInternet == "from_party_list") {
            title?.text = getString(R.string.group_as_stereo_pair)
            desc?.text = getString(R.string.you_have_speakers)
            button1?.text = getString(R.string.set_as_stereo)
            button2?.text = getString(R.string.remain_party)
        } else if (noInternet == "from_demo_sound") {
            title?.text = getString(R.string.turn_on_internet_download)
            desc?.text = getString(R.string.please_turn_on_internet)
            button1?.text = getString(R.string.turn_on_internet)
            button2?.text = getString(R.string.cancel)
            // Only this mode forces all caps on button2; the others use the string as stored or
            // call uppercase() on the label themselves.
            button2?.isAllCaps = true
        } else if (noInternet == "from_sound_download_progress") {
            title?.text = getString(R.string.download_in_progress)
            desc?.text = getString(R.string.please_wait_demo_sound)
            button1?.text = getString(R.string.ok)
            // The close button is not touched here, so it keeps the layout's default visibility.
            button2?.visibility = View.GONE
        } else if (noInternet == "DEVICE_RENAME") {
            title?.text = getString(R.string.rename_title)
            desc?.text = getString(R.string.rename_text)
            button1?.text = getString(R.string.close).uppercase()
            button2?.visibility = View.GONE
            closeButton?.visibility = View.INVISIBLE
        } else if (noInternet.equals("from_party_boost_list", true)) {
            title?.text = getString(R.string.non_compatible_speakers)
            desc?.text = getString(R.string.non_compatible_speakers_desc)
            button1?.text = getString(R.string.go_to_dashboard)
            button2?.text = getString(R.string.stay_in_play_together)
        } else if (noInternet == "from_party_boost_list_non_compatible_party") {
            title?.text = getString(R.string.cannot_add_party)
            desc?.text =
                getString(R.string.cannot_add_party_des).format(arguments?.getString("DEVICE MODEL NAME"));
            button1?.text =
                getString(R.string.ok).uppercase()
            button2?.visibility = View.GONE
            closeButton?.visibility = View.VISIBLE
        } else if (noInternet == "key_louder_music_with_longer_playtime") {
            title?.text = getString(R.string.louder_music_with_longer_playtime)
            desc?.text = getString(R.string.sound_boost_mode_will_boost)
            button1?.text =
                getString(R.string.got_it).uppercase()
            button2?.visibility = View.GONE
            closeButton?.visibility = View.INVISIBLE
        } else if (noInternet == "KEY_DISABLE_EQ_FOR_AC_PB") {
            title?.text = getString(R.string.eq_is_disabled)
            // The same "key_new_party_boost_ui_enabled" argument fills both placeholders of the
            // template.
            desc?.text = getString(
                R.string.signature_eq_desc,
                arguments?.getString("key_new_party_boost_ui_enabled"),
                arguments?.getString("key_new_party_boost_ui_enabled")
            ).format()
            button1?.text =
                getString(R.string.got_it).uppercase()
            button2?.visibility = View.GONE
            closeButton?.visibility = View.INVISIBLE
        } else if (noInternet == "KEY_ONE_TOUCH_INFO_CARD") {
            title?.text = getString(R.string.one_touch_playback)
            desc?.text = getString(R.string.one_touch_info_desc)
            button1?.text =
                getString(R.string.got_it).uppercase()
            button2?.visibility = View.GONE
            closeButton?.visibility = View.VISIBLE
        } else if (noInternet == "EQ_IS_DISABLED") {
            title?.text = getString(R.string.eq_is_disabled)
            desc?.text = getString(R.string.eq_is_disabled_desc)
            button1?.text =
                getString(R.string.got_it).uppercase()
            button2?.visibility = View.GONE
            closeButton?.visibility = View.INVISIBLE
        } else if (noInternet == "PLAYTIME_BOOST_IS_DISABLED") {
            title?.text = getString(R.string.playtime_boost_is_disabled)
            // Uses the same two-argument pattern as the EQ branch, with the one argument passed
            // for both slots.
            desc?.text = getString(
                R.string.playtime_boost_is_disabled_desc,
                arguments?.getString("key_new_party_boost_ui_enabled"),
                arguments?.getString("key_new_party_boost_ui_enabled")
            ).format()
            button1?.text =
                getString(R.string.got_it).uppercase()
            button2?.visibility = View.GONE
            closeButton?.visibility = View.INVISIBLE
        } else if (noInternet == "BASS_BOOST_IS_DISABLED") {
            title?.text = getString(R.string.bass_boost_is_disabled)
            desc?.text = getString(
                R.string.bass_boost_is_disabled_desc,
                arguments?.getString("key_new_party_boost_ui_enabled"),
                arguments?.getString("key_new_party_boost_ui_enabled")
            ).format()
            button1?.text =
                getString(R.string.got_it).uppercase()
            button2?.visibility = View.GONE
            closeButton?.visibility = View.INVISIBLE
        } else if (noInternet == "KEY_AUTO_STANDBY_INFO_CARD") {
            title?.text = getString(R.string.auto_power_off)
            desc?.text = getString(R.string.auto_power_off_info).format()
            button1?.text =
                getString(R.string.got_it).uppercase()
            button2?.visibility = View.GONE
            closeButton?.visibility = View.INVISIBLE
        } else if (noInternet == "KEY_SMART_MIC_IN_USE_CARD") {
            // Picks the feature name that fills the shared "feature disabled" templates; "Stereo"
            // uses its own title and text instead.
            var disabledFeatureName = String()
            val disabledFeature = arguments?.getString("DISABLED_FEATURE") ?: ""
            if (disabledFeature == "Stereo") {
                title?.text = getString(R.string.stereo_disabled_title)
                desc?.text = getString(R.string.stereo_disabled_desc)
            } else if (disabledFeature == "BassBoostLight") {
                // "BassBoostLight" and "BassBoost" both resolve to the same label, so users see
                // the same name for either.
                disabledFeatureName = getString(R.string.label_bassbost)
                title?.text = getString(R.string.feature_disabled_title, disabledFeatureName)
                desc?.text = getString(R.string.feature_disabled_desc, disabledFeatureName)
            } else {
                // Any other value, including an empty string from a missing argument, yields an
                // empty name, so the templates are filled with nothing. For example, "EQ" yields
                // the equalizer_new text in both title and message.
                disabledFeatureName = when (disabledFeature) {
                    "EQ" -> {
                        getString(R.string.equalizer_new)
                    }
                    "PlaytimeBoost" -> {
                        getString(R.string.playtime_boost)
                    }
                    "BassBoost" -> {
                        getString(R.string.label_bassbost)
                    }
                    else -> {
                        ""
                    }
                }
                title?.text = getString(R.string.feature_disabled_title, disabledFeatureName)
                desc?.text = getString(R.string.feature_disabled_desc, disabledFeatureName)
            }

            button1?.text =
                getString(R.string.got_it).uppercase()
            button2?.visibility = View.GONE
            closeButton?.visibility = View.INVISIBLE
        }
    }

    /**
     * button1 calls onConfirm, button2 calls onSubConfirm and the close icon calls onCancel; the
     * implementer decides whether to dismiss the dialog.
     */
    interface DialogListener {
        fun onConfirm()
        fun onCancel()
        fun onSubConfirm()
    }
}
