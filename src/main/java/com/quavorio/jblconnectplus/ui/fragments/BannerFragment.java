/*
 * Shows the dashboard header for the current speaker: its name, picture, background gradient,
 * battery level, and menu and rename buttons. onCreateView inflates the layout, wires the views
 * through initView and caches the main device from DeviceManager. The host then pushes data in
 * through bindDevice, setBatteryLevel and applyTransitionAlpha. A rename tap opens
 * RenameDialogFragment with this fragment as target under request code 123, and onActivityResult
 * reloads the name when that dialog reports success. Every public setter touches views found in
 * initView, so none may run before onCreateView has built the view.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.common.products.ColourIconRepository;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceColourAndIconModel;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.reskin.BatteryController;
import com.quavorio.jbl.portable.ui.activities.ConnectingActivity;
import com.quavorio.jbl.portable.ui.activities.InfoActivity;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.jblconnectplus.ui.customviews.BGView;
import com.quavorio.jblconnectplus.ui.customviews.EQVerticalView;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.util.DeviceImages;

public class BannerFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "OTAIndicatorFragment";

    ImageView deviceImage;
    BGView backgroundView;
    ImageView batteryLeft;
    EQVerticalView batteryVertical;
    ProgressBar batteryBar;
    ProgressBar batteryBelowName;
    /**
     * Drives the three battery widgets together; it is built in initView from the horizontal bar,
     * the bar below the name and the vertical view.
     */
    BatteryController batteryController;
    View contentLayout;
    TextView deviceName;
    TextView deviceNameTitle;
    ImageView menuButton;
    ImageView renameButton;
    /**
     * Last rename dialog shown; showRenameDialog dismisses it, if it is still added, before it
     * makes a new one.
     */
    RenameDialogFragment renameDialog;
    /**
     * Main device as it was when the view was created; bindDevice does not replace it, and
     * showRenameDialog fills the dialog from it.
     */
    JBLDeviceModel deviceModel;
    boolean isVertical = false;

    View batteryLayoutH;
    View batteryLayoutV;

    /**
     * The battery controller is created only after its three views are found, so it receives the
     * real widgets rather than nulls.
     */
    private void initView(View parent) {
        menuButton = parent.findViewById(R.id.menu);
        renameButton = parent.findViewById(R.id.rename);
        deviceName = parent.findViewById(R.id.device_name);
        deviceNameTitle = parent.findViewById(R.id.device_name_title);
        deviceImage = parent.findViewById(R.id.device_image);
        batteryVertical = parent.findViewById(R.id.battery_v);
        batteryBar = parent.findViewById(R.id.battery_h);
        batteryBelowName = parent.findViewById(R.id.battery__below_name);
        batteryController = new BatteryController(batteryBar, batteryBelowName, batteryVertical);
        batteryLayoutH = parent.findViewById(R.id.battery_layout_h);
        batteryLayoutV = parent.findViewById(R.id.battery_layout_v);
        backgroundView = parent.findViewById(R.id.bgview);
        contentLayout = parent.findViewById(R.id.layout);
        menuButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        batteryLeft = parent.findViewById(R.id.battery_left);

    }

    /**
     * Colour data is looked up by product id and the model id as returned by padToTwoDigits. The
     * gradient is applied only when a model comes back and both the start and end colours are
     * non-empty; otherwise the background keeps its previous colours.
     */
    private void updateGradient(String productId, String modelID) {
        JBLDeviceColourAndIconModel model = ColourIconRepository.getColourAndIcon(productId, ProductListActivity.padToTwoDigits(modelID));
        if (model != null) {
            String gradientS = model.getGradientS();
            String gradientE = model.getGradientE();
            if (!TextUtils.isEmpty(gradientS) && !TextUtils.isEmpty(gradientE)) {
                backgroundView.setColor(gradientS, gradientE);
            }
        }

    }

    /**
     * Writes the same name to the large label and to the title label that applyTransitionAlpha
     * fades in.
     */
    private void setDeviceName(String name) {
        deviceName.setText(name);
        deviceNameTitle.setText(name);
    }

    /**
     * Stores the orientation flag; in both cases the vertical battery layout is set INVISIBLE, so
     * it keeps its space, and the horizontal one is set GONE, so it takes none.
     */
    private void updateLayoutVisibility(boolean isVertical) {
        this.isVertical = isVertical;
        if (isVertical) {
            batteryLayoutV.setVisibility(View.INVISIBLE);
            batteryLayoutH.setVisibility(View.GONE);
        } else {
            batteryLayoutV.setVisibility(View.INVISIBLE);
            batteryLayoutH.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the button keeps its space and the name beside it
     * does not shift.
     */
    public void setRenameVisible(boolean visible) {
        if (visible) {
            renameButton.setVisibility(View.VISIBLE);
        } else {
            renameButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 is the request code that showRenameDialog passes to setTargetFragment. The new name
        // is read back from DeviceManager's current device, not from the result intent, so a
        // current device must exist here.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                JBLDeviceModel newModel = DeviceManager.getInstance().getMainDevice();
                setDeviceName(newModel.getDeviceName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu:
                Analytics.logEvent("dashboard_hamburger_menu"); //埋点
                Intent intent = new Intent(getActivity(), InfoActivity.class);
                getActivity().startActivity(intent);
                // Finishing the connecting screen after InfoActivity starts removes it from the
                // back stack, so Back does not return to it.
                if (getActivity() instanceof ConnectingActivity) {
                    getActivity().finish();
                }
                break;
            case R.id.rename:
                DebugLog.log("click rename ");
                showRenameDialog();
                // The button stays disabled for 300 ms so that a quick double tap cannot open a
                // second dialog.
                renameButton.setEnabled(false);
                // The Handler binds to the looper of the thread running the click, so the
                // re-enable runs on that same UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        renameButton.setEnabled(true);
                    }
                }, 300);
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner, container, false);
        // The listener only logs and returns false, so the touch is not consumed and the view
        // still handles it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                DebugLog.log("click rename test");

                return false;
            }
        });
        initView(view);
        // Captured once here; showRenameDialog reads the name from it.
        deviceModel = DeviceManager.getInstance().getMainDevice();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * For trans between 0 and 1, the banner content fades out as 1 - trans while the title name
     * fades in as trans. At 0.25, for example, the content is at 0.75 alpha and the title at 0.25,
     * so at 1 only the title is visible.
     */
    public void applyTransitionAlpha(float trans) {
        batteryBelowName.setAlpha(1f-trans);
        deviceImage.setAlpha(1f-trans);
        deviceName.setAlpha(1f-trans);
        renameButton.setAlpha(1f - trans);
        contentLayout.setAlpha(1f-trans);
        batteryLeft.setAlpha(1f-trans);
        deviceNameTitle.setAlpha(trans);
    }

    /**
     * Refreshes orientation, name, image, gradient and battery from the given model. It leaves
     * deviceModel untouched.
     */
    public void bindDevice(JBLDeviceModel model) {
        if (DeviceImages.isVertical(getActivity(), model)) {
            updateLayoutVisibility(true);
        } else {
            updateLayoutVisibility(false);
        }
        setDeviceName(model.getDeviceName());
        deviceImage.setImageResource(DeviceImages.getDeviceImage(getActivity(), model));
        updateGradient(model.getProductId(), model.getModelId());
        setBatteryLevel(model.getBatteryPercent());
    }

    public void showRenameDialog() {
        Analytics.logEvent("dashboard_rename");
        // A dialog still attached from an earlier tap is dismissed first, so only one rename
        // dialog is on screen.
        if (renameDialog != null)
            if (renameDialog.isAdded()) {
                renameDialog.dismiss();
                renameDialog = null;
            }
        renameDialog = new RenameDialogFragment();
        renameDialog.setDeviceName(deviceModel.getDeviceName());
        // The target fragment and code 123 route the dialog's result back to onActivityResult.
        renameDialog.setTargetFragment(this, 123);
        renameDialog.show(getFragmentManager(), "rename");
    }

    /**
     * Passes the same level to the horizontal bars and to the vertical view, so all of them show
     * the same value.
     */
    public void setBatteryLevel(int level) {
        batteryController.updateBars(level);
        batteryController.updateVertical(level);
    }

}
