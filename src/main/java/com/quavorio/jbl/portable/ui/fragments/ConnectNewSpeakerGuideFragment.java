/*
 * Shows a bottom-anchored, full-width dialog that guides the user through connecting a new
 * speaker, and can switch it into a "getting ready" state with a spinning loader. onCreateView
 * styles the dialog window and binds the views. onStart stretches the window to the screen width.
 * showGettingReady swaps the image and title inside an animated layout transition and starts an
 * endless rotation on the loader. The animator is kept in a field so onDestroyView can cancel it,
 * and showGettingReady needs the views that initView binds.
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

public class ConnectNewSpeakerGuideFragment extends DialogFragment {


    private ViewGroup	root_layout;

    private ImageView image;
    private TextView  title;
    private ImageView loading;

    /**
     * Guards showGettingReady so the state is entered only once per view; initView sets it back to
     * false each time a view is created.
     */
    private boolean showGettingReady = false;

    private ValueAnimator loadingAnimator;

    @Override
    public void onStart() {
        super.onStart();


        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs on every start, so the window always spans the full screen width, and its
            // height wraps the content.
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
        // Taps outside the dialog leave it open, but the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        initView(view);
        return view;
    }

    private void initView(View view) {
        root_layout = view.findViewById(R.id.root_layout);
        title = view.findViewById(R.id.title);
        image = view.findViewById(R.id.image);
        loading = view.findViewById(R.id.loading);
        showGettingReady = false;
    }

    public void showGettingReady() {
        // A repeat call returns here, so a second loader animator is never started on top of the
        // running one.
        if(showGettingReady) {
            return;
        }
        showGettingReady = true;
        // Groups the image, loader and title changes that follow into one animated transition on
        // the root layout.
        TransitionManager.beginDelayedTransition(root_layout);

        image.setImageResource(R.drawable.gen_speaker_vertical);
        showLoading();
        title.setText(R.string.ota_during_restarting_show_msg);
    }


    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        // Each cycle sweeps 0 to 360 degrees in 1500 ms with a linear interpolator and repeats
        // forever, so the loader turns at a steady 360 / 1.5 = 240 degrees per second.
        ValueAnimator va = ValueAnimator.ofFloat(0, 360);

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
        // Kept so onDestroyView can stop it; with an infinite repeat count, nothing else ends the
        // animation.
        loadingAnimator = va;
    }

    @Override
    public void onDestroyView() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
        super.onDestroyView();
    }

}
