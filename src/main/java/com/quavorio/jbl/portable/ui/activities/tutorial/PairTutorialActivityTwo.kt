/*
 * Shows a pairing tutorial screen with a back button and a hint line ending in a clickable "learn
 * more" link. The quick-start guide URL comes from the launching intent. Tapping the link opens a
 * TutorialHelpFragment dialog with that URL. The fragment is kept in a field, so only one dialog
 * exists at a time. The field is cleared when the dialog's listener reports dismissal.
 */
package com.quavorio.jbl.portable.ui.activities.tutorial

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.AppImageView
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger

class PairTutorialActivityTwo : AppCompatActivity(), View.OnClickListener {
    private var backImageView: AppImageView? = null
    private var learMore: TextView? = null
    private var qsgUrl: String? = null
    private var tutorialHelpFragment: TutorialHelpFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView so the layout is inflated after the language is applied.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        setContentView(R.layout.activity_pair_tutorial_two)
        ScreenUtil.setStatusBarColor(this,window,ContextCompat.getColor(this,R.color.white),true)
        initView()
    }

    private fun initView() {
        backImageView=findViewById(R.id.backImageView)
        backImageView?.setOnClickListener(this)
        learMore=findViewById(R.id.learMore)
        // If the extra is absent, the URL stays null and is passed to the dialog as null.
        qsgUrl= intent.getStringExtra("DEVICE MODEL LINK URL")
        // The two spaces between the parts are counted in the span offsets below. For example, a
        // 20-character hint and a 10-character link give a clickable span from 22 to 32.
        val learnMore = "${getString(R.string.still_cannot_connect_product)}  ${getString(R.string.learnmore)}"
        val ss = SpannableString(learnMore)
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Logger.d("StereoPartyboostActivity", "Learn More clicked")
                displayHelpDialog()
            }

            override fun updateDrawState(ds: TextPaint) {
                // Draws the link bold and red without the default underline.
                ds.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                ds.color = this@PairTutorialActivityTwo.getColor(R.color.red)
                ds.isUnderlineText = false
            }
        },
            getString(R.string.still_cannot_connect_product).length + 2,
            getString(R.string.still_cannot_connect_product).length + 2 + getString(R.string.learnmore).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        learMore?.text= ss
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        learMore?.movementMethod = LinkMovementMethod.getInstance()

    }

    override fun onClick(v: View?) {
        when(v?.id)
        {
            // Only the back image is handled, and any other view ID is ignored.
            R.id.backImageView->finish()
        }
    }

    /**
     * show QSG
     */
    private fun displayHelpDialog() {
        // Repeated taps while a dialog is showing do nothing, because the field stays set until
        // dismissHelpDialog clears it.
        if (tutorialHelpFragment == null) {
            tutorialHelpFragment = TutorialHelpFragment()
            tutorialHelpFragment?.setQSGUrl(qsgUrl)
            tutorialHelpFragment?.setListener(object: TutorialHelpFragment.DialogListener {
                override fun dismissDialog() {
                    Logger.d("StereoPartyboostActivity", "PBStereoHelpFragment dismissDialog")
                    dismissHelpDialog()
                }
            })
            tutorialHelpFragment?.show(supportFragmentManager, "pbStereoHelpDialog")
        }
    }

    private fun dismissHelpDialog() {
        // The null check makes a second dismiss call a no-op.
        if (tutorialHelpFragment != null) {
            Logger.d("StereoPartyboostActivity", "pbStereoHelpFragment.dismiss() called")
            tutorialHelpFragment?.dismiss()
            // Clearing the field lets the next tap on the link create a fresh dialog.
            tutorialHelpFragment = null
        }
    }
}
