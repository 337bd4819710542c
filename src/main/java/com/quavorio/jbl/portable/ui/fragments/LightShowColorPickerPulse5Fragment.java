/*
 * Shows a bottom-anchored dialog for picking the custom color of the device's active light package
 * item and for toggling its color effect. setMainDevice must be called before the dialog starts.
 * initColor reads the active item from the device's LightShowPackage when the dialog starts and
 * after each toggle. Each edit changes that item in place, sends the whole item as a
 * SetLedPackageCommand through the device's controller, and then redraws the icon. Every dismissal
 * notifies the DialogListener.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.ColorPickerCircleView;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.command.SetLedPackageCommand;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightShowPackage;

public class LightShowColorPickerPulse5Fragment
        extends DialogFragment
        implements View.OnClickListener {
    private static final String TAG = LightShowColorPickerPulse5Fragment.class.getSimpleName();

    private HmDevice mainDevice;

    private ColorPickerCircleView colorPickerCircleView;
    private ImageView color_picker_iv;
    private View color_picker_layout;

    /**
     * Active item taken from the device's light show package. It stays null while the device has
     * no package or no active item, and edits are ignored in that state.
     */
    private LightPackageItem lightPackageItem;

    private DialogListener mListener;

    public LightShowColorPickerPulse5Fragment() { }

    public interface DialogListener {
        void onConfirm();
    }

    /**
     * Runs on each dismissal, including the close button and the back key, so the listener hears
     * of every time the picker goes away.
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

        // Loads the item, then paints the toggle icon from it. initColor itself sets only the
        // wheel color and the ring.
        initColor();
        if (lightPackageItem != null) {
            refreshColorful(lightPackageItem.getColorEffect());
        }
    }

    /**
     * A missing device or package leaves the held item unchanged, while a null active item is
     * stored. The small ring is shown only for effect 0x00, the value set when a color is picked.
     */
    public void initColor() {
        if (mainDevice != null) {
            LightShowPackage lightShowPackage = mainDevice.getLightShowPackage();
            if (lightShowPackage != null) {
                lightPackageItem = lightShowPackage.getActivePackageItem();
                if (lightPackageItem != null) {
                    colorPickerCircleView.setColor(lightPackageItem.getCustomColor());
                    colorPickerCircleView.setShowSmallRing(lightPackageItem.getColorEffect()==0x00);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lightshow_color_picker_pulse5, container, false);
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
     * 0x01 shows the on icon and every other value shows the off icon. It needs color_picker_iv,
     * so it must run after initView.
     */
    private void refreshColorful(byte status){
        if (status == 0x01){
            color_picker_iv.setImageResource(R.drawable.color_picker_on);
        }else {
            color_picker_iv.setImageResource(R.drawable.color_picker_off);
        }
    }

    private void initView(View view) {
        View color_picker_x = view.findViewById(R.id.color_picker_x);
        color_picker_x.setOnClickListener(this);
        colorPickerCircleView = view.findViewById(R.id.color_picker);
        color_picker_layout = view.findViewById(R.id.color_picker_layout);
        color_picker_layout.setOnClickListener(this);

        color_picker_iv = view.findViewById(R.id.color_picker_iv);

        colorPickerCircleView.setOnColorSelectedListener(new ColorPickerCircleView.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int i) {

                // Drops the alpha digits: 0x80FF8800 gives 80ff8800, which is stored as ff8800.
                String selectedColor = Integer.toHexString(i);
                if (!TextUtils.isEmpty(selectedColor) && selectedColor.length() >= 2) {
                    selectedColor = selectedColor.substring(2);
                } else {
                    return;
                }
                // The effect is set to 0x00 before sending, so picking a color leaves the device
                // in the mode shown by the off icon.
                if (lightPackageItem != null) {
                    lightPackageItem.setCustomColor(selectedColor);
                    lightPackageItem.setColorEffect((byte)0x00);
                    setLedPackage(lightPackageItem);

                    refreshColorful(lightPackageItem.getColorEffect());
                }
            }

            @Override
            public void onColorPreviewed(int i) {

            }
        });
    }

    /**
     * Sends the whole item, effect and color together, through the controller registered for
     * mainDevice, with no result callback.
     */
    public void setLedPackage(LightPackageItem item) {
        SetLedPackageCommand setLedPackageCommand = new SetLedPackageCommand(item);
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).sendCommand(mainDevice, setLedPackageCommand, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.color_picker_layout:
                if (lightPackageItem != null) {
                    // Toggles 0x00 to 0x01 and any other value to 0x00. It then sends the item,
                    // repaints the icon, and rereads the active item, which also updates the ring
                    // and the wheel color.
                    if (lightPackageItem.getColorEffect() == 0x00) {
                        lightPackageItem.setColorEffect((byte) 0x01);
                    } else {
                        lightPackageItem.setColorEffect((byte) 0x00);
                    }
                    setLedPackage(lightPackageItem);
                    refreshColorful(lightPackageItem.getColorEffect());
                    initColor();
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
