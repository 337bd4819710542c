/*
 * Shows a screen that switches the speaker's SQ mode on and off with one button whose label and
 * tint follow mainDevice.sqStatus. A tap sends status 1 through SqSwitchViewModel, or opens
 * SqExitConfirmationDialogFragment when SQ is on and the button reads disable; this fragment
 * listens to that dialog and sends status 0 on exit. The activity-scoped
 * NewDashboardActivityViewModel is shared with other screens: a true micConnectedLiveData closes
 * this fragment, and its exit-dialog flag opens the dialog. Both onStop and onDestroyView send
 * status 0 when the screen goes away.
 */
package com.quavorio.jbl.portable.ui.activities

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.fragments.SqExitConfirmationDialogFragment
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.log.Logger

class SqSwitchFragment : BaseFragment<SqSwitchViewModel>() ,
    SqExitConfirmationDialogFragment.OnButtonClickListener {
    private lateinit var confirmBroadcastTextView: CustomFontTextView
    private lateinit var backImageView: ImageView
    /**
     * Holds the most recently shown dialog; each showAlert replaces it.
     */
    var sqExitConfirmationDialogFragment : SqExitConfirmationDialogFragment? = null
    private lateinit var dashBoardViewModel : NewDashboardActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenUtil.setStatusBarColor(requireContext() , requireActivity().window , ContextCompat.getColor(requireContext(), R.color.f5f5f5), true)

        // Scoped to the activity so its LiveData is shared with other screens, and set here so it
        // exists before initObserver reads it in onViewCreated.
        dashBoardViewModel = ViewModelProvider(requireActivity()).get(NewDashboardActivityViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sq_switch, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initObserver()
    }

    private fun initView(view : View) {
        confirmBroadcastTextView = view.findViewById(R.id.text_confirm_broadcast)
        backImageView = view.findViewById(R.id.image_view_info_back)

        confirmBroadcastTextView.setOnClickListener {
            // sqStatus is a Byte, so any positive value counts as on. Confirmation is asked only
            // when the label also reads disable; with status 1 and the label still enable, the tap
            // just resends 1.
            if (mainDevice.sqStatus > 0) {
                if (confirmBroadcastTextView.text.toString()
                        .equals(getString(R.string.text_disable_uppercase),ignoreCase = true)) {
                    showAlert()
                    return@setOnClickListener
                }
            }
            viewModel?.setSqCommand(1)
        }

        backImageView.setOnClickListener {
            // With SQ on, leaving first asks for confirmation; with zero or a negative status the
            // fragment closes at once.
            if (mainDevice.sqStatus > 0) {
                showAlert()
            } else {
                closeFragment()
            }

        }

        // Gives the view with id main top and bottom margins equal to the system bar sizes and
        // consumes the insets, so its children receive none.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (v.layoutParams as ViewGroup.MarginLayoutParams).topMargin = systemBars.top
            (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = systemBars.bottom
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onStop() {
        super.onStop()
        // Turns SQ off each time the screen stops, which also sets stopSQ in the view model and
        // ends its resend loop.
        viewModel?.setSqCommand(0)
    }

    override fun onResume() {
        super.onResume()
        // Redraws the button from the current status whenever the screen returns.
        setEQStatus()
    }

    /**
     * Status 1 gives a disable button with accent text on a red tint, status 0 an enable button in
     * white with no tint; any other value leaves the button unchanged.
     */
    private fun setEQStatus() {
        if (mainDevice.sqStatus == 1.toByte()) {
            confirmBroadcastTextView.setText(R.string.text_disable_uppercase)
            confirmBroadcastTextView.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.btn_accent_color
                )
            )
            confirmBroadcastTextView.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.color_red_with_opacity
                )
            )
        } else if (mainDevice.sqStatus == 0.toByte()) {
            confirmBroadcastTextView.setText(R.string.text_enable_uppercase)
            confirmBroadcastTextView.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
            confirmBroadcastTextView.backgroundTintList = null
        }
    }

    private fun initObserver() {
        // Only a true value closes the screen; false or null is ignored.
        dashBoardViewModel.micConnectedLiveData.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                closeFragment()
            }
        })

        // Lets other screens ask for the exit dialog through the shared flag.
        dashBoardViewModel.showExitDialogFragment().observe(viewLifecycleOwner, Observer {
            if (it) {
                showAlert()
            }
        })
    }

    override fun onChanged(o: Any) {
        // Values the view model posts to pageStatus arrive here; only the SQ page tag triggers a
        // redraw.
        if (o == viewModel?.PAGE_SQ_FEATURE) {
            setEQStatus()
        }
    }

    override fun createViewModel(): SqSwitchViewModel {
        return ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance())
            .get(SqSwitchViewModel::class.java)
    }

    override fun onExitButtonClicked() {
        // Sends off, clears the shared flag with postValue so it takes effect on a later
        // main-thread pass, then sets status 0 locally and redraws without waiting for the device
        // reply.
        viewModel?.setSqCommand(0)
        dashBoardViewModel.isShowSqExitDialog.postValue(false)
        mainDevice.sqStatus = 0
        setEQStatus()
    }

    override fun onCancelButtonClicked() {
        // Only clears the shared flag; SQ stays on.
        dashBoardViewModel.isShowSqExitDialog.postValue(false)
    }

    private fun showAlert() {
        // A new dialog is built on every call.
        sqExitConfirmationDialogFragment = SqExitConfirmationDialogFragment()
        sqExitConfirmationDialogFragment?.setOnButtonClickListener(this)
        sqExitConfirmationDialogFragment?.show(requireActivity().supportFragmentManager, "SqExitConfirmationDialogFragment")
    }

    private fun closeFragment() {
        try {
            // Removes the last fragment in the manager's list and then pops the back stack; an
            // empty list gives index -1 and throws, and the catch only logs that, as it does for
            // requireActivity failing after detach.
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            val fragments = requireActivity().supportFragmentManager.fragments
            transaction.remove(fragments[fragments.size - 1])
            transaction.commit()
            requireActivity().supportFragmentManager.popBackStack()
        } catch (e: Exception) {
            Logger.d("ProductRenameFragment", e.toString())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        resetStatusBar()
    }

    private fun resetStatusBar() {
        // Sends off again when the view is torn down and reapplies the same status bar color set
        // in onCreate.
        viewModel?.setSqCommand(0)
        ScreenUtil.setStatusBarColor(requireContext(), requireActivity().window,
            ContextCompat.getColor(requireContext(), R.color.f5f5f5), true)
    }
}
