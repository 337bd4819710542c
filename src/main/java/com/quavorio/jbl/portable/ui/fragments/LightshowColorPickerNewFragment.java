/*
 * Shows a color-wheel dialog for the main device's active light-show pattern, with a toggle that
 * switches the pattern between a picked color and its default color. Status "01" goes with the
 * default color and a hidden small ring on the wheel; status "00" goes with a picked color and a
 * visible ring. initColor seeds the wheel and the model-specific toggle artwork on each onStart.
 * Picks and toggle taps send a pattern command and change the status on the cached pattern item,
 * and initColor2 then redraws the toggle icon from that status. cacheColor keeps the last picked
 * color so that switching back from the default can restore it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavorio.firebase.FbAwsAnalyticsManager;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.ColorPickerCircleView;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.LightShowSettings;
import com.quavorio.sdk.utils.DeviceUtils;

public class LightshowColorPickerNewFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "LightshowColorPickerFragment";
    private ColorPickerCircleView colorPickerCircleView;
    private HmDevice mainDevice;
    private ImageView color_picker_recycle;
    private TextView color_picker_title;
    private ImageView color_picker_iv;
    /**
     * Last hex RRGGBB color picked in this dialog, or read from a pattern whose status is "00". It
     * stays null until one of these happens, and getCacheColor then falls back to the device's
     * stored color.
     */
    private String cacheColor = null;

    /**
     * Runs on close-button and back-key dismissals alike, so the listener is notified however the
     * sheet goes away.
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
            int width = ScreenUtil.getScreenWidth(getActivity());
            int height = ScreenUtil.getScreentHeight(getActivity());
            Window window = dialog.getWindow();
            // The window takes the full screen width and wraps its height; the computed height is
            // not applied.
            window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        initColor();
    }

    /**
     * A status other than "00" or "01" leaves the ring and cacheColor unchanged, and the toggle
     * artwork is still set below.
     */
    public void initColor() {
        if(mainDevice ==null){
            return;
        }

        LightShowSettings settings = mainDevice.getLightShowSettings();
        if(settings !=null){
            LightShowSettings.PatternItem patternItem = settings.getPatternItemById(settings.getActivePatterId());
            if(patternItem!=null){
                this.colorPickerCircleView.setColor(patternItem.getColor());
                if("01".equalsIgnoreCase(patternItem.getStatus())) {
                    this.colorPickerCircleView.setShowSmallRing(false);
                }else if("00".equalsIgnoreCase(patternItem.getStatus())) {
                    cacheColor = patternItem.getColor();
                    this.colorPickerCircleView.setShowSmallRing(true);
                }
            }
        }
        // The toggle's icon and title depend on the model: the isPulse3Pid branch uses the reset
        // icon and the default-color title, and the isPulse4Pid branch uses the recycle icon and
        // the colorful-loop title. Other models keep what the layout defines.
        if(DeviceUtils.isPulse3Pid(mainDevice.getDevicePid())){
            color_picker_recycle.setImageResource(R.drawable.color_picker_reset);
            color_picker_title.setText(R.string.default_color);

        }else if(DeviceUtils.isPulse4Pid(mainDevice.getDevicePid())){
            color_picker_recycle.setImageResource(R.drawable.color_picker_recycle);
            color_picker_title.setText(R.string.colorful_loop);
        }
        initColor2();
    }
    /**
     * Unlike initColor, this returns as soon as the active pattern is missing. Both models show
     * the same off image for "00" but a different on image for "01". It is called after each local
     * status change, so the icon follows the status before the device replies.
     */
    public void initColor2() {
        if(mainDevice !=null) {
            LightShowSettings settings = mainDevice.getLightShowSettings();
            if (settings != null) {
                LightShowSettings.PatternItem patternItem = settings.getPatternItemById(settings.getActivePatterId());
                if (patternItem == null) {return;}

                if (DeviceUtils.isPulse3Pid(mainDevice.getDevicePid())) {
                    if ("01".equalsIgnoreCase(patternItem.getStatus())) {
                        color_picker_iv.setImageResource(R.drawable.color_picker_on_pulse3);
                    } else if ("00".equalsIgnoreCase(patternItem.getStatus())) {
                        color_picker_iv.setImageResource(R.drawable.color_picker_off);
                    }
                } else if (DeviceUtils.isPulse4Pid(mainDevice.getDevicePid())) {
                    if ("01".equalsIgnoreCase(patternItem.getStatus())) {
                        color_picker_iv.setImageResource(R.drawable.color_picker_on);
                    } else if ("00".equalsIgnoreCase(patternItem.getStatus())) {
                        color_picker_iv.setImageResource(R.drawable.color_picker_off);
                    }
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_lightshow_color_picker_new, container, false);
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Anchors the sheet to the bottom edge; together with the full-width layout from onStart,
        // it spans the bottom of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        initView(contentView);
        return contentView;
    }


    private void initView(View contentView) {
        View color_picker_x = contentView.findViewById(R.id.color_picker_x);
        color_picker_x.setOnClickListener(this);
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
                    // Stored even when no device is bound, so a later switch back from the default
                    // color restores this pick.
                    cacheColor = colorCode;
                    // An analytics event is recorded only when mainDevice is set; see
                    // logUpdateLightShowAction below.
                    logUpdateLightShowAction("update_color_mode");
                }
            }

            @Override
            public void onColorPreviewed(int color) {
            }
        });

        // These views are looked up during onCreateView, before onStart calls initColor, which
        // writes to them.
        color_picker_recycle = contentView.findViewById(R.id.color_picker_recycle);
        color_picker_title = contentView.findViewById(R.id.color_picker_title);
        color_picker_iv = contentView.findViewById(R.id.color_picker_iv);
        color_picker_iv.setOnClickListener(this);
    }

    /**
     * The item is marked "00" locally before the send, so initColor2 at the end shows the off icon
     * immediately. Id "08" uses the custom call and any other id the normal one.
     */
    public  void changeLightShow(LightShowSettings settings,String colorCode){
        String pid = settings.getActivePatterId();
        LightShowSettings.PatternItem item = settings.getPatternItemById(pid);
        if(item!=null){
            item.setStatus("00");
            if("08".equalsIgnoreCase(pid)){
                setCustomPattern(item.getId(),colorCode,"00");
            }else{
                setNormalPattern(item.getId(),colorCode,"00");
            }
        }
        initColor2();
    }

    public void setCustomPattern(String pid, String color, String status){
        DeviceMgr.INSTANCE.getLightShowController(this.mainDevice).setPatternForCustom(this.mainDevice,pid,  color,status, null);
    }


    public void setNormalPattern(String pid,String color, String status){
        DeviceMgr.INSTANCE.getLightShowController(this.mainDevice).setPatternForNormal(this.mainDevice,pid,  color, status,null);
    }





    @Override
    public void onClick(View v) {
        // Views are matched by resource id. Only the close view and the toggle image register this
        // listener, and any other id does nothing.
        switch (v.getId()){
            case R.id.color_picker_x:
                dismissAllowingStateLoss();
                break;
            case R.id.color_picker_iv:
                HmDevice hmDevice = mainDevice;
                if(hmDevice!=null){
                    setCurrentThemeToDefault(hmDevice.getLightShowSettings());
                }
                break;
        }
    }

    /**
     * Switches the active pattern between its two statuses. From "01" it moves to "00" and resends
     * the cached color; from any other status it moves to "01" and sends the item's default color.
     * Example: a "00" pattern showing "3366cc" becomes "01" with its default color and no ring; a
     * second tap returns it to "00" with "3366cc". The local status is set before initColor2
     * redraws the icon.
     */
    public void setCurrentThemeToDefault(LightShowSettings settings) {
        if(settings==null){return;}
        String pid = settings.getActivePatterId();
        LightShowSettings.PatternItem item = settings.getPatternItemById(pid);
        if(item!=null){
            if("08".equalsIgnoreCase(pid)){
                if (item.getStatus().equalsIgnoreCase("01")) {
                    item.setStatus("00");
                    setCustomPattern(item.getId(), getCacheColor(),"00");
                    colorPickerCircleView.setShowSmallRing(true);
                } else {
                    item.setStatus("01");
                    setCustomPattern(item.getId(), item.getDefaultColor(),"01");
                    colorPickerCircleView.setShowSmallRing(false);
                }
            }else{
                if (item.getStatus().equalsIgnoreCase("01")) {
                    item.setStatus("00");
                    setNormalPattern(item.getId(),getCacheColor(),"00");
                    colorPickerCircleView.setShowSmallRing(true);
                } else {
                    item.setStatus("01");
                    setNormalPattern(item.getId(),item.getDefaultColor(),"01");
                    colorPickerCircleView.setShowSmallRing(false);
                }
            }
            initColor2();
        }
    }

    /**
     * Prefers the color picked or cached in this dialog. Otherwise it returns the active pattern's
     * stored color, or null when the device, its settings or the pattern item is missing.
     */
    private String getCacheColor() {
        if(!TextUtils.isEmpty(this.cacheColor)){
            return this.cacheColor;
        }

        HmDevice hmDevice = mainDevice;
        if(hmDevice==null){ return null;}
        LightShowSettings settings = hmDevice.getLightShowSettings();
        if(settings==null){return null;}
        LightShowSettings.PatternItem item = settings.getPatternItemById(settings.getActivePatterId());
        if(item==null){return null;}
        return item.getColor();
    }

    /**
     * Set by the host through setListener; when it is null, dismissals go unreported.
     */
    private DialogListener mListener;

    public void setListener(DialogListener dialogListener) {
        this.mListener = dialogListener;
    }

    public interface DialogListener {
        void onConfirm();
    }

    /**
     * Sends one event_action analytics event tagged update_light_show, with the model's configured
     * name and the given action item. Nothing is logged when no device is bound.
     */
    private void logUpdateLightShowAction(String actionItem) {
        if (mainDevice != null) {
            Bundle bundle = new Bundle();
            bundle.putString("di_action_type", "update_light_show");
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            bundle.putString("di_action_item", actionItem);
            FbAwsAnalyticsManager.logEvent(JBLConnectBaseApplication.getAppContext(), "event_action", null, bundle);
        }
    }
}
