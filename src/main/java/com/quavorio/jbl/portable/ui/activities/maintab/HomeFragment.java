/*
 * Runs the home tab: it shows a discovery animation, lists the nearby speakers the view model
 * reports, and opens the connecting screen for a chosen device or, when exactly one is connected,
 * on its own. DeviceListObserver turns each deviceList emission into adapter rows through a 200 ms
 * delayed pass. That pass reads state shared with the 5-second startup timer:
 * isStartDashboardTimerExpired and the ConnectDeviceType.INSTANCE flags shouldAutoConnect and
 * jumpedToDashboard. A second path handles pending BLE radio devices through
 * DeviceDiscoveredDialogFragment, ExitSetUpDialogFragment, the bleVerifyStatus value and a
 * 30-second auth timeout. String events arriving in onChanged(Object) move the page between
 * permission, discovery and list states, and advance the auth dialog.
 */
package com.quavorio.jbl.portable.ui.activities.maintab;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.quavorio.jbl.portable.BaseFragment;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.constants.Constants;
import com.quavorio.jbl.portable.model.ClickEventType;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.storage.SPHelper;
import com.quavorio.jbl.portable.ui.activities.ConnectingActivity;
import com.quavorio.jbl.portable.ui.activities.IMusicCastListener;
import com.quavorio.jbl.portable.ui.activities.OpenJBLOneActivity;
import com.quavorio.jbl.portable.ui.activities.addProduct.AddProductActivity;
import com.quavorio.jbl.portable.ui.activities.stereo.HmStartStereoEffectDialog;
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView;
import com.quavorio.jbl.portable.ui.customviews.SCardView;
import com.quavorio.jbl.portable.ui.customviews.permission.PermissionCard;
import com.quavorio.jblconnectplus.ui.customviews.UpgradeDialog;
import com.quavorio.jbl.portable.ui.fragments.DeviceDiscoveredDialogFragment;
import com.quavorio.jbl.portable.ui.fragments.ExitSetUpDialogFragment;
import com.quavorio.jbl.portable.ui.fragments.TurnOffPartyTogetherDialogFragment;
import com.quavorio.jbl.portable.ui.lib.OnActionListener;
import com.quavorio.jbl.portable.utils.AmbientSoundHelper;
import com.quavorio.jbl.portable.utils.PartyUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.AuraCastStatus;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.LLSSupportType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class HomeFragment extends
        BaseFragment<HomeViewModel> implements
        View.OnClickListener,
        MainTabActivity.LanguageChangeListener,
        OnActionListener,
        DeviceDiscoveredDialogFragment.DialogListener,
        ExitSetUpDialogFragment.DialogListener {
    private static final String TAG = "HomeFragment";
    private static boolean isNotNowClicked = false;
    /**
     * Rows of the product list, built in initView. It is null until the view exists, which
     * getProductListCount and onResume check for.
     */
    ProductRecyclerAdapter mAdapter;
    private PermissionCard permissionLayout;
    private View discoveringLayout;
    private CustomFontTextView toolTipTextView;
    private ImageView ivArrowUp;
    private SCardView addProductCardView;
    private SCardView popCardView;
    private RecyclerView productRecyclerView;
    private ImageView logoImageView;
    private LottieAnimationView jblCircleView;
    private CustomFontTextView searchTextView;
    private CustomFontTextView productNameTextView;
    private CustomFontTextView productTitleNearBy;
    private CustomFontTextView cantFindMyProduct;
    /**
     * One handler carries the 5-second startup timer, the "can't find" reveal, the 200 ms list
     * passes and the 30-second auth timeout. Both removeCallbacksAndMessages(null) calls clear
     * every one of these, not only the task their caller cares about.
     */
    private Handler mHandler = new Handler();
    /**
     * Set to the last tapped row. The tap handler compares the next tap against it by object
     * reference to decide whether to log a speaker switch.
     */
    private HmDevice selectedDevice = null;
    /**
     * The device whose pop card is on screen. checkAndSelectWifiDevice sets it, and the card's
     * click and dismiss handlers read its CRC extra.
     */
    private HmDevice selectedWifiDevice = null;
    private BroadcastReceiver bluetoothStateReceiver;
    /**
     * The last wifi device list that WifiDeviceListObserver accepted. Each accepted emission
     * replaces it in full on the handler thread.
     */
    private List<HmDevice> wifiDeviceList = new ArrayList<HmDevice>();
    /**
     * Each key and its value are the same CRC string. The map is loaded from preferences in
     * onCreate and grows as pop cards are clicked or dismissed, so a device's card is shown only
     * once, across launches too.
     */
    private Map<String, String> displayedWifiDeviceList = new HashMap<String, String>();
    /**
     * True while a pop card is showing, which keeps checkAndSelectWifiDevice from replacing it.
     * wifiDeviceDialogClick clears both this and the LiveData below; wifiDialogDismiss clears only
     * this boolean.
     */
    private boolean isWifiDeviceDialogDisplayed = false;
    private final MutableLiveData<Boolean> isWifiDeviceDialogDisplayedLiveData = new MutableLiveData<>(false);
    private ImageView productImageView;
    private View viewMargin;
    /**
     * Stays false until the 5-second runnable in firstTimeDeviceDiscovery fires. Until then the
     * auto-jump, the BLE popup and the list pass in DeviceListObserver do nothing.
     */
    Boolean isStartDashboardTimerExpired = false;
    /**
     * The host activity when it implements IMusicCastListener, otherwise null. onDetach clears it.
     */
    private IMusicCastListener musicCastListener = null;
    private HmStartStereoEffectDialog stereoEffectDialog = null;
    /**
     * checkLLStereoGroupDevices fills this and secondaryLLSDevice as a matching pair, and
     * showCreateLLStereoDialog reads both, so the dialog may only be shown after that check
     * returns true.
     */
    private HmDevice primaryLLSDevice = null;
    private HmDevice secondaryLLSDevice = null;
    /**
     * A non-null value means the BLE popup is showing or about to show, and
     * showRadioBLEDeviceDiscoveredPopUp will not open a second one. For that reason every path
     * that dismisses it also sets it back to null.
     */
    private DeviceDiscoveredDialogFragment deviceDiscoveredDialogFragment = null;
    private ExitSetUpDialogFragment exitSetUpDialogFragment = null;
    private TurnOffPartyTogetherDialogFragment turnOffPartyTogetherDialogFragment = null;
    /**
     * The CRC address of the BLE device in the popup, stored when the popup opens. The exit flow
     * later uses it for the exit and not-auth lists, and auth success uses it for saveAuthDevice.
     */
    private String bleAuthCrcBtAddress = "";
    /**
     * The device the popup was opened for. onRetryClicked reconnects to it after a connect
     * timeout.
     */
    private HmDevice bleDevice = null;


    /**
     * The view model is taken from this fragment's own ViewModelStore, so it lives as long as this
     * fragment and is not shared with the host activity.
     */
    @Override
    protected HomeViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance())
                .get(HomeViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("page:", getClass().getSimpleName() + " onCreate");
        // onCreate runs before onCreateView, so the language chosen here is already set when the
        // layout is inflated.
        UiUtils.changeLanguage(getContext(), UiUtils.getCurrentLanguage(getContext()));
        viewModel.enSureHmSdkInit(getContext().getApplicationContext());
        // "key_wifi_devices" is the same preference key that wifiDeviceDialogClick and
        // wifiDialogDismiss write to. That is how pop cards already seen stay suppressed after a
        // restart.
        displayedWifiDeviceList = JBLConnectPreferences.getMapFromSP("key_wifi_devices",
                JBLConnectBaseApplication.getAppContext());
        Logger.d(TAG, "DebugBLN displayedWifiDeviceList is : " + displayedWifiDeviceList);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null parent with attachToRoot false returns the layout's own root, and the
        // fragment system attaches it later.
        View view = inflater.inflate(R.layout.fragment_home, null, false);
        initView(view);
        // Initialize the BroadcastReceiver
        this.bluetoothStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);
                    // When Bluetooth turns on, onResume is run again to rebuild the list and
                    // permission state. When it turns off, the permission screen is shown, but
                    // only if it is not already up, so repeated off broadcasts do not reset it.
                    if (state == BluetoothAdapter.STATE_ON) {
                        // Bluetooth is turned on
                        HomeFragment.this.onResume();
                    } else if (state == BluetoothAdapter.STATE_OFF &&
                            permissionLayout.getVisibility() != View.VISIBLE) {
                        // Bluetooth is turned off
                        HomeFragment.this.showPermissionScreen();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Register the BroadcastReceiver
        requireActivity().registerReceiver(bluetoothStateReceiver, filter);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement IMusicCastListener to receive cast status and dialog-dismiss
        // calls. If it does not, the listener stays null and only the guarded call sites skip it.
        if (context instanceof IMusicCastListener) {
            musicCastListener = (IMusicCastListener) context;
        } else {
            Logger.e(TAG, "Error, MusicCastListener not initialized");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        musicCastListener = null;
    }

    /**
     * Binds the views, then creates the adapter before subscribing to the LiveData, because
     * DeviceListObserver uses mAdapter on its first call. The observers are tied to the view
     * lifecycle, so they stop when the view is destroyed and are not left running across view
     * recreation.
     */
    private void initView(@NonNull View view) {
        permissionLayout = view.findViewById(R.id.include_permission);
        discoveringLayout = view.findViewById(R.id.include_discovering);
        toolTipTextView = view.findViewById(R.id.tv_product_name);
        ivArrowUp = view.findViewById(R.id.ivArrowUp);
        addProductCardView = view.findViewById(R.id.addProductCardView);
        popCardView = view.findViewById(R.id.popCardView);
        viewMargin = view.findViewById(R.id.viewMargin);
        productImageView = view.findViewById(R.id.productImage);
        productNameTextView = view.findViewById(R.id.productName);
        productTitleNearBy = view.findViewById(R.id.tv_product_title);
        jblCircleView = view.findViewById(R.id.circleView);
        logoImageView = view.findViewById(R.id.image_view_dashboard_logo);
        searchTextView = view.findViewById(R.id.tv_search_tips);
        productRecyclerView = view.findViewById(R.id.recycler_view_product);
        cantFindMyProduct = view.findViewById(R.id.cantFindMyProduct);
        productRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false));
        mAdapter = new ProductRecyclerAdapter(getActivity());
        mAdapter.setSelectedListener(new ProductRecyclerAdapter.OnDeviceItemSelectedListener() {
            @Override
            public void onSelected(HmDevice device, boolean isLongTap) {
                Logger.d(TAG, "setSelectedListener isLongTap : " + isLongTap);
                if (device != null) {
                    String playingDeviceAddress = AmbientSoundHelper.Companion.getInstance().getDeviceAddress();
                    Logger.d(TAG, "device.getDeviceMAC() : " + device.getDeviceMAC());
                    Logger.d(TAG, "playingDeviceAddress : " + playingDeviceAddress);
                    // If ambient audio is existed, reset it
                    if (!playingDeviceAddress.equalsIgnoreCase(device.getDeviceMAC())) {
                        Logger.d(TAG, "AmbientSoundHelper release called ");
                        AmbientSoundHelper.Companion.getInstance().release();
                    }
                    // The != test compares object references, not addresses, and no switch is
                    // logged for the first selection, when selectedDevice is still null.
                    if ( !mAdapter.getDeviceList().isEmpty()
                    && selectedDevice != null && selectedDevice != device) {
                        // send switch speaker event
                        viewModel.logSwitchSpeakerEvent();
                    }
                    selectedDevice = device;
                    if(selectedDevice.getAuraCastStatus() == AuraCastStatus.AURACAST &&
                    DeviceUtils.isSupportedFeature(selectedDevice.getDevicePid(),"RADIO_SUPPORT")
                            && !selectedDevice.isConnected()) {
                        // A new turn-off dialog is created only if none is visible, so repeated
                        // taps do not stack dialogs.
                        if(turnOffPartyTogetherDialogFragment == null || !turnOffPartyTogetherDialogFragment.isVisible()) {
                            turnOffPartyTogetherDialogFragment =
                                    new TurnOffPartyTogetherDialogFragment();
                            turnOffPartyTogetherDialogFragment.show(getParentFragmentManager(),
                                    TurnOffPartyTogetherDialogFragment.class.getName());
                        }
                    }
                    else if (selectedDevice.isA2dpConnected() || selectedDevice.isAuthVerified()) {
                        toDeviceDashboard(device, isLongTap);
                    }
                }
            }
        });
        productRecyclerView.setAdapter(mAdapter);
        viewModel.deviceList().observe(getViewLifecycleOwner(), new DeviceListObserver());
        viewModel.wifiDeviceList().observe(getViewLifecycleOwner(), new WifiDeviceListObserver());
        viewModel.radioDevice().observe(getViewLifecycleOwner(), new Observer<HmDevice>() {
            @Override
            public void onChanged(HmDevice hmDevice) {
                // Any emission, even null, ends in viewModel.disconnect(). A radio-capable device
                // also has its radio info cleared and is removed from DeviceMgr first.
                if(hmDevice != null
                        && DeviceUtils.isSupportedFeature(hmDevice.getDevicePid(),"RADIO_SUPPORT")) {
                    Logger.d(TAG, "radioDevice Observer removeDevice for RadioDevice : " + hmDevice.getDeviceMAC());
                    hmDevice.setRadioInfo(null);
                    DeviceMgr.INSTANCE.removeDevice(hmDevice);
                }
                viewModel.disconnect();
            }
        });
        popCardView.setOnClickListener(this);
        cantFindMyProduct.setOnClickListener(this);
        // When the logo scale animation ends, it calls startDiscovery, so the discovery layout
        // appears only after the logo animation.
        startDiscoveryAnimation();
        // Set a 5 second timer when the app is first launched.
        firstTimeDeviceDiscovery();
        viewModel.requestPermission();
        jblCircleView.setAnimation(R.raw.discovering_repeat);
        // The circle animation loops forever. stopDiscovery and startDiscovery only hide or show
        // the view; they do not stop playback.
        jblCircleView.setRepeatCount(LottieDrawable.INFINITE);
        jblCircleView.playAnimation();
    }

    /**
     * Despite its name, this returns a boolean: true when the adapter has at least one row. It is
     * false before initView has run.
     */
    public boolean getProductListCount() {
        return mAdapter != null && mAdapter.getItemCount() > 0;
    }

    /**
     * Five seconds after the view is created, this marks the timer as expired and enables
     * auto-connect. A pending BLE radio device takes priority and gets the popup. Otherwise, with
     * exactly one BT-connected device, it jumps to that device's dashboard once. With two
     * connected devices, for example, nothing happens here and the list pass decides what to show.
     */
    private void firstTimeDeviceDiscovery() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "5 second Runnable called");
                isStartDashboardTimerExpired = true;
                ConnectDeviceType.INSTANCE.setShouldAutoConnect(true);
                if (!viewModel.getBleRadioDeviceList().isEmpty()) {
                    Logger.d(TAG, "onChanged : getBleRadioDeviceList is not empty and " +
                            "5 sec timer has expired, so display the pop up");
                    showRadioBLEDeviceDiscoveredPopUp();
                } else {
                    if (viewModel.getBtConnectedDeviceList().size() == 1) {
                        HmDevice device = viewModel.getBtConnectedDeviceList().iterator().next();
                        // A radio device in AURACAST mode without A2DP is never auto-opened, and
                        // jumpedToDashboard is left unset, so a later list pass can still act.
                        if(device.getAuraCastStatus() == AuraCastStatus.AURACAST &&
                                DeviceUtils.isSupportedFeature(device.getDevicePid(),"RADIO_SUPPORT")
                                && !device.isA2dpConnected()) {
                            //AuraCast Mode : Do not auto launch
                            Logger.d(TAG, "5 second Runnable autoJumpToDashboard : Do not jump to Dashboard as BLE Radio device in Auracast mode");
                            return;
                        }
                        // getAndSet(true) returns the old value. Only the first caller, whether
                        // this timer or DeviceListObserver, sees false and performs the jump.
                        if (!ConnectDeviceType.INSTANCE.getJumpedToDashboard().getAndSet(true)) {
                            Logger.d(TAG, "5 second Runnable autoJumpToDashboard");
                            autoJumpToDashboard(viewModel.getBtConnectedDeviceList().iterator().next());
                        }
                    }
                }
            }
        }, 5000);
    }

    /**
     * Shows the auth popup for the first pending BLE radio device. It needs an attached,
     * non-finishing MainTabActivity on tab index 0, no popup already tracked, and no visible exit
     * confirmation. Both callers check that the radio list is non-empty first, because get(0) on
     * an empty list would throw.
     */
    private void showRadioBLEDeviceDiscoveredPopUp() {
        if (getActivity() != null &&
                ((MainTabActivity) getActivity()).getCurrentIndex() == 0 &&
                !requireActivity().isFinishing() && deviceDiscoveredDialogFragment == null &&
                (exitSetUpDialogFragment == null || !exitSetUpDialogFragment.isVisible())) {
            // The popup opens only for a device that has the CRC classic address extra. Without
            // it, the branch below only logs.
            if (viewModel.getBleRadioDeviceList().get(0) != null &&
                    viewModel.getBleRadioDeviceList().get(0).getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS") != null) {
                bleDevice = viewModel.getBleRadioDeviceList().get(0);
                bleAuthCrcBtAddress = viewModel.getBleRadioDeviceList().get(0)
                        .getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS").toString();
                deviceDiscoveredDialogFragment = new DeviceDiscoveredDialogFragment(
                        viewModel.getBleRadioDeviceList().get(0));
                deviceDiscoveredDialogFragment.setListener(this);
                // The status is set to ON_DISCOVERED before show, so the dialog starts in its
                // discovered state.
                ConnectDeviceType.INSTANCE.setBleVerifyStatus(DeviceDiscoveredDialogFragment.ConnectionStatus.ON_DISCOVERED);
                // show can throw IllegalStateException once the activity state has been saved.
                // Clearing the reference lets a later call try again.
                try {
                    deviceDiscoveredDialogFragment.show(getParentFragmentManager(),
                            DeviceDiscoveredDialogFragment.class.getName());
                } catch (IllegalStateException e) {
                    Logger.d(TAG, "Error displaying dialog:: " + e.getMessage());
                    deviceDiscoveredDialogFragment = null;
                }
            } else {
                Logger.d(TAG, "Error showRadioBLEDeviceDiscoveredPopUp viewModel.getBleRadioDeviceList().get(0) :  " + String.valueOf(viewModel.getBleRadioDeviceList().get(0)));
                if (viewModel.getBleRadioDeviceList().get(0) != null) {
                    Logger.d(TAG, "Error showRadioBLEDeviceDiscoveredPopUp viewModel.getBleRadioDeviceList().get(0).getExtraInfo(HmDevice.KEY_CRC16_CLASSIC_BT_ADDRESS) " + viewModel.getBleRadioDeviceList().get(0).getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS"));
                }
            }
        }
    }

    /**
     * The exit confirmation is created once and reused. It is shown only when not already visible,
     * so pressing "later" twice does not add a second copy.
     */
    private void showBLEAuthExitPopup() {
        if (exitSetUpDialogFragment == null) {
            exitSetUpDialogFragment = new ExitSetUpDialogFragment();
            exitSetUpDialogFragment.setListener(this);
        }
        if (exitSetUpDialogFragment != null && !exitSetUpDialogFragment.isVisible()) {
            exitSetUpDialogFragment.show(getParentFragmentManager(),
                    DeviceDiscoveredDialogFragment.class.getName());
        }
    }

    /**
     * Confirming exit ends the whole auth attempt. It closes both dialogs and cancels the local
     * 30-second timeout and the view model's timeout. It then records the CRC address in the exit
     * and not-auth lists, sends the auth cancel and drops the BLE link.
     */
    private void handleExitAuthFlow() {
        // Close ExitAuthFlow
        if (exitSetUpDialogFragment != null && exitSetUpDialogFragment.isVisible()) {
            exitSetUpDialogFragment.dismiss();
            exitSetUpDialogFragment = null;
        }
        // Close Auth Pop-up
        if (deviceDiscoveredDialogFragment != null && deviceDiscoveredDialogFragment.isVisible()) {
            deviceDiscoveredDialogFragment.dismiss();
            deviceDiscoveredDialogFragment = null;
        }
        // Close Timer
        mHandler.removeCallbacks(timeoutPlayRunnable);
        viewModel.removeTimeoutRunnable();
        // Add device to the ExitList and NotAuthList
        viewModel.addBLEDeviceToExitList(bleAuthCrcBtAddress);
        viewModel.addBLEDeviceToNotAuthList(bleAuthCrcBtAddress);
        viewModel.sendAuthCancelCommand();
        viewModel.disconnectBleDevice();
    }

    /**
     * Makes the pop card and its spacer visible, then slides the card up. The animation listener's
     * callbacks are all empty.
     */
    private void startPopupCardAnimation() {
        popCardView.setVisibility(View.VISIBLE);
        viewMargin.setVisibility(View.VISIBLE);
        Animation popCardAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_bottom_up_animation);
        popCardView.setAnimation(popCardAnimation);
        popCardAnimation.start();
        popCardAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
    }

    /**
     * The discovery UI is started from onAnimationEnd, so startDiscovery runs only after the logo
     * has finished scaling.
     */
    private void startDiscoveryAnimation() {
        Animation mScaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale_on_slow);
        logoImageView.setAnimation(mScaleAnimation);
        mScaleAnimation.start();
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.d(TAG, "onAnimationEnd called ");
                startDiscovery();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
    }

    /**
     * Opens the dashboard for a single connected device. It requires the permission screen to be
     * hidden, all permissions granted, no pending BLE radio devices, the device to be A2DP
     * connected or auth verified, and the host to be on tab 0. Any exception, including a failed
     * cast of the activity, is only logged.
     */
    private void autoJumpToDashboard(HmDevice device) {
        try {
            Logger.d(TAG, "autoJumpToDashboard called and getBleRadioDeviceList size = " +
                    viewModel.getBleRadioDeviceList().size());
            if (permissionLayout.getVisibility() != View.VISIBLE &&
                    viewModel.isAllPermissionGranted(requireContext()) &&
                    viewModel.getBleRadioDeviceList().isEmpty()) {
                Logger.d(TAG, "autoJumpToDashboard called = " + ((MainTabActivity) getActivity()).getCurrentIndex());
                if ((device.isA2dpConnected() || device.isAuthVerified())
                        && ((MainTabActivity) getActivity()).getCurrentIndex() == 0) {
                    boolean isStereoGroup = false;
                    // Java binds && tighter than ||, so the test reads (no AIR_TOUCH_STEREO and a
                    // LEFT or RIGHT channel) or (AIR_TOUCH_STEREO and a group id other than null
                    // and "00"). For example, an AIR_TOUCH_STEREO device with group id "00" is not
                    // a stereo group.
                    if(device.getSupportLLS() == LLSSupportType.LLS) {
                    //LLS Product:
                        if (!DeviceUtils.isSupportedFeature(device.getDevicePid(),"AIR_TOUCH_STEREO")
                                && (device.getChannel() == AudioChannel.STEREO_LEFT ||
                                device.getChannel() == AudioChannel.STEREO_RIGHT) ||
                                DeviceUtils.isSupportedFeature(device.getDevicePid(),"AIR_TOUCH_STEREO")
                                        && device.getStereoGroupId() != null
                                        && !device.getStereoGroupId().equals("00")) {
                            //Secondary Pair Products:IsStereoGroup:True:
                            isStereoGroup = true;
                        }
                    }
                    device.setStereoGroup(isStereoGroup);
                    Logger.d(TAG, "Is StereoGroup = "
                            + isStereoGroup + " name : " + device.getDeviceName());
                    if (isStereoGroup) {
                        device.setGroupIdExists(true);
                        viewModel.checkAndUpdate(device);
                    }
                    Logger.d(TAG, "device.getSecMacAddress() : " + device.getSecMacAddress());
                    // toDeviceDashboard stores the connect address it opened, so a second trigger
                    // for the same device returns here. startDiscovery and the discovery page
                    // clear that value.
                    if (JBLConnectBaseApplication.getDashboardDevice().equals(device.getConnectAddress())) {
                        Logger.d(TAG, "already the same device auto launched...");
                        return;
                    }

                    // A stereo group with no secondary MAC falls back to the single-device
                    // dashboard after both group flags are cleared.
                    if (device.isStereoGroup() && device.getSecMacAddress() == null) {
                        Logger.d(TAG, "Found StereoGroup but could not find the secondary device");
                        device.setStereoGroup(false);
                        device.setGroupIdExists(false);
                        toDeviceDashboard(device, false);
                        return;
                    }
                    toDeviceDashboard(device, false);
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, "autoJumpToDashboard = " + ex.getMessage());
        }
    }

    /**
     * Devices for which is7BandEQ is true enter only when their preferred protocol is GATT_BR_EDR,
     * or when LE audio connection is supported and active. A blocked device during an auto-jump
     * with one connected device resets jumpedToDashboard, so a later list pass can try again.
     */
    private void toDeviceDashboard(HmDevice device,boolean isLongTap) {
        if(DeviceUtils.is7BandEQ(device)
                && device.getPreferredProtocol() != DeviceProtocol.PROTOCOL_GATT_BR_EDR
                && !(DeviceUtils.isSupportedFeature(device.getDevicePid(), "LE_AUDIO_CONNECTION_SUPPORT")
            && device.isLeAudioConnected())) {
            // Devices connected over LE Audio may still enter the dashboard
            Logger.e(TAG, "toDeviceDashboard , Do not try to enter Dashboard for Flip7/charge6 as the preferred protocol is not PROTOCOL_GATT_BR_EDR");
            if(isStartDashboardTimerExpired && ConnectDeviceType.INSTANCE.getShouldAutoConnect() &&
                    viewModel.getBtConnectedDeviceList().size() == 1) {
                ConnectDeviceType.INSTANCE.getJumpedToDashboard().set(false);
            }
            return;
        }
        // Every device that gets past the guard is marked auth verified here, including ones that
        // only had A2DP.
        device.setAuthVerified(true); //A2DP connected devices i.e. NON-Auth devices are set to true
        viewModel.initRegisterGlobalListener(device);
        showToolTip(View.GONE);
        //Dismiss the musiccast dialogs
        if (musicCastListener != null) musicCastListener.dismissDialog();
        // The stored dashboard address is what autoJumpToDashboard compares against to avoid
        // opening the same device twice.
        JBLConnectBaseApplication.setDashboardDevice(device.getConnectAddress());
        ConnectDeviceType.INSTANCE.setDeviceDisconnect(false);
        Intent intent = new Intent(getContext(), ConnectingActivity.class);
        intent.putExtra("KEY_DEVICE_HOLDER", device.getConnectAddress());
        String crc16BtAddr = (String) device.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS");
        Logger.d(TAG, "toDeviceDashboard , crc16BtAddr" + crc16BtAddr);
        if (crc16BtAddr != null) {
            intent.putExtra("KEY_CRC_16_BT_SRC_ADDR", crc16BtAddr);
        }
        intent.putExtra("KEY_DEVICE_LONG_TAP", isLongTap);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ConnectingActivity.startConnectingActivity(getContext().getApplicationContext(), intent, device);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Disconnects the first BT-connected device whose BLE or classic MAC matches the stored
     * primary address, ignoring case. The global listener is removed before the disconnect. An
     * empty stored address does nothing, and exceptions are only logged.
     */
    private void checkAndDisconnect() {
        String primaryMacAddress = SPHelper.getString(getContext(),
                "KEY_PRIMARY_MAC_ADDRESS", "");
        Logger.d(TAG, "primaryMacAddress =  " + primaryMacAddress);
        try {
            if (!TextUtils.isEmpty(primaryMacAddress)) {
                List<HmDevice> list = viewModel.getBtConnectedDeviceList();
                if (list != null) {
                    Logger.d(TAG, "getBtConnectedDeviceList size =  " + list.size() + " , list = " + list);
                    for (HmDevice hmDevice : list) {
                        if (primaryMacAddress.equalsIgnoreCase(hmDevice.getBleAddress()) ||
                                primaryMacAddress.equalsIgnoreCase(hmDevice.getDeviceMAC())) {
                            Logger.d(TAG, "disconnect previous device " + primaryMacAddress);
                            viewModel.initUnRegisterGlobalListener(hmDevice);
                            viewModel.disconnect(hmDevice);
                            break;
                        }
                    }
                } else {
                    Logger.d(TAG, "getBtConnectedDeviceList list == null)");
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "checkAndDisconnect" + e.getMessage());
        }
    }

    /**
     * Drops the main device when it no longer qualifies. It then refreshes the cast status, the
     * pop card and the visible list, and leaves the permission screen once permissions allow. The
     * Bluetooth receiver also calls this directly when the adapter turns on.
     */
    @Override
    public void onResume() {
        Logger.d(TAG, "onResume called ");
        super.onResume();
        // A device for which is7BandEQ is true and that is no longer connectable is removed from
        // DeviceMgr, and mainDevice is cleared before the connection check below.
        if (mainDevice != null && DeviceUtils.is7BandEQ(mainDevice)
                && !mainDevice.isConnectable()) {
            // Remove mainDevice when it is no longer connectable
            DeviceMgr.INSTANCE.removeDevice(mainDevice);
            mainDevice = null;
        }
        // The main device must be both connected and A2DP connected. Losing either one triggers
        // viewModel.disconnect().
        if(mainDevice != null &&
                (!mainDevice.isConnected() || !mainDevice.isA2dpConnected())) {
            Logger.d(TAG, "onResume mainDevice is not connected : " + mainDevice.isConnected() +
                    " and isA2dpConnected : " + mainDevice.isA2dpConnected());
            if(viewModel != null) {
                Logger.d(TAG, "onResume mainDevice disconnect");
                viewModel.disconnect();
            }
        }
        checkAndUpdateMusicCast(viewModel.deviceList().getValue());
        checkAndSelectWifiDevice();
        if (mAdapter != null && productRecyclerView.getVisibility() == View.VISIBLE) {
            if (viewModel.deviceList().getValue() != null) {
                Logger.d(TAG, "Refresh the product list called");
                loadDevicesToAdapter(viewModel.deviceList().getValue());
            }
        }
        if(getContext() != null) {
            // The list is restored when the permission screen is hidden, or when it is showing but
            // every permission has since been granted. In the second case the screen is also
            // hidden.
            if (permissionLayout.getVisibility() != View.VISIBLE
                    || viewModel.isAllPermissionGranted(requireContext())) {
                checkAndUpdateProductList();
                // Close the "Access Permission" page and jump to the home page
                if (permissionLayout.getVisibility() == View.VISIBLE) {
                    permissionLayout.setVisibility(View.GONE);
                }
            }
        }
        // This runs last, so mainDevice is re-read from the fragment arguments after any
        // disconnect above.
        assignMainDevice();
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause stopDiscovery ");
        super.onPause();
        // Only hides the discovery visuals. Scanning in the view model is paused through
        // onHiddenChanged instead.
        stopDiscovery();
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy called ");
        // Removing every callback keeps the 5-second timer and the delayed list passes from
        // running after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // Unregister the BroadcastReceiver
        if(bluetoothStateReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(bluetoothStateReceiver);
        }
        super.onDestroy();
    }

    /**
     * Returns the page to its discovery state. It clears the stored dashboard address so the same
     * device can be auto-opened again, and empties the list. The "can't find my product" link
     * stays invisible for Constants.SCAN_TIMEOUT milliseconds; each call posts one more delayed
     * reveal.
     */
    public void startDiscovery() {
        Logger.d(TAG, "startDiscovery called ");
        if (discoveringLayout != null) {
            JBLConnectBaseApplication.setDashboardDevice("");
            discoveringLayout.setVisibility(View.VISIBLE);
            musicCastListener.castStatus(false);
        }
        if (jblCircleView != null) jblCircleView.setVisibility(View.VISIBLE);
        if (productRecyclerView != null) {
            productRecyclerView.setVisibility(View.GONE);
            loadDevicesToAdapter(Collections.emptyList());
        }
        cantFindMyProduct.setVisibility(View.INVISIBLE);
        mHandler.postDelayed(() -> cantFindMyProduct.setVisibility(View.VISIBLE), Constants.SCAN_TIMEOUT);
    }

    /**
     * Holds what copy() returned for each listed device at the last load. DeviceListObserver
     * compares isStereoGroup between incoming devices and these entries to detect role changes.
     */
    public List<HmDevice> allListedDevices= new ArrayList<>();

    /**
     * Keeps portable-PID devices and drops those with is7BandEQ true unless they are connectable.
     * For example, [portable A, non-portable B, unconnectable 7-band C] becomes [A]. The adapter
     * gets the filtered objects and the snapshot gets their copies. An empty result hides the list
     * and lets checkAndUpdateProductList bring back the discovery UI.
     */
    private void loadDevicesToAdapter(List<HmDevice> hmDevices) {
        List<HmDevice> tList = hmDevices
                .stream()
                .filter(hmDevice -> DeviceUtils.isPortableProductPid(hmDevice.getDevicePid())
                &&  (!DeviceUtils.is7BandEQ(hmDevice)
                        || hmDevice.isConnectable()) )
                .collect(Collectors.toList());

        List<HmDevice> listSnapshot = new ArrayList<>();

        for (HmDevice originalDevice : tList) {
            HmDevice copiedDevice = originalDevice.copy();
            listSnapshot.add(copiedDevice);
        }

        mAdapter.refresh(tList);

        allListedDevices.clear();
        allListedDevices.addAll(listSnapshot);

        if (tList.isEmpty()) {
            productRecyclerView.setVisibility(View.GONE);
            if (musicCastListener != null) {
                musicCastListener.castStatus(false);
            }
            checkAndUpdateProductList();
        }
    }

    public void stopDiscovery() {
        if (jblCircleView != null) jblCircleView.setVisibility(View.GONE);
        if (discoveringLayout != null) discoveringLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the same filter as loadDevicesToAdapter, but does not hand the list to the adapter.
     * Only the row for the given address is notified, so row order stays the same while the
     * snapshot is refreshed.
     */
    private void loadDevicesToAdapterInOrder(List<HmDevice> hmDevices, AtomicReference<String> deviceReference) {
        List<HmDevice> tList = hmDevices
                .stream()
                .filter(hmDevice -> DeviceUtils.isPortableProductPid(hmDevice.getDevicePid())
                        &&  (!DeviceUtils.is7BandEQ(hmDevice)
                        || hmDevice.isConnectable()) )
                .collect(Collectors.toList());

        List<HmDevice> listSnapshot = new ArrayList<>();

        for (int i = 0; i < tList.size(); i++) {
            HmDevice originalDevice = tList.get(i);
            HmDevice copiedDevice = originalDevice.copy();
            listSnapshot.add(copiedDevice);
        }

        // Update the data at the existing position without changing the list order
        mAdapter.notifyItemChange(deviceReference.get());
        allListedDevices.clear();
        allListedDevices.addAll(listSnapshot);

        if (tList.isEmpty()) {
            productRecyclerView.setVisibility(View.GONE);
            if (musicCastListener != null) {
                musicCastListener.castStatus(false);
            }
            checkAndUpdateProductList();
        }
    }

    /**
     * Reads the KEY_DEVICE_HOLDER argument and sets mainDevice from it. With no arguments or an
     * empty value, mainDevice is left as it was, and any exception during the lookup is ignored.
     */
    @Override
    protected void assignMainDevice() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String deviceStr = bundle.getString("KEY_DEVICE_HOLDER");
            try {
                if (!TextUtils.isEmpty(deviceStr)) {
                    assignMainAndStereoDevices(deviceStr);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets mainDevice to the first BT-connected device whose BLE or classic MAC matches, ignoring
     * case. Only mainDevice is set here. With no match, mainDevice keeps its previous value.
     */
    private void assignMainAndStereoDevices(String deviceStr) {
        List<HmDevice> list = viewModel.getBtConnectedDeviceList();
        if (list != null) {
            Logger.d(TAG, "deviceStr size =  " + list.size() + " , list = " + list);
            for (HmDevice hmDevice : list) {
                if (deviceStr.equalsIgnoreCase(hmDevice.getBleAddress()) || deviceStr.equalsIgnoreCase(hmDevice.getDeviceMAC())) {
                    mainDevice = hmDevice;
                    break;
                }
            }
        } else {
            Logger.d(TAG, "deviceStr list == null)");
        }
    }

    /**
     * After a language change, this re-applies the locale and reloads the fixed strings. It also
     * updates the permission card if visible and rebinds the rows so they pick up the new
     * language.
     */
    @Override
    public void onRefresh() {
        UiUtils.changeLanguage(getContext(), UiUtils.getCurrentLanguage(getContext()));
        searchTextView.setText(R.string.discovering_product);
        toolTipTextView.setText(R.string.add_product_manually);
        productTitleNearBy.setText(R.string.new_nearby_product);
        cantFindMyProduct.setText(R.string.cant_find_my_product);
        Logger.d("HomeDebug", "onRefresh");
        if (permissionLayout.getVisibility() == View.VISIBLE) {
            permissionLayout.updateDetails();
        }
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("TEST", "onHiddenChanged " + hidden);
        if (hidden) {
            viewModel.onPause();
        } else {
            viewModel.onResume();
        }
    }

    /**
     * The lint suppression covers switching on resource ids, which are not constant in library
     * modules.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popCardView:
                wifiDeviceDialogClick();
                break;
            case R.id.cantFindMyProduct:
                Intent mIntent = new Intent(JBLConnectBaseApplication.getAppContext(), AddProductActivity.class);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAction(ClickEventType actionName) {
        Logger.d(TAG, "actionName= " + actionName);
        // All three permission-related actions open the access permission page on the host. Any
        // other action is ignored.
        switch (actionName) {
            case ACTION_TURN_ON_BLUETOOTH:
            case ACTION_TURN_ON_LOCATION:
            case ACTION_SHOW_BLUETOOTH_PERMISSION:
                ((MainTabActivity) getActivity()).showAccessPermissionFragment();
                break;
        }
    }

    /**
     * A null or empty list leaves the cast status as it is. Otherwise the status is true only if
     * some device is A2DP connected (for is7BandEQ devices, only if also connectable) and no
     * device is LE audio connected. One A2DP device plus one LE audio device, for example, gives
     * false.
     */
    private void checkAndUpdateMusicCast(List<HmDevice> hmDevices) {
        Logger.d(TAG, "checkAndUpdateMusicCast called ");
        if (hmDevices != null && !hmDevices.isEmpty()) {
            List<HmDevice> tList = hmDevices
                    .stream()
                    .filter(hmDevice -> hmDevice.isA2dpConnected()
                            && (!DeviceUtils.is7BandEQ(hmDevice)
                            || hmDevice.isConnectable()))
                    .collect(Collectors.toList());
            List<HmDevice> lleList = hmDevices
                    .stream()
                    .filter(hmDevice -> hmDevice.isLeAudioConnected())
                    .collect(Collectors.toList());

            if (!tList.isEmpty() && lleList.isEmpty()) {
                Logger.d(TAG, "Found device which is not in LE Audio and A2dp connected");
                musicCastListener.castStatus(true);
            } else {
                musicCastListener.castStatus(false);
            }
        }
    }

    private void checkAndUpdateProductList() {
        Logger.d(TAG, "checkAndUpdateProductList called ");
        // The list is kept visible only after the timer has expired, a jump has already happened,
        // exactly one BT device is connected and the list is non-empty. In every other case, a
        // hidden list is replaced by the discovery layout and animation.
        if (isStartDashboardTimerExpired && ConnectDeviceType.INSTANCE.getJumpedToDashboard().get() &&
                viewModel.getBtConnectedDeviceList().size() == 1 &&
                viewModel.deviceList() != null && viewModel.deviceList().getValue() != null
                && viewModel.deviceList().getValue().size() > 0) {
            Logger.d(TAG, "viewModel.deviceList() size : " + viewModel.deviceList().getValue().size());
            updateProductList(viewModel.deviceList().getValue());
            checkAndUpdateMusicCast(viewModel.deviceList().getValue());
        } else {
            if (productRecyclerView != null) {
                if (productRecyclerView.getVisibility() != View.VISIBLE) {
                    if (discoveringLayout != null) {
                        // The discovering layout is shown only while Bluetooth is on; the
                        // animation below is shown regardless.
                        if (discoveringLayout.getVisibility() != View.VISIBLE &&
                                MainTabActivity.isBluetoothOn) {
                            JBLConnectBaseApplication.setDashboardDevice("");
                            discoveringLayout.setVisibility(View.VISIBLE);
                            musicCastListener.castStatus(false);
                        }
                    }
                    if (jblCircleView != null) {
                        if (jblCircleView.getVisibility() != View.VISIBLE) {
                            Logger.d(TAG, "productRecyclerView is not visible, enable discovery animation");
                            jblCircleView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the MAC of the first device that qualifies for party mode to the host. If none
     * qualifies, the host value is left unchanged.
     */
    private void getTheValidFirstDeviceMacAddress(List<HmDevice> hmDevices) {
        for (HmDevice hmDevice : hmDevices) {
            if (PartyUtil.INSTANCE.isValidDeviceForParty(hmDevice)) {
                ((MainTabActivity) getActivity()).setFirstDeviceMacAddress(
                        hmDevice.getDeviceMAC());
                break;
            }
        }
    }

    /**
     * Choosing "later" in the popup asks for confirmation before leaving the auth flow.
     */
    @Override
    public void onLaterClicked() {
        showBLEAuthExitPopup();
    }

    /**
     * Acts on the first pending radio device. AURACAST mode opens the turn-off dialog. Otherwise,
     * if the popup is visible, it switches to connecting and starts the BLE connection. With no
     * pending device, the visible popup is dismissed.
     */
    @Override
    public void onConnectClicked() {
        if (viewModel.getBleRadioDeviceList() != null &&
                !viewModel.getBleRadioDeviceList().isEmpty() &&
                viewModel.getBleRadioDeviceList().get(0) != null) {
            if(viewModel.getBleRadioDeviceList().get(0).getAuraCastStatus() == AuraCastStatus.AURACAST) {
                turnOffPartyTogetherDialogFragment = new TurnOffPartyTogetherDialogFragment();
                turnOffPartyTogetherDialogFragment.show(getParentFragmentManager(),
                        TurnOffPartyTogetherDialogFragment.class.getName());
            } else if (deviceDiscoveredDialogFragment != null &&
                    deviceDiscoveredDialogFragment.isVisible()) {
                ConnectDeviceType.INSTANCE.setBleVerifyStatus(
                        DeviceDiscoveredDialogFragment.ConnectionStatus.ON_CONNECTING_DEVICE);
                deviceDiscoveredDialogFragment.setConnectingStatus();
                viewModel.connectBleDevice(viewModel.getBleRadioDeviceList().get(0));
            }
        } else if (deviceDiscoveredDialogFragment != null &&
                deviceDiscoveredDialogFragment.isVisible()) {
            deviceDiscoveredDialogFragment.dismiss();
        }
    }

    @Override
    public void onExitClicked() {
        // handle Exit Auth Flow
        handleExitAuthFlow();
    }

    /**
     * Staying closes only the confirmation. The popup, its timers and the BLE link stay as they
     * were.
     */
    @Override
    public void onStayClicked() {
        // Close ExitAuthFlow
        if (exitSetUpDialogFragment != null && exitSetUpDialogFragment.isVisible()) {
            exitSetUpDialogFragment.dismiss();
            exitSetUpDialogFragment = null;
        }
    }

    /**
     * ON_CONNECT_TIMEOUT, set by the PAGE_CANT_CONNECT_DEVICE event, means the link itself failed,
     * so the retry reconnects to bleDevice. Any other status re-sends the auth command and
     * restarts the 30-second timeout.
     */
    @Override
    public void onRetryClicked() {
        if (deviceDiscoveredDialogFragment != null && deviceDiscoveredDialogFragment.isVisible()) {
            if (ConnectDeviceType.INSTANCE.getBleVerifyStatus() ==
                    DeviceDiscoveredDialogFragment.ConnectionStatus.ON_CONNECT_TIMEOUT) {
                ConnectDeviceType.INSTANCE.setBleVerifyStatus(
                        DeviceDiscoveredDialogFragment.ConnectionStatus.ON_CONNECTING_DEVICE);
                deviceDiscoveredDialogFragment.setConnectingStatus();
                if (bleDevice != null) {
                    viewModel.connectBleDevice(bleDevice);
                }
            } else {
                ConnectDeviceType.INSTANCE.setBleVerifyStatus(
                        DeviceDiscoveredDialogFragment.ConnectionStatus.ON_CONNECTED);
                deviceDiscoveredDialogFragment.setConnectingStatus();
                viewModel.sendAuthCommand();
                // Removing the callback before posting keeps only one auth timeout pending.
                mHandler.removeCallbacks(timeoutPlayRunnable);
                mHandler.postDelayed(timeoutPlayRunnable, 30000);
            }
        }
    }

    /**
     * Fires 30 seconds after an auth command. If the popup is still visible, it cancels the auth
     * and moves the dialog to ON_TIMEOUT. The auth success event removes it before it can fire.
     */
    private final Runnable timeoutPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (deviceDiscoveredDialogFragment != null && deviceDiscoveredDialogFragment.isVisible()) {
                Logger.d(TAG, "timeoutPlayRunnable called");
                viewModel.sendAuthCancelCommand();
                ConnectDeviceType.INSTANCE.setBleVerifyStatus(DeviceDiscoveredDialogFragment.ConnectionStatus.ON_TIMEOUT);
                deviceDiscoveredDialogFragment.setConnectingStatus();
            }
        }
    };

    @Override
    public void onRetryExitClicked() {
        showBLEAuthExitPopup();
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "onBackPressed called");
        requireActivity().onBackPressed();
    }

    /**
     * Looks for two separate, ungrouped stereo-capable speakers that could be paired. Candidates
     * from deviceList are stored by PID, first one wins. The full device list is then scanned for
     * a different device with a matching key. The result is true only when the primary is not
     * radio capable.
     */
    private Boolean checkLLStereoGroupDevices() {
        if (viewModel.deviceList() != null && viewModel.deviceList().getValue() != null
                && !viewModel.getAllDeviceList().isEmpty()) {
            AtomicBoolean ret = new AtomicBoolean(false);
            HashMap<String, HmDevice> devicesMap = new HashMap<>();
            List<HmDevice> hmDevices = viewModel.deviceList().getValue();
            hmDevices.forEach(device -> {
                // A candidate must: support LLS; have a null or "00" group id; have the NORMAL
                // role; be A2DP connected; and either not be on a LEFT or RIGHT channel, or
                // support AIR_TOUCH_STEREO.
                if (!ret.get() && device.getSupportLLS() == LLSSupportType.LLS
                        && (device.getStereoGroupId() == null
                        || device.getStereoGroupId() != null
                        && device.getStereoGroupId().equals("00"))
                        && device.getRole() == DeviceRole.NORMAL
                        && device.isA2dpConnected() && (
                        (device.getChannel() != AudioChannel.STEREO_LEFT
                                && device.getChannel() != AudioChannel.STEREO_RIGHT) ||
                                DeviceUtils.isSupportedFeature(device.getDevicePid(),
                                        "AIR_TOUCH_STEREO")
                        )
                ) {
                    // putIfAbsent keeps the first device per PID. A later device with the same PID
                    // can only become the secondary.
                    devicesMap.putIfAbsent(device.getDevicePid(), device);
                }
            });// All devices
            viewModel.getAllDeviceList().forEach(allDevice -> {
                Logger.d(TAG, "name: " + allDevice.getDeviceName()
                        + ", connected: " + allDevice.isA2dpConnected()
                        + ", lls: " + (allDevice.getSupportLLS() == LLSSupportType.LLS)
                        + ", stereoGrp: " + (allDevice.getStereoGroupId() == null ||
                        allDevice.getStereoGroupId() != null && allDevice.getStereoGroupId()
                                .equals("00"))
                        + " role: " + (allDevice.getRole() == DeviceRole.NORMAL)
                        + ", channel: " + (allDevice.getChannel() != AudioChannel.STEREO_LEFT &&
                        allDevice.getChannel() != AudioChannel.STEREO_RIGHT)
                );
                if (!ret.get() && allDevice.getSupportLLS() == LLSSupportType.LLS
                        && (allDevice.getStereoGroupId() == null ||
                        allDevice.getStereoGroupId() != null
                                && allDevice.getStereoGroupId().equals("00"))
                        && allDevice.getRole() == DeviceRole.NORMAL
                        && (allDevice.isA2dpConnected())
                        && (allDevice.getChannel() != AudioChannel.STEREO_LEFT &&
                        allDevice.getChannel() != AudioChannel.STEREO_RIGHT ||
                        DeviceUtils.isSupportedFeature(allDevice.getDevicePid(),
                                "AIR_TOUCH_STEREO")
                )) {
                    String key = allDevice.getDevicePid();
                    if(DeviceUtils.isSupportedFeature(allDevice.getDevicePid(),
                            "AIR_TOUCH_STEREO")){
                        // For AIR_TOUCH_STEREO devices the lookup key is one of two fixed PID
                        // strings, chosen by a DeviceUtils PID check, rather than the device's own
                        // PID.
                        key = DeviceUtils.isGo4DuoRightPid(key)?"215c":"2181";
                    }
                    if (devicesMap.containsKey(key)) {
                        HmDevice dev = devicesMap.get(key);
                        // Matching the same MAC means it is the device already stored, so it is
                        // skipped. For example, with A and B sharing a PID, A is stored, A is
                        // skipped, and B becomes the secondary to primary A.
                        if (dev != null && !dev.getDeviceMAC().equals(allDevice.getDeviceMAC())) {
                            primaryLLSDevice = dev;
                            secondaryLLSDevice = allDevice;
                            // Radio-capable pairs still overwrite primaryLLSDevice and
                            // secondaryLLSDevice but leave the result false, so scanning
                            // continues.
                            if(!DeviceUtils.isSupportedFeature(dev.getDevicePid(),"RADIO_SUPPORT")) {
                                // TRUE for non-radio match devices
                                ret.set(true);
                            }
                        }
                    }
                }
            });
            return ret.get();
        }
        return false;
    }

    /**
     * Creates the dialog only when none is added. Before showing, it marks the primary as a stereo
     * group and stores the secondary's mid and MAC on it. After showing, it clears
     * showStereoEffectDialog so the list pass does not offer the dialog again.
     */
    private void showCreateLLStereoDialog() {
        if (stereoEffectDialog == null || !stereoEffectDialog.isAdded()) {
            stereoEffectDialog = new HmStartStereoEffectDialog();
            primaryLLSDevice.setStereoGroup(true);
            primaryLLSDevice.setSecDevMid(secondaryLLSDevice.getDeviceMid());
            primaryLLSDevice.setSecMacAddress(secondaryLLSDevice.getDeviceMAC());
            stereoEffectDialog.setDevice(primaryLLSDevice);
            stereoEffectDialog.setListener(new HmStartStereoEffectDialog.DialogListener() {
                @Override
                public void onStart() {
                    HmDevice device = stereoEffectDialog.getDevice();
                    showToolTip(View.GONE);
                    if (musicCastListener != null) musicCastListener.dismissDialog();
                    // If the current main device is the secondary, the two roles swap so the
                    // launch goes through the main device. Otherwise the dialog's device becomes
                    // mainDevice.
                    if (mainDevice == null || !mainDevice.getDeviceMAC().equals(device.getDeviceMAC())) {
                        // Swap the order when the main device is the secondary device
                        if (mainDevice != null && mainDevice.getDeviceMAC().equals(secondaryLLSDevice.getDeviceMAC())) {
                            secondaryLLSDevice = device;
                            device = mainDevice;
                        } else {
                            mainDevice = device;
                        }
                    }
                    viewModel.initRegisterGlobalListener(device);
                    Intent mIntent = new Intent(getContext(), ConnectingActivity.class);
                    mIntent.putExtra("KEY_DEVICE_HOLDER", device.getConnectAddress());
                    mIntent.putExtra("KEY_IS_START_LLS", true);
                    mIntent.putExtra("KEY_START_LLS_SEC_ADDRESS", secondaryLLSDevice.getDeviceMAC());
                    mIntent.putExtra("KEY_START_LLS_MID", secondaryLLSDevice.getDeviceMid());
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ConnectingActivity.startConnectingActivity(getContext().getApplicationContext(), mIntent, device);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }

                @Override
                public void onDismiss() {

                }
            });
            stereoEffectDialog.show(requireActivity().getSupportFragmentManager(),
                    "HmStartStereoEffectDialog");
            stereoEffectDialog.setCancelable(true);
            // Because this flag is cleared, DeviceListObserver will not offer the stereo dialog
            // again until the flag is set back to true.
            ConnectDeviceType.INSTANCE.setShowStereoEffectDialog(false);
        }
    }

    /**
     * Each deviceList emission passes through several steps. First it opens or tears down the auth
     * popup. An empty list clears the rows. A list with no new addresses only redraws rows whose
     * role changed. Anything else schedules a 200 ms pass that auto-jumps or shows the list.
     */
    private class DeviceListObserver implements Observer<List<HmDevice>> {

        @Override
        public void onChanged(List<HmDevice> devices) {
            Logger.d(TAG, "hmDevices:size:" + devices.size());

            List<HmDevice> hmDevices = devices;
            // Before the timer expires, or when no radio device is pending, both auth dialogs and
            // both auth timeouts are torn down.
            if(isStartDashboardTimerExpired &&
                !viewModel.getBleRadioDeviceList().isEmpty()) {
                    Logger.d(TAG, "DeviceListObserver onChanged : getBleRadioDeviceList is not empty and " +
                            "5 sec timer has expired, so display the pop up");
                    showRadioBLEDeviceDiscoveredPopUp();
            } else {
                Logger.d(TAG, "DeviceListObserver onChanged : getBleRadioDeviceList is empty and " +
                        "5 sec timer has expired, so remove the Auth Pop up");
                // Close ExitAuthFlow
                if (exitSetUpDialogFragment != null && exitSetUpDialogFragment.isVisible()) {
                    exitSetUpDialogFragment.dismiss();
                    exitSetUpDialogFragment = null;
                }
                // Close Auth Pop-up
                if (deviceDiscoveredDialogFragment != null && deviceDiscoveredDialogFragment.isVisible()) {
                    deviceDiscoveredDialogFragment.dismiss();
                    deviceDiscoveredDialogFragment = null;
                }
                mHandler.removeCallbacks(timeoutPlayRunnable);
                viewModel.removeTimeoutRunnable();
            }
            if (hmDevices.size() == 0) {
                loadDevicesToAdapter(hmDevices);
                productRecyclerView.setVisibility(View.GONE);
                if(musicCastListener != null) musicCastListener.castStatus(false);
                return;
            }

            if (getActivity() != null) getTheValidFirstDeviceMacAddress(hmDevices);

            List<HmDevice> tempList;
            List<HmDevice> listOfAdapter = mAdapter.getDeviceList();
            // tempList holds the incoming devices whose connect address is not yet in the adapter.
            // For example, adapter [A, B] and incoming [A, B, C] give [C].
            tempList = hmDevices.stream()
                    .filter(device -> !listOfAdapter.stream()
                            .map(HmDevice::getConnectAddress).collect(Collectors.toList())
                            .contains(device.getConnectAddress())).collect(Collectors.toList());

            // The incoming devices are the rows already shown. If no device's isStereoGroup
            // differs from the snapshot, the emission is ignored. Otherwise only the last changed
            // address is redrawn.
            if (tempList.size() == 0 && hmDevices.size() == listOfAdapter.size() && productRecyclerView.getVisibility() == View.VISIBLE) {
                Logger.d(TAG, "tempList:size:after compare " + tempList.size());
                AtomicBoolean isSameRole = new AtomicBoolean(false);
                AtomicReference<String> deviceReference = new AtomicReference<>("");
                hmDevices.forEach(device -> {
                    allListedDevices.forEach(allDevice -> {
                        if(device.getConnectAddress().equals(allDevice.getConnectAddress())) {
                            if(device.isStereoGroup() != allDevice.isStereoGroup()) {
                                isSameRole.set(true);
                                deviceReference.set(device.getConnectAddress());
                                Logger.d(TAG, "Role changed for device : "
                                        + deviceReference);
                            }
                        }
                    });
                });
                if(!isSameRole.get()) {
                    Logger.d(TAG,"No Role Change so return");
                    return;
                } else {
                    Logger.d(TAG,"Role Changed so update list");
                    loadDevicesToAdapterInOrder(hmDevices, deviceReference);
                    return;
                }
            }

            Boolean isBTConnected = false;
            if (viewModel.getBtConnectedDeviceList().size() > 0) {
                isBTConnected = true;
            }

            if(musicCastListener != null) {
                // While the permission screen or discovery is showing, cast is off. Otherwise it
                // follows checkAndUpdateMusicCast.
                if(permissionLayout.getVisibility() == View.VISIBLE
                        || discoveringLayout.getVisibility() == View.VISIBLE) {
                    musicCastListener.castStatus(false);
                } else {
                    checkAndUpdateMusicCast(hmDevices);
                }
            }

            // The delayed pass reads the list captured from this emission. It acts when a BT
            // device is connected, or when the only device is auth verified after the timer.
            // Before the timer expires it does nothing, and the 5-second runnable makes the first
            // jump.
            mHandler.postDelayed(() -> {
                Logger.d(TAG, "onChanged : Runnable called");
                Logger.d(TAG, "onChanged : isStartDashboardTimerExpired : " + isStartDashboardTimerExpired);
                Logger.d(TAG, "onChanged : shouldAutoLaunch : " + ConnectDeviceType.INSTANCE.getShouldAutoConnect());
                Logger.d(TAG, "onChanged : hmDevices size : " + hmDevices.size());
                if (viewModel.getBtConnectedDeviceList().size() != 0 ||
                        (hmDevices.size() == 1 && hmDevices.get(0).isAuthVerified() && isStartDashboardTimerExpired)) {
                    if (!hmDevices.isEmpty()) {
                        if (isStartDashboardTimerExpired && ConnectDeviceType.INSTANCE.getShouldAutoConnect() &&
                                viewModel.getBtConnectedDeviceList().size() == 1
                                && (deviceDiscoveredDialogFragment == null ||
                                !deviceDiscoveredDialogFragment.isVisible())) {
                            Logger.d(TAG, "onChanged : enter if and JumpedToDashboard : " + ConnectDeviceType.INSTANCE.getJumpedToDashboard().get());
                            // Only the first device of the list is checked for AURACAST radio
                            // mode. Such a device is listed instead of opened.
                            if(hmDevices.get(0).getAuraCastStatus() == AuraCastStatus.AURACAST &&
                            DeviceUtils.isSupportedFeature(hmDevices.get(0).getDevicePid(),"RADIO_SUPPORT")
                                    && !hmDevices.get(0).isA2dpConnected()) {
                                //AuraCast Mode : Do not auto launch
                                Logger.d(TAG, "Do not jump to Dashboard as BLE Radio device in Auracast mode");
                                updateProductList(hmDevices);
                                return;
                            }
                            if (!ConnectDeviceType.INSTANCE.getJumpedToDashboard().getAndSet(true)) {
                                Logger.d(TAG, "onChanged : autoJumpToDashboard");
                                // This clears every pending handler task, including other delayed
                                // passes and the scan reveal, before the jump.
                                mHandler.removeCallbacksAndMessages(null);
                                autoJumpToDashboard(viewModel.getBtConnectedDeviceList().iterator().next());
                            } else {
                                if (permissionLayout.getVisibility() != View.VISIBLE &&
                                        productRecyclerView.getVisibility() == View.VISIBLE) {
                                    Logger.d(TAG, "update product list as device size is 1 and already list is displayed");
                                    loadDevicesToAdapter(hmDevices);
                                } else if (isStartDashboardTimerExpired && !ConnectDeviceType.INSTANCE.getJumpedToDashboard().getAndSet(true)) {
                                    Logger.d(TAG, "onChanged : autoJumpToDashboard as timer expired and not yet jumped to dashboard and one device is found");
                                    mHandler.removeCallbacksAndMessages(null);
                                    autoJumpToDashboard(viewModel.getBtConnectedDeviceList().iterator().next());
                                } else if (isStartDashboardTimerExpired && viewModel.getBtConnectedDeviceList().iterator().next().isAuthVerified()) {
                                    Logger.d(TAG, "onChanged : autoJumpToDashboard as timer expired and one Auth device is found");
                                    mHandler.removeCallbacksAndMessages(null);
                                    autoJumpToDashboard(viewModel.getBtConnectedDeviceList().iterator().next());
                                } else {
                                    Logger.d(TAG, "onChanged : inside else !!!!");
                                }
                            }
                        } else if (isStartDashboardTimerExpired) {
                            Logger.d(TAG, "onChanged : updateProductList= " + viewModel.getBtConnectedDeviceList().size());
                            // Once more than one device is connected, jumpedToDashboard is set, so
                            // dropping back to one device later does not auto-open a dashboard.
                            if (viewModel.getBtConnectedDeviceList().size() > 1) {
                                ConnectDeviceType.INSTANCE.getJumpedToDashboard().set(true);
                            }
                            updateProductList(hmDevices);
                            if (ConnectDeviceType.INSTANCE.getShowStereoEffectDialog() && checkLLStereoGroupDevices()) {
                                showCreateLLStereoDialog();
                            }
                        }
                    }
                } else {
                    Logger.d(TAG, "onChanged : No BT connected device found , so continue discovery!");
                }
            }, 200L);
        }
    }

    /**
     * Does nothing unless the permission screen is hidden or all permissions are granted. A
     * non-empty filtered list stops discovery and fills the adapter. The list view is shown only
     * while Bluetooth is on. mainDevice is then set from the first connected device's address; an
     * empty connected list throws inside the try, and the exception is ignored.
     */
    private void updateProductList(List<HmDevice> list) {
        Logger.d(TAG, "onChanged : stopDiscovery and display product list!");

        if (permissionLayout.getVisibility() != View.VISIBLE ||
                viewModel.isAllPermissionGranted(requireContext())) {
            List<HmDevice> tList = list
                    .stream()
                    .filter(hmDevice -> DeviceUtils.isPortableProductPid(hmDevice.getDevicePid())
                            &&  (!DeviceUtils.is7BandEQ(hmDevice)
                            || hmDevice.isConnectable()) )
                    .collect(Collectors.toList());
            if (!tList.isEmpty()) {
                stopDiscovery();
                loadDevicesToAdapter(tList);
            }
            checkAndUpdateMusicCast(tList);
            if (MainTabActivity.isBluetoothOn) {
                productRecyclerView.setVisibility(View.VISIBLE);
            }
            // Close the "Access Permission" page and jump to the home page
            if (permissionLayout.getVisibility() == View.VISIBLE) {
                permissionLayout.setVisibility(View.GONE);
            }
            try {
                String deviceStr = viewModel.getBtConnectedDeviceList().get(0)
                        .getConnectAddress();
                if (!TextUtils.isEmpty(deviceStr)) {
                    assignMainAndStereoDevices(deviceStr);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Records the device's CRC in the map and in preferences so its card never appears again. It
     * clears both shown flags, then opens the product screen with the product name.
     * selectedWifiDevice is set, because the card only becomes visible through
     * checkAndSelectWifiDevice.
     */
    private void wifiDeviceDialogClick() {
        Logger.d(TAG, "wifiDeviceDialogClick");
        popCardView.setVisibility(View.GONE);
        viewMargin.setVisibility(View.GONE);
        String crcOfBTAddress = (String) selectedWifiDevice.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS_FOR_PRO_DEVICE");
        displayedWifiDeviceList.put(crcOfBTAddress, crcOfBTAddress);
        JBLConnectPreferences.setMapIntoSP("key_wifi_devices", crcOfBTAddress
                ,crcOfBTAddress, JBLConnectBaseApplication.getAppContext());
        Logger.d(TAG, "DebugBLN crcOfBTAddress : " + crcOfBTAddress);
        isWifiDeviceDialogDisplayed = false;
        isWifiDeviceDialogDisplayedLiveData.setValue(false);
        Intent mIntent = new Intent(JBLConnectBaseApplication.getAppContext(), OpenJBLOneActivity.class);
        mIntent.putExtra("DEVICE_KEY", UiUtils.getProductNameByPID(selectedWifiDevice.getDevicePid()));
        startActivity(mIntent);
    }

    /**
     * Records the card's device as seen just as a click does, then calls checkAndSelectWifiDevice
     * so the next unseen device, if any, gets its card.
     */
    private void wifiDialogDismiss() {
        Logger.d(TAG, "wifiDialogDismiss");
        popCardView.setVisibility(View.GONE);
        viewMargin.setVisibility(View.GONE);
        if (selectedWifiDevice != null) {
            String crcOfBTAddress = (String) selectedWifiDevice.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS_FOR_PRO_DEVICE");
            displayedWifiDeviceList.put(crcOfBTAddress, crcOfBTAddress);
            JBLConnectPreferences.setMapIntoSP("key_wifi_devices", crcOfBTAddress
                    , crcOfBTAddress, JBLConnectBaseApplication.getAppContext());
            isWifiDeviceDialogDisplayed = false;
            checkAndSelectWifiDevice();
        }
    }

    /**
     * Removes devices whose CRC is already in the displayed map, then shows a card for the first
     * one left, unless a card is already up. For example, with list [X "a", Y "b"] and "a" already
     * in the map, Y gets the card.
     */
    private void checkAndSelectWifiDevice() {
        Logger.d(TAG, "checkAndSelectWifiDevice called");
        List<HmDevice> updatedList = wifiDeviceList
                .stream()
                .filter(device -> !displayedWifiDeviceList.entrySet().stream()
                        .map(Map.Entry::getValue)
                        .collect(Collectors.toList())
                        .contains((String) device.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS_FOR_PRO_DEVICE")))
                .collect(Collectors.toList());
        if (updatedList.size() == 0) {
            Logger.d(TAG, "updatedList:size:after compare" + updatedList.size());
            return;
        }
        if (!isWifiDeviceDialogDisplayed) {
            selectedWifiDevice = updatedList.get(0);
            if (selectedWifiDevice != null) {
                Logger.d(TAG, "Display PRO device dialog for crcBTAddress : " + updatedList.get(0).getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS_FOR_PRO_DEVICE") +
                        " and name :" + updatedList.get(0).getDeviceName());
                isWifiDeviceDialogDisplayed = true;
                isWifiDeviceDialogDisplayedLiveData.setValue(true);
                try {
                    String name = UiUtils.getProductNameByPID(selectedWifiDevice.getDevicePid());
                    // If no product name is found by PID, the name is looked up in the Auracast
                    // table instead.
                    if(name == null) {
                        name = DeviceUtils.getAuracastProductName(selectedWifiDevice.getDevicePid());
                    }
                    productNameTextView.setText(name);
                    Logger.d(TAG, "selectedWifiDevice.getDevicePid() : "+selectedWifiDevice.getDevicePid());
                    UiUtils.loadProductIcon(JBLConnectBaseApplication.getAppContext(), productImageView, selectedWifiDevice.getDevicePid(), "00", R.drawable.default_speaker, 242, 242);
                    startPopupCardAnimation();
                } catch (Exception e) {
                    Logger.e(TAG, "Error wifi device:: " + e.getMessage());
                }
                logProDeviceDetected(selectedWifiDevice.getDevicePid());
            }
        }
    }

    private void logProDeviceDetected(String pid) {
        Logger.d(TAG, "logProDeviceDetected called");
        Bundle bundle = new Bundle();
        bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(pid));
        viewModel.logBundle("event_pro_device_detected", bundle);
    }

    /**
     * Empty emissions are ignored, so the previous list remains. The first non-empty list is
     * always accepted. After that, an emission is accepted only if it has a portable-PID device
     * with a MAC not seen before. Existing [A] plus incoming [A, B] is accepted, while incoming
     * [A] alone is dropped.
     */
    private class WifiDeviceListObserver implements Observer<List<HmDevice>> {
        @Override
        public void onChanged(@NonNull List<HmDevice> hmDevices) {
            Logger.d(TAG, "wifiHmDevices:size:" + hmDevices.size());
            if (hmDevices.size() == 0) {
                return;
            }

            Logger.d(TAG, "wifiDeviceList:size:" + wifiDeviceList.toString());

            List<HmDevice> tempList = null;
            if (wifiDeviceList.size() != 0) {
                tempList = hmDevices.stream()
                        .filter(device -> !wifiDeviceList.stream().map(dev -> dev.getDeviceMAC())
                                        .collect(Collectors.toList())
                                        .contains(device.getDeviceMAC())
                                && DeviceUtils.isPortableProductPid(device.getDevicePid())
                        )
                        .collect(Collectors.toList());
                if (tempList.size() == 0) {
                    Logger.d(TAG, "Wifi tempList:size:after compare" + tempList.size());
                    return;
                }
            }
            // The accepted emission replaces the whole stored list, not just the new devices, on
            // the handler thread, and then the card check runs.
            mHandler.post(() -> {
                wifiDeviceList.clear();
                wifiDeviceList.addAll(hmDevices);
                checkAndSelectWifiDevice();
            });
        }
    }

    /**
     * Handles string page events from the view model, switching between the permission screen,
     * discovery, the list and the auth popup states. Values that match no event are ignored.
     */
    @Override
    public void onChanged(Object objects) {
        if ("PAGE_UPGRADE_DIALOG".equals(objects)) {
            UpgradeDialog upgradeDialog = new UpgradeDialog(requireContext());
            upgradeDialog.setUrl(viewModel.getUpgradeUrl());
            upgradeDialog.showDialog();
        } else if ("DISCONNECT_BT_DEVICE".equals(objects)) {
            Logger.d(TAG, "HomeViewModel.DISCONNECT_BT_DEVICE called ");
            if (mainDevice != null) {
                viewModel.disconnect(mainDevice);
            }
        } else if ("PAGE_DISCOVERY_FRAGMENT".equals(objects)) {
            Logger.d(TAG, "HomeViewModel.PAGE_DISCOVERY_FRAGMENT called ");
            permissionLayout.setVisibility(View.GONE);
            // Discovery restarts only if its animation is not already visible. jumpedToDashboard
            // is reset in every case, so the next single connected device can auto-open again.
            if (jblCircleView.getVisibility() != View.VISIBLE) {
                startDiscovery();
                if (musicCastListener != null) musicCastListener.castStatus(false);
            }
            ConnectDeviceType.INSTANCE.getJumpedToDashboard().set(false);
        } else if ("PAGE_DASHBOARD".equals(objects)) {

        } else if ("PAGE_TURN_ON_BT_FRAGMENT".equals(objects)) {
            Logger.d(TAG, "HomeViewModel.PAGE_TURN_ON_BT_FRAGMENT called ");
            if (permissionLayout.getVisibility() != View.VISIBLE) {
                Logger.d(TAG, "HomeViewModel.PAGE_TURN_ON_BT_FRAGMENT showPermissionScreen called ");
                showPermissionScreen();
            } else {
                Logger.d(TAG, "HomeViewModel.PAGE_TURN_ON_BT_FRAGMENT permissionLayout.updateDetails() called ");
                permissionLayout.updateDetails();
            }
        } else if ("PAGE_GRANT_LOCATION_SERVICE_FRAGMENT".equals(objects)) {
            Logger.d(TAG, "HomeViewModel.PAGE_GRANT_LOCATION_SERVICE_FRAGMENT called ");
            if (permissionLayout.getVisibility() != View.VISIBLE) {
                Logger.d(TAG, "HomeViewModel.PAGE_GRANT_LOCATION_SERVICE_FRAGMENT showPermissionScreen called ");
                showPermissionScreen();
            } else {
                Logger.d(TAG, "HomeViewModel.PAGE_GRANT_LOCATION_SERVICE_FRAGMENT permissionLayout.updateDetails called ");
                permissionLayout.updateDetails();
            }
        } else if ("PAGE_A2DP_STATUS".equals(objects)) {
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        } else if ("PAGE_REFRESH_PRODUCT_LIST".equals(objects)) {
            if (mAdapter != null) {
                Logger.d(TAG, "HomeViewModel.refreshDeviceList called ");
                viewModel.refreshDeviceList();
                loadDevicesToAdapter(viewModel.deviceList().getValue());
                mAdapter.notifyDataSetChanged();
            }
        } else if ("PAGE_REFRESH_HOME_PAGE_AFTER_BLE_AUTH_SUCCESS".equals(objects)) {
            Logger.d(TAG, "HomeViewModel.PAGE_REFRESH_HOME_PAGE_AFTER_BLE_AUTH_SUCCESS called ");
            if (deviceDiscoveredDialogFragment != null && deviceDiscoveredDialogFragment.isVisible()) {
                ConnectDeviceType.INSTANCE.setBleVerifyStatus(
                        DeviceDiscoveredDialogFragment.ConnectionStatus.ON_VERIFIED);
                deviceDiscoveredDialogFragment.setConnectingStatus();
                mHandler.removeCallbacks(timeoutPlayRunnable);
                // ON_VERIFIED stays on screen for 200 ms. Then the popup closes, the address is
                // saved as authorized and the rows reload from the refreshed list.
                mHandler.postDelayed(() -> {
                    if (deviceDiscoveredDialogFragment != null && deviceDiscoveredDialogFragment.isVisible()) {
                        deviceDiscoveredDialogFragment.dismiss();
                    }
                    deviceDiscoveredDialogFragment = null;
                    Logger.d(TAG, "saveAuthDevice called : " + bleAuthCrcBtAddress);
                    viewModel.saveAuthDevice(bleAuthCrcBtAddress);
                    viewModel.refreshDeviceList();
                    mAdapter.refresh(viewModel.deviceList().getValue());
                    mAdapter.notifyDataSetChanged();
                }, 200);
            }
        } else if ("PAGE_AUTHORIZE_BLE_DEVICE_SCREEN".equals(objects)) {
            if (deviceDiscoveredDialogFragment != null && deviceDiscoveredDialogFragment.isVisible()) {
                Logger.d(TAG, "HomeViewModel.PAGE_REFRESH_HOME_PAGE_AFTER_BLE_AUTH_SUCCESS called ");
                ConnectDeviceType.INSTANCE.setBleVerifyStatus(
                        DeviceDiscoveredDialogFragment.ConnectionStatus.ON_CONNECTED);
                viewModel.sendAuthCommand();
                deviceDiscoveredDialogFragment.setConnectingStatus();
                mHandler.removeCallbacks(timeoutPlayRunnable);
                // Each auth command arms a fresh 30-second timeout, replacing any earlier one.
                mHandler.postDelayed(timeoutPlayRunnable, 30000);
            }
        } else if ("PAGE_CANT_CONNECT_DEVICE".equals(objects)) {
            if (deviceDiscoveredDialogFragment != null && deviceDiscoveredDialogFragment.isVisible()) {
                Logger.d(TAG, "HomeViewModel.PAGE_CANT_CONNECT_DEVICE called ");
                mHandler.removeCallbacks(timeoutPlayRunnable);
                ConnectDeviceType.INSTANCE.setBleVerifyStatus(
                        DeviceDiscoveredDialogFragment.ConnectionStatus.ON_CONNECT_TIMEOUT);
                deviceDiscoveredDialogFragment.setConnectingStatus();
            }
        }
    }

    private void showPermissionScreen() {
        // Setting an empty list makes DeviceListObserver clear the rows, along with hiding the
        // discovery and list views.
        viewModel.deviceList().setValue(new ArrayList<>());
        discoveringLayout.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.VISIBLE);
        permissionLayout.setOnActionListener(this);
        permissionLayout.setHomeViewModel(viewModel);
        musicCastListener.castStatus(false);
    }

    /**
     * View.GONE, or any value other than VISIBLE, hides the tip and clears shouldDisplayTip.
     * VISIBLE shows the tip only while that flag is still true. Once hidden, the tip stays hidden
     * until the flag is set back to true, for example after showToolTip(View.INVISIBLE).
     */
    public void showToolTip(int visibility) {
        boolean isNoDevices = visibility == View.GONE;
        if (isNoDevices) {
            ConnectDeviceType.INSTANCE.setShouldDisplayTip(false);
            if (ivArrowUp != null) ivArrowUp.setVisibility(View.GONE);
            if (addProductCardView != null) addProductCardView.setVisibility(View.GONE);
        } else if (visibility == View.VISIBLE && ConnectDeviceType.INSTANCE.getShouldDisplayTip()) {
            if (ivArrowUp != null) ivArrowUp.setVisibility(View.VISIBLE);
            if (addProductCardView != null) addProductCardView.setVisibility(View.VISIBLE);
        } else {
            ConnectDeviceType.INSTANCE.setShouldDisplayTip(false);
            if (ivArrowUp != null) ivArrowUp.setVisibility(View.GONE);
            if (addProductCardView != null) addProductCardView.setVisibility(View.GONE);
        }

    }

    /**
     * True while a pop card is showing. It is set when the card appears and cleared when the card
     * is clicked.
     */
    public MutableLiveData<Boolean> isWifiDeviceDialogDisplayed() {
        return isWifiDeviceDialogDisplayedLiveData;
    }
}
