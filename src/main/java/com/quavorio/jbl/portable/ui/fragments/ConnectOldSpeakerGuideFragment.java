/*
 * Shows a bottom-anchored, full-width dialog that guides the user through switching PartyBoost off
 * and then on for an older speaker. It inflates the same layout and view ids as the new-speaker
 * guide. onCreateView styles the window, binds the views and shows the "turn PartyBoost off" step
 * straight away. The public showPBOn and showGettingReady methods move the dialog to the other
 * steps. showGettingReady starts an endless loader rotation, while showPBOn hides the loader and
 * cancels that animator. The animator is held in one shared field, which onDestroyView also
 * cancels.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.transition.TransitionManager;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;

public class ConnectOldSpeakerGuideFragment extends DialogFragment {


    private ViewGroup	root_layout;

    private ImageView image;
    private TextView  title;
    private ImageView loading;
    private ValueAnimator loadingAnimator;

    @Override
    public void onStart() {
        super.onStart();


        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ScreenUtil.getScreenWidth(getActivity());
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_new_speaker, container, false);
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        // Taps outside the dialog are ignored, while the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        initView(view);
        // The first step is drawn at once, so initView must have bound the views before this call.
        showPBOff();
        return view;
    }

    private void initView(View view) {
        root_layout = view.findViewById(R.id.root_layout);
        title = view.findViewById(R.id.title);
        image = view.findViewById(R.id.image);
        loading = view.findViewById(R.id.loading);
    }

    public void showPBOff() {
        image.setImageResource(R.drawable.off_partyboost_old_speaker);
        title.setText(R.string.off_partyboost_tip);
    }

    /**
     * Each call replaces the endless rotation animator on the loader with a new one.
     */
    public void showGettingReady() {
        TransitionManager.beginDelayedTransition(root_layout);

        image.setImageResource(R.drawable.gen_speaker_vertical);
        showLoading();
        title.setText(R.string.ota_during_restarting_show_msg);
    }

    public void showPBOn() {
        // Animates the image, loader and title changes below as one transition on the root layout.
        TransitionManager.beginDelayedTransition(root_layout);

        image.setImageResource(R.drawable.on_partyboost_old_speaker);
        // INVISIBLE keeps the loader's space in the layout, so the image and title do not shift
        // when it hides.
        loading.setVisibility(View.INVISIBLE);
        // The null check covers reaching this step before any loading step has created an
        // animator.
        if (loadingAnimator != null) loadingAnimator.cancel();
        title.setText(R.string.on_partyboost_tip);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        // Cancelling the previous animator first means repeated calls never leave two animators
        // rotating the same view.
        if (loadingAnimator != null) loadingAnimator.cancel();
        // Each cycle goes from 0 to 360 degrees in 1500 ms with a linear interpolator and repeats
        // forever, which is 240 degrees per second.
        ValueAnimator va = ValueAnimator.ofFloat(0, 360);
        // Assigned before start, so the field always points at the animator that is currently
        // running.
        loadingAnimator = va;

        TimeInterpolator timeInterpolator = new LinearInterpolator();
        va.setInterpolator(timeInterpolator);

        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setDuration(1500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (float) animation.getAnimatedValue();
                loading.setRotation(angle);
            }
        });
        va.start();
    }

    @Override
    public void onDestroyView() {
        if (loadingAnimator != null) loadingAnimator.cancel();
        super.onDestroyView();
    }

}
