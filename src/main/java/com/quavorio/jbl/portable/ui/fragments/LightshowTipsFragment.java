/*
 * Shows a tips dialog anchored to the bottom of the screen. It has a transparent background, spans
 * the full screen width and takes its height from its content. newInstance stores a grip-device
 * flag in the arguments bundle. onCreateView styles the dialog window and wires the close view,
 * whose click dismisses the dialog. Any dismissal, including a back-press cancel, reaches
 * onDismiss, which calls the registered DialogListener's onConfirm.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.HMIndicatorView;
import com.quavorio.jbl.portable.utils.ScreenUtil;

public class LightshowTipsFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = LightshowTipsFragment.class.getSimpleName();

    private static final String IS_GRIP_DEVICE = "IS_GRIP_DEVICE";

    private DialogListener mListener;

    private ViewPager view_pager;

    private ImageView tips_active_imageview;

    private HMIndicatorView indicator;

    /**
     * isGripDevice is unboxed by putBoolean, which takes a primitive, so callers must pass a
     * non-null value.
     */
    public static LightshowTipsFragment newInstance(Boolean isGripDevice) {

        LightshowTipsFragment fragment = new LightshowTipsFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_GRIP_DEVICE, isGripDevice);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The size is set here rather than in onCreateView because by onStart the dialog window exists
     * and is about to show. The width becomes the full screen width and the height wraps the
     * content.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then no window
        // sizing is attempted.
        if (dialog != null) {
            int width = ScreenUtil.getScreenWidth(getActivity());
            ScreenUtil.getScreentHeight(getActivity());
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_lightshow_tips, container, false);

        // Unlike onStart, this dereferences the dialog without a check, so the fragment must be
        // shown as a dialog.
        Dialog dialog = getDialog();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        // Touches outside do not close the dialog, but back still cancels it, and that path also
        // ends in onDismiss and onConfirm.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        initView(rootView);


        return rootView;
    }


    private void initView(View rootView) {
        rootView.findViewById(R.id.color_picker_x).setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onClick(View v) {

        // The state-loss variant lets the close button work even after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener lives only in this field and is not saved in the arguments, so a recreated
        // fragment has none until setListener is called again.
        if (mListener != null) {
            mListener.onConfirm();
        }
    }

    public void setListener(DialogListener listener) {
        mListener = listener;
    }

    public interface DialogListener {
        void onConfirm();
    }

    /**
     * Forwards each newly selected pager position to the indicator so it can mark that page as
     * current.
     */
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            indicator.setCurrent(position);

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    };


}
