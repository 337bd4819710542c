/*
 * Shows a bottom-anchored dialog where the user picks a custom light color for the device, or
 * toggles between that single color and the colorful effect. The host must call setMainDevice
 * before the dialog starts, because onStart and the light-show callbacks read the device's current
 * LightPackageItem. Picking a color or tapping the toggle row changes the held item and sends the
 * new mode and color through PortableControl. The ring and icon are then redrawn from the item's
 * effect byte. Every dismissal notifies the registered DialogListener.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.ColorPickerCircleView;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightShowNew;
import com.quavorio.sdk.protocol4.cmd.PortableControl;

public class LightShowColorPickerGripFragment
        extends DialogFragment
        implements View.OnClickListener {
    private static final String TAG = LightShowColorPickerPulse5Fragment.class.getSimpleName();

    private HmDevice mainDevice;

    private ColorPickerCircleView colorPickerCircleView;
    private ImageView color_picker_iv;
    private LinearLayout color_picker_layout;

    /**
     * Item shown and edited by this dialog. It is assigned only in initColor, and the color and
     * toggle handlers change it in place before sending the command.
     */
    private LightPackageItem lightPackageItem;

    private DialogListener mListener;

    public LightShowColorPickerGripFragment() { }

    public interface DialogListener {
        void onConfirm();
    }

    /**
     * Runs on each dismissal, whether from the close button, the back key or a light-show-off
     * event, so the listener gets one callback per dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mListener != null){
            mListener.onConfirm();
        }
    }

    public void setMainDevice(HmDevice mainDevice) {
        this.mainDevice = mainDevice;
    }

    /**
     * Called by the host when the light show changes, and once from initView. An OFF show closes
     * the dialog; any other value reloads the color from mainDevice, which must be non-null here.
     */
    public void lightShowChanged(LightShowNew lightShowNew) {
        if (lightShowNew == LightShowNew.OFF) {
            dismissAllowingStateLoss();
        } else {
            initColor(mainDevice.getLightPackageItem());
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ScreenUtil.getScreenWidth(getActivity());
            int height = ScreenUtil.getScreentHeight(getActivity());
            int dialogWidth = width;
            int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        }

        // Reloads the item from the device each time the dialog becomes visible, then repaints the
        // toggle icon from it.
        initColor(mainDevice.getLightPackageItem());
        if (lightPackageItem != null) {
            refreshColorful(lightPackageItem.getColorEffect());
        }
    }

    /**
     * Returns before touching any view when there is no device or the fragment is detached, so the
     * held item stays unchanged in that case. A null item is stored but leaves the views as they
     * were.
     */
    public void initColor(LightPackageItem packageItem) {
        if (mainDevice == null || getContext() == null) {
            return;
        }
        this.lightPackageItem = packageItem;

        if (packageItem != null) {
            Log.d("PROTOCOL_4", "color id: #" + packageItem.getCustomColor() + " == " + packageItem.getColorEffect());
            refreshColorful(packageItem.getColorEffect());
            colorPickerCircleView.setColor(packageItem.getCustomColor());

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lightshow_color_picker_grip, container, false);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.windowAnimations = R.style.BottomDialogAnimation;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        initView(view);
        return view;
    }

    /**
     * Effect byte 0x01 shows the on icon and hides the small ring. Any other value, 0x00 included,
     * shows the off icon and the ring. The icon null check covers calls made before initView has
     * run.
     */
    private void refreshColorful(byte status){
        if (status == 0x01){
            colorPickerCircleView.setShowSmallRing(false);
            if(color_picker_iv != null) {
                color_picker_iv.setImageResource(R.drawable.color_picker_on);
            }
        }else {
            if(color_picker_iv != null) {
                color_picker_iv.setImageResource(R.drawable.color_picker_off);
                colorPickerCircleView.setShowSmallRing(true);
            }
        }
    }

    private void initView(View view) {
        View color_picker_x = view.findViewById(R.id.color_picker_x);
        color_picker_x.setOnClickListener(this);
        colorPickerCircleView = view.findViewById(R.id.color_picker);
        color_picker_layout = view.findViewById(R.id.color_picker_layout);
        color_picker_layout.setOnClickListener(this);

        color_picker_iv = view.findViewById(R.id.color_picker_iv);

        // Each final color pick becomes a six-digit hex string. It is stored on the item with
        // effect 0x00 and sent, which puts the device in single-color mode.
        colorPickerCircleView.setOnColorSelectedListener(new ColorPickerCircleView.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int i) {
                int mResultR = Color.red(i);
                int mResultG = Color.green(i);
                int mResultB = Color.blue(i);

                // colors close to red are snapped to pure red
                boolean isSimilarToRed = false;
                // Example: a pick of (240, 30, 20) falls inside this window, becomes 0xFFFF0000
                // and is sent as ff0000. A pick of (200, 30, 20) is outside it and is sent as
                // c81e14.
                if (mResultR >= 230 && mResultR <= 255 &&
                        mResultG >= 0 && mResultG <= 60 &&
                        mResultB >= 0 && mResultB <= 60) {
                    i = 0xFFFF0000;
                    isSimilarToRed = true;
                }

                // Drops the two alpha digits: 0xFF3366CC gives ff3366cc, which is stored as
                // 3366cc.
                String selectedColor = Integer.toHexString(i);
                if (!TextUtils.isEmpty(selectedColor) && selectedColor.length() >= 2) {
                    selectedColor = selectedColor.substring(2);
                } else {
                    return;
                }
                Log.d("PROTOCOL_4", "selected color: " + selectedColor + " == isSimilarToRed: " + isSimilarToRed);
                // With no item loaded from the device, nothing is stored or sent, so such a pick
                // is ignored.
                if (lightPackageItem != null) {
                    lightPackageItem.setCustomColor(selectedColor);
                    lightPackageItem.setColorEffect((byte) 0x00);
                    setLedPackage((byte) 0x00, selectedColor);

                    refreshColorful((byte) 0x00);
                }
            }

            @Override
            public void onColorPreviewed(int i) {

            }
        });

        // Applies the current light show at once, so a dialog opened while the show is OFF closes
        // itself.
        if (mainDevice != null) {
            lightShowChanged(mainDevice.getLightShowId());
        }
    }

    /**
     * Sends the effect byte as the mode, together with the hex color string, to mainDevice.
     */
    public void setLedPackage(Byte type, String color) {
        PortableControl.INSTANCE.setLightColorMode(mainDevice, null, type, color);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.color_picker_layout:
                // Flips the effect between 0x00 and 0x01; any value other than 0x00 becomes 0x00.
                // The item is updated first so that setLedPackage reads the new effect. initColor
                // then redraws the ring, icon and wheel color from the item.
                if (lightPackageItem != null) {
                    if (lightPackageItem.getColorEffect() == 0x00) {
                        lightPackageItem.setColorEffect((byte) 0x01);
                    } else {
                        lightPackageItem.setColorEffect((byte) 0x00);
                    }
                    setLedPackage(lightPackageItem.getColorEffect(), lightPackageItem.getCustomColor());
                    initColor(lightPackageItem);
                }
                break;
            case R.id.color_picker_x:
                dismissAllowingStateLoss();
                break;
        }
    }

    public void setListener(DialogListener mListener) {
        this.mListener = mListener;
    }
}
