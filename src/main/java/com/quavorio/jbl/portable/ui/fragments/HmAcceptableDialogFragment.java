package com.quavorio.jbl.portable.ui.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.ShadowLayout;
import com.quavorio.jbl.portable.utils.ScreenUtil;

/**
 * Dialog shown at the bottom of the screen with the update notice the user has to accept.
 */
public class HmAcceptableDialogFragment extends DialogFragment {
    /**
     * Held here and only written into the views by onResume; onCreateView overwrites all three
     * with string resources, so the "Cancel" default never reaches the screen on that path.
     */
    private String titleStr;
    private String confirmStr;
    private String cancelStr = "Cancel";
    /**
     * Stay null when a restored instance skips initView; onResume treats a null title as that
     * case.
     */
    private TextView title, message;
    private TextView tvConfirm,tvGreyConfirm,tvCancel;
    private ShadowLayout layoutConfirm;
    private CheckBox twsOtaCheckbox;
    /**
     * Kept alongside spannableBuilder, but only spannableBuilder is ever shown.
     */
    private Spanned descriptionSpanned;
    private SpannableStringBuilder spannableBuilder;

    /**
     * May be null, in which case button taps do nothing at all.
     */
    private DialogListener mListener;

    public interface DialogListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Stretches the window to the full screen width, wrapping its height. getDialog() is null when
     * the fragment is not hosted as a dialog, hence the check.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ScreenUtil.getScreenWidth(getActivity());
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Dismisses the dialog when it is recreated from a saved state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated instance is dismissed at once and gets no view, so every view field stays
        // null.
        if (null != savedInstanceState) {
            dismiss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_hm_acceptable_dialog, container, false);
        Dialog dialog = getDialog();
        initNoticeDescription();
        titleStr = getString(R.string.description_title);
        confirmStr = getString(R.string.ok_btn);
        cancelStr = getString(R.string.cancel);
        // The transparent window background lets the inflated layout supply the visible shape,
        // pinned to the bottom with the slide animation style.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        // The back button can close the dialog, but a tap outside cannot.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        initView(rootView);
        return rootView;
    }

    /**
     * Wraps three string resources in list items and parses them in legacy HTML mode, which marks
     * each item with a BulletSpan. Each of those spans is then swapped for a black bullet with a
     * 30 px gap and an 8 px radius over the same range. For example, three items give three spans,
     * and each keeps the start and end of the one it replaces.
     */
    private void initNoticeDescription() {
        String para1 = "<li>" + getString(R.string.description_content) + "</li>";
        String para2 = "<li>" + getString(R.string.compatible_content) + "</li>";
        String para3 = "<li>" + getString(R.string.agree_content) + "</li>";
        descriptionSpanned = Html.fromHtml("<ol>" + para1 + para2 + para3, Html.FROM_HTML_MODE_LEGACY);
        spannableBuilder = new SpannableStringBuilder(descriptionSpanned);
        BulletSpan[] spans = spannableBuilder.getSpans(0, spannableBuilder.length(), BulletSpan.class);
        for (BulletSpan span : spans) {
            // Start and end are read before removeSpan, because a removed span no longer reports
            // its position.
            int start = spannableBuilder.getSpanStart(span);
            int end = spannableBuilder.getSpanEnd(span);
            spannableBuilder.removeSpan(span);
            spannableBuilder.setSpan(new BulletSpan(30, Color.BLACK, 8), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private void initView(View rootView) {
        title = rootView.findViewById(R.id.title);
        layoutConfirm = rootView.findViewById(R.id.shadowLayout);
        twsOtaCheckbox = rootView.findViewById(R.id.tws_ota_checkbox);
        message = rootView.findViewById(R.id.tv_ota_notice);
        tvConfirm = rootView.findViewById(R.id.button1);
        tvGreyConfirm = rootView.findViewById(R.id.btn_install_grey);
        // Sets the starting state from the checkbox: unchecked shows the grey button and hides
        // shadowLayout, and checked does the reverse.
        if (twsOtaCheckbox.isChecked()) {
            tvGreyConfirm.setVisibility(View.GONE);
            layoutConfirm.setVisibility(View.VISIBLE);
        } else {
            tvGreyConfirm.setVisibility(View.VISIBLE);
            layoutConfirm.setVisibility(View.GONE);
        }

        tvCancel = rootView.findViewById(R.id.button2);
        // Repeats the same toggle on every check change, so the real confirm is reachable only
        // while ticked.
        twsOtaCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tvGreyConfirm.setVisibility(View.GONE);
                layoutConfirm.setVisibility(View.VISIBLE);
            } else {
                tvGreyConfirm.setVisibility(View.VISIBLE);
                layoutConfirm.setVisibility(View.GONE);
            }
        });
        // Only notifies; the dialog stays open unless the listener dismisses it.
        tvConfirm.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onConfirm();
            }
        });
        tvCancel.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onCancel();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Skips the update for a restored instance that returned no view.
        if (title == null) {
            return;
        }
        title.setText(titleStr);
        message.setText(spannableBuilder);
        tvConfirm.setText(confirmStr);
        tvCancel.setText(cancelStr);
        tvCancel.setVisibility(View.VISIBLE);
        // Re-applies the checkbox rule, since the checked state may differ from the one initView
        // saw.
        if (twsOtaCheckbox.isChecked()) {
            tvGreyConfirm.setVisibility(View.GONE);
            layoutConfirm.setVisibility(View.VISIBLE);
        } else {
            tvGreyConfirm.setVisibility(View.VISIBLE);
            layoutConfirm.setVisibility(View.GONE);
        }
    }

    public void setTitleText(String titleStr) {
        this.titleStr = titleStr;
    }

    /**
     * Keeps a separate builder copy for display; null clears both fields.
     */
    public void setMessageText(Spanned descriptionSpanned) {
        this.descriptionSpanned = descriptionSpanned;
        this.spannableBuilder = descriptionSpanned == null ? null : new SpannableStringBuilder(descriptionSpanned);
    }

    public void setConfirmText(String confirmStr) {
        this.confirmStr = confirmStr;
    }

    public void setCancelText(String cancelStr) {
        this.cancelStr = cancelStr;
    }

    public void setListener(DialogListener mListener) {
        this.mListener = mListener;
    }
}
