/*
 * Shows a bottom-anchored dialog that plays an animation loaded from a drawable resource. Tapping
 * the title dismisses the dialog and then notifies the DialogListener. onCreateView builds the
 * views first, and onStart later starts playback on the animation view that it assigned.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;

/**
 * Dialog shown at the bottom of the screen with the speed animation.
 */
public class HmSpeedDialogFragment extends DialogFragment {
    private TextView title;
    /**
     * Assigned in initView; onStart dereferences it, relying on onCreateView running before
     * onStart.
     */
    private LottieAnimationView lottie_animation_view;
    private DialogListener mListener;

    public interface DialogListener {
        void onConfirm();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ScreenUtil.getScreenWidth(getActivity());
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        }
        // Starts playback each time the fragment starts, after the window has been sized.
        lottie_animation_view.playAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hm_speed_dialog, container, false);
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        dialog.setCanceledOnTouchOutside(false);
        // Back can close the dialog but a tap outside cannot; only a title tap reaches the
        // listener.
        dialog.setCancelable(true);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        title = rootView.findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (null != mListener) {
                    mListener.onConfirm();
                }
            }
        });

        lottie_animation_view = rootView.findViewById(R.id.lottie_animation_view);
        // Load the speed drawable into the animation view with Glide.
        Glide.with(getContext()).load(R.drawable.speed).into(lottie_animation_view);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setListener(DialogListener mListener) {
        this.mListener = mListener;
    }

}
