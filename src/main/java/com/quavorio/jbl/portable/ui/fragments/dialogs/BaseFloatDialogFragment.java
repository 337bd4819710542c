/*
 * Restyles BaseDialogFragment's dialog as a bottom-anchored panel. onCreateDialog sets the
 * gravity, the BottomDialogAnimation style, the window flags and a 0.4 dim amount. onViewCreated
 * then widens the window to screen width and pads the decor view, 10 dp at the sides and 20 dp at
 * the bottom.
 */
package com.quavorio.jbl.portable.ui.fragments.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;

public class BaseFloatDialogFragment extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setGravity(Gravity.BOTTOM);
        window.getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        // Assigning flags replaces every flag set on these attributes so far instead of adding to
        // them.
        window.getAttributes().flags = 2;
        window.getAttributes().dimAmount = 0.4f;

        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so the resize is skipped
        // then.
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(ScreenUtil.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
            // dip2px converts the 10 dp side margin and the 20 dp bottom margin, so content is
            // inset inside the full-width window.
            int margin = ScreenUtil.dip2px(getContext(), 10.0f);
            window.getDecorView().setPadding(margin, 0, margin, ScreenUtil.dip2px(getContext(), 20.0f));
        }
    }
}
