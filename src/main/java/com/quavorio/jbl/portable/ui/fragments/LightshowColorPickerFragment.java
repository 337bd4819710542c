/*
 * Shows a color-wheel dialog for the main device's active light-show pattern and sends each color
 * the user picks straight to the device as a hex RRGGBB string. onCreateView inflates the layout
 * and wires the wheel. onStart stretches the window to screen width and seeds the wheel from the
 * pattern's cached color. setMainDevice has to be called before the dialog is shown; otherwise the
 * wheel keeps its default and picks are not sent. Every dismissal reports back through
 * DialogListener.onConfirm.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.ColorPickerCircleView;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.LightShowSettings;

public class LightshowColorPickerFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "LightshowColorPickerFragment";
    /**
     * Set in initView during onCreateView, which runs before onStart, so initColor can use it.
     */
    private ColorPickerCircleView colorPickerCircleView;

    private HmDevice mainDevice;

    /**
     * Fires for the close button and for a back-key cancel alike, so the listener cannot tell a
     * confirmation from a plain dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(this.mListener!=null){
            this.mListener.onConfirm();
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
            // The window is sized here, once the dialog exists, to the full screen width, with a
            // height that wraps the content.
            int width = ScreenUtil.getScreenWidth(getActivity());
            Window window = dialog.getWindow();
            window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        initColor();
    }

    /**
     * Checks the device, its settings and the active pattern in turn, and stops without changing
     * the wheel at the first null.
     */
    public void initColor() {
        if(mainDevice !=null){
            LightShowSettings settings = mainDevice.getLightShowSettings();
            if(settings !=null){
                LightShowSettings.PatternItem patternItem = settings.getPatternItemById(settings.getActivePatterId());
                if(patternItem!=null){
                    this.colorPickerCircleView.setColor(patternItem.getColor());
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_lightshow_color_picker, container, false);
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        // Outside taps do not close the sheet, but the back key still does, and that path also
        // reaches onDismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        initView(contentView);
        return contentView;
    }


    private void initView(View contentView) {
        contentView.findViewById(R.id.close).setOnClickListener(this);
        colorPickerCircleView = contentView.findViewById(R.id.color_picker);
        colorPickerCircleView.setOnColorSelectedListener(new ColorPickerCircleView.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                // For an opaque color such as 0xFF3366CC this gives "ff3366cc", and the substring
                // below leaves "3366cc".
                String colorStr = Integer.toHexString(color);
                if(!TextUtils.isEmpty(colorStr) && colorStr.length()>=2){
                    // drop the alpha byte, keep RRGGBB
                    String colorCode = colorStr.substring(2);
                    if(mainDevice!=null && mainDevice.getLightShowSettings()!=null){
                        changeLightShow(mainDevice.getLightShowSettings(),colorCode);
                    }
                }
            }

            @Override
            public void onColorPreviewed(int color) {

            }
        });
    }

    /**
     * Pattern id "08" goes to the custom-pattern call and every other id to the normal one; the
     * status sent from here is always "00". Nothing is sent when the active id has no pattern
     * item.
     */
    public  void changeLightShow(LightShowSettings settings,String colorCode){
        String pid = settings.getActivePatterId();
        LightShowSettings.PatternItem item = settings.getPatternItemById(pid);
        if(item!=null){
            if("08".equalsIgnoreCase(pid)){
                setCustomPattern(item.getId(),colorCode,"00");
            }else{
                setNormalPattern(item.getId(),colorCode,"00");
            }
        }
    }

    /**
     * Both send helpers pass a null callback, so the device's reply is not observed in this
     * dialog.
     */
    public void setCustomPattern(String pid, String color, String status){
        DeviceMgr.INSTANCE.getLightShowController(this.mainDevice).setPatternForCustom(this.mainDevice,pid,  color,status, null);
    }


    public void setNormalPattern(String pid,String color, String status){
        DeviceMgr.INSTANCE.getLightShowController(this.mainDevice).setPatternForNormal(this.mainDevice,pid,  color, status,null);
    }





    @Override
    public void onClick(View v) {
        // The close view is the only view that uses this listener, so any click dismisses; the
        // state-loss variant also works after the activity's state has been saved.
        dismissAllowingStateLoss();
    }

    private DialogListener mListener;

    public void setListener(DialogListener dialogListener) {
        this.mListener = dialogListener;
    }

    public interface DialogListener {
        void onConfirm();
    }
}
