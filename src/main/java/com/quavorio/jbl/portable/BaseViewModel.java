/*
 * Abstract base for screen view models that sit between a hosting fragment or activity and the
 * device manager singleton. It holds the current device, reaches the hosting activity through weak
 * references, and supplies shared helpers for scanning, permission checks, device list filtering,
 * fragment replacement and analytics. A subclass first calls one of the init overloads to set the
 * device and the host reference, then forwards onResume and onPause so the instance is registered
 * as a device-manager observer only while visible. Analytics helpers build Bundles of "di_" keyed
 * parameters and send them through logBundle or the analytics manager; the static launch sequence
 * number, re-evaluated on each resume, is stamped onto every "event_action" event, and a static
 * map shared by all instances suppresses repeated setting events per device address.
 */
package com.quavorio.jbl.portable;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.quavorio.firebase.FbAwsAnalyticsManager;
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.storage.SPHelper;
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType;
import com.quavorio.jbl.portable.ui.activities.maintab.partyboost.PartyModeSupportedType;
import com.quavorio.jbl.portable.ui.tuner3.RadioUtils;
import com.quavorio.jbl.portable.utils.AmbientSoundHelper;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.DeviceMgrObserver;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.setting.ProductConfig;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.JsonUtil;
import com.quavorio.sdk.utils.MD5Util;
import com.quavorio.sdk.utils.SHA256Util;
import com.quavorio.utils.SharePreferenceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseViewModel extends ViewModel implements DeviceMgrObserver {

    private static final String TAG = "BaseViewModel";
    /**
     * Observable page state exposed to the UI; typed as Object, so the value type is left to each
     * screen.
     */
    public MutableLiveData<Object> pageStatus = new MutableLiveData<>();
    /**
     * Device that the per-device helpers act on; set by init and may be null, and many helpers
     * return early in that case.
     */
    public HmDevice mainDevice;
    /**
     * Weak references keep the ViewModel, which can outlive its host across configuration changes,
     * from holding the activity or fragment alive; only the reference matching the init overload
     * used is set, and the other stays null.
     */
    protected WeakReference<FragmentActivity> activityWeakReference;
    protected WeakReference<Fragment> fragmentWeakReference;
    /**
     * Reset to false on every init; here it is only read through isShowOtaLog.
     */
    protected boolean isShowOtaLog = false;
    /**
     * Per-event parameter ceiling for split device analytics: processBundle puts
     * FIREBASE_PARAM_THRESHOLD - 2 = 18 data keys in each chunk and reserves the other two slots
     * for model name and device uid.
     */
    public static final int FIREBASE_PARAM_THRESHOLD = 20;

    /**
     * Static, so one value is shared by every view model in the process; it starts at 1, is
     * overwritten from preferences in checkAndUpdateSequenceNumber and is added by logBundle to
     * every "event_action" bundle.
     */
    public static int appLaunchSequenceNumber = 1;

    /**
     * Activity-hosted setup. The fragment helpers, handleBackButton and logEventOtaReconnected
     * read activityWeakReference, so screens that use those last two go through this overload.
     */
    protected void init(FragmentActivity activityContext, HmDevice hmDevice) {
        activityWeakReference = new WeakReference<>(activityContext);
        isShowOtaLog = false;
        doInit(hmDevice);
    }

    /**
     * Fragment-hosted setup; activityWeakReference stays null, so the fragment helpers reach the
     * activity through the fragment, and requestPermission reads this reference.
     */
    protected void init(Fragment fragment, HmDevice hmDevice) {
        fragmentWeakReference = new WeakReference<>(fragment);
        isShowOtaLog = false;
        doInit(hmDevice);
    }

    /**
     * Empty defaults for the observer's Bluetooth, location and network state callbacks.
     */
    @Override
    public void onBtEnabled(boolean enabled) {
    }

    @Override
    public void onLocationEnabled(boolean enabled) {
    }

    @Override
    public void onNetworkEnabled(boolean enabled) {
    }

    /**
     * Paired with onResume: the observer is registered only between resume and pause, so device
     * events are not delivered to a paused screen.
     */
    public void onPause() {
        DeviceMgr.INSTANCE.unregisterObserver(this);
    }

    /**
     * Registers for device events and then re-evaluates the daily launch sequence number, so a
     * return to the foreground can advance it once a day has passed since the stored timestamp.
     */
    public void onResume() {
        DeviceMgr.INSTANCE.registerObserver(this);

        checkAndUpdateSequenceNumber();
    }

    public void onDestroy() {
    }

    public boolean isShowOtaLog() {
        return isShowOtaLog;
    }

    /**
     * Delegates to LiveDataUtils.postSetValue, which decides how the value reaches the LiveData.
     */
    public <T> void smartPostValue(MutableLiveData<T> liveData, T value) {
        LiveDataUtils.postSetValue(liveData, value);
    }

    /**
     * Listens on SPP, BLE and LE Audio scans; removeScanListener uses the same three protocols, so
     * the two calls pair up for the same listener.
     */
    public void addScanListener(ScanManager.ScanListener scanListener) {
        LinkedList<DeviceProtocol> protocalList = new LinkedList<>();
        protocalList.add(DeviceProtocol.PROTOCOL_SPP);
        protocalList.add(DeviceProtocol.PROTOCOL_BLE);
        protocalList.add(DeviceProtocol.PROTOCOL_LE_AUDIO);
        DeviceMgr.INSTANCE.getScanManager().addScanListener(protocalList,
                scanListener,
                null);
    }

    /**
     * Variant that takes a caller-built protocol list instead of the default three.
     */
    public void addScanListener(ScanManager.ScanListener scanListener, LinkedList<DeviceProtocol> protocolList) {
        DeviceMgr.INSTANCE.getScanManager().addScanListener(protocolList,
                scanListener,
                null);
    }

    public void removeScanListener(ScanManager.ScanListener scanListener) {
        LinkedList<DeviceProtocol> protocalList = new LinkedList<>();
        protocalList.add(DeviceProtocol.PROTOCOL_SPP);
        protocalList.add(DeviceProtocol.PROTOCOL_BLE);
        protocalList.add(DeviceProtocol.PROTOCOL_LE_AUDIO);
        DeviceMgr.INSTANCE.getScanManager().removeScanListener(protocalList,
                scanListener);
    }

    /**
     * Asks the device's OTA task for its remote firmware config; with no main device nothing is
     * requested.
     */
    public void requestRemoteFirmware(Context context) {
        if (mainDevice != null) {
            if (JBLConnectPreferences.isLoopOtaEnable(context) && mainDevice.getFirmwareVer().startsWith("8.8.8")
                    && (DeviceUtils.isVimicroOrActionsProduct(mainDevice))) {
                ProductConfig.ProductItem productItem = DeviceUtils.getProductItem(mainDevice.getDevicePid());
                if (productItem.getDynamicOTAUrl() == null || productItem.getDynamicOTAUrl().isEmpty()) {
                    DeviceMgr.INSTANCE.getOTATask(mainDevice).requestRemoteConfig(mainDevice, productItem.getAutoUpgradeUrl(productItem.getPid()));
                } else {
                    DeviceMgr.INSTANCE.getOTATask(mainDevice).requestRemoteConfig(mainDevice);
                }
            } else {
                DeviceMgr.INSTANCE.getOTATask(mainDevice).requestRemoteConfig(mainDevice);
            }
        }
    }

    protected MutableLiveData<Object> getPageStatus() {
        return pageStatus;
    }

    public boolean isBtEnabled() {
        return DeviceMgr.INSTANCE.isBluetoothEnabled();
    }

    /**
     * From API 31 (S) on, location services are not checked and true is returned; below that the
     * device manager's location state decides, since older releases only deliver Bluetooth scan
     * results with location on.
     */
    public boolean isBluetoothLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return true;
        }
        return DeviceMgr.INSTANCE.isLocationEnabled(context);
    }

    /**
     * API 31+ needs both BLUETOOTH_SCAN and BLUETOOTH_CONNECT; older releases need both coarse and
     * fine location instead, as those permissions gate Bluetooth scanning there.
     */
    public boolean isBluetoothPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Checks only the API 31+ Bluetooth runtime permissions; below API 31 those permissions do not
     * exist, so it returns true.
     */
    public boolean isOnlyBluetoothPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Checks both location permissions on every API level, unlike isBluetoothPermissionGranted,
     * which checks them only below API 31.
     */
    public boolean isOnlyLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Looks only at the GPS provider, so a device with just network location on reports false.
     */
    public boolean isOnlyGPSOn(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Requests the same permission pair that isBluetoothPermissionGranted checks for this API
     * level, from the fragment's activity, so it relies on the fragment init overload. The result
     * reaches that activity's onRequestPermissionsResult with request code 10001, which the
     * handler must match.
     */
    public void requestPermission() {
        if (fragmentWeakReference.get().getActivity() != null) {
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
            } else {
                permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            }
            ActivityCompat.requestPermissions(fragmentWeakReference.get().getActivity(), permissions, 10001);
        }
    }

    /**
     * Bluetooth on, location on where the API level needs it, and the Bluetooth-related
     * permissions granted; evaluation stops at the first check that fails.
     */
    public boolean isAllPermissionGranted(Context context) {
        return isBtEnabled() && isBluetoothLocationEnabled(context) && isBluetoothPermissionGranted(context);
    }

    public void replaceFragmentNoAnimation(Fragment fragment, String Tag, boolean addToBackStack) {
        // Prefers the activity reference and falls back to the fragment's activity; if neither
        // yields an activity, the call does nothing.
        FragmentActivity activity = null;
        if (activityWeakReference != null) {
            activity = activityWeakReference.get();
        } else if (fragmentWeakReference != null) {
            activity = fragmentWeakReference.get().getActivity();
        }

        if (activity != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // Replaces whatever R.id.container holds; with addToBackStack, Tag also names the
            // back-stack entry, so popBackStack(Tag, ...) can target it.
            transaction.replace(R.id.container, fragment, Tag);
            if (addToBackStack) {
                transaction.addToBackStack(Tag);
            }
            try {
                // commitAllowingStateLoss lets the swap happen even after the activity saved its
                // state, at the cost of the change possibly not surviving a state restore; any
                // IllegalStateException still thrown is only logged.
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger.e(Tag, " replaceFragmentNoAnimation IllegalStateException for "+Tag);
            }
        }
    }

    public void replaceFragmentWithAnimation(Fragment fragment, String Tag, boolean addToBackStack, int anim1, int anim2, int anim3, int anim4) {
        FragmentActivity activity = null;
        if (activityWeakReference != null) {
            activity = activityWeakReference.get();
        } else if (fragmentWeakReference != null) {
            activity = fragmentWeakReference.get().getActivity();
        }
        if (activity != null) {
            // Logs the tag as passed, before an empty tag is swapped for "UnknownFragment"; that
            // fallback keeps the fragment tag and back-stack name non-empty.
            Logger.i(TAG, " replaceFragmentWithAnimation TAG="+Tag);
            if (TextUtils.isEmpty(Tag)) {
                Tag = "UnknownFragment";
            }
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // The four resources are enter, exit, pop-enter and pop-exit, in
            // FragmentTransaction.setCustomAnimations order.
            transaction.setCustomAnimations(anim1, anim2, anim3, anim4);
            transaction.replace(R.id.container, fragment, Tag);
            if (addToBackStack) {
                transaction.addToBackStack(Tag);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shared-element variant: the new fragment gets change_image_trans for the shared image and a
     * platform fade for its other views. The image is paired with the name "image_transition",
     * which must match the transition name on the counterpart view in the incoming fragment. This
     * path always adds the transaction to the back stack under Tag.
     */
    public void replaceFragmentWithAnimationWithViewTransition(Fragment fragment, String Tag, boolean addToBackStack, int anim1, int anim2, int anim3, int anim4, ImageView imageView) {
        Logger.i(TAG, " replaceFragmentWithAnimationWithViewTransition");
        FragmentActivity activity = null;
        if (activityWeakReference != null) {
            activity = activityWeakReference.get();
        } else if (fragmentWeakReference != null) {
            activity = fragmentWeakReference.get().getActivity();
        }
        if (activity != null) {
            fragment.setSharedElementEnterTransition(TransitionInflater.from(activity.getApplicationContext()).inflateTransition(R.transition.change_image_trans));
            fragment.setEnterTransition(TransitionInflater.from(activity.getApplicationContext()).inflateTransition(android.R.transition.fade));
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(anim1, anim2, anim3, anim4)
                    .replace(R.id.container, fragment)
                    .addToBackStack(Tag)
                    .addSharedElement(imageView, "image_transition")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Linear search over the scanned devices that matches either the classic MAC or the BLE
     * address, ignoring case, so a caller may pass either form. It returns the first hit, or null
     * for an empty address, no match or a missing scan manager.
     */
    public HmDevice getDevice(String mac) {
        ScanManager scanManager = DeviceMgr.INSTANCE.getScanManager();
        if (scanManager == null) return null;
        Collection<HmDevice> devices = scanManager.getDeviceList();
        if (!TextUtils.isEmpty(mac)) {
            for (HmDevice defaultDevice : devices) {
                if (mac.equalsIgnoreCase(defaultDevice.getDeviceMAC()) || mac.equalsIgnoreCase(defaultDevice.getBleAddress())) {
                    return defaultDevice;
                }
            }
        }
        return null;
    }

    /**
     * With an empty platform, the scan manager's collection is returned unfiltered; otherwise a
     * new list holds only devices whose platform matches, ignoring case. A missing scan manager
     * yields an empty list rather than null.
     */
    public Collection<HmDevice> getDeviceList(String platform) {
        ScanManager scanManager = DeviceMgr.INSTANCE.getScanManager();
        if (scanManager == null) return new ArrayList<>();
        Collection<HmDevice> devices = scanManager.getDeviceList();
        if (TextUtils.isEmpty(platform)) {
            return devices;
        }
        Collection<HmDevice> resultList = new ArrayList<>();
        for (HmDevice defaultDevice : devices) {
            if (!TextUtils.isEmpty(platform) && platform.equalsIgnoreCase(defaultDevice.getPlatform())) {
                resultList.add(defaultDevice);
            }
        }
        return resultList;
    }

    /**
     * Copies every scanned device into a fresh LinkedList, so callers may add or remove entries
     * without touching the scan manager's collection.
     */
    public LinkedList<HmDevice> getAllDeviceList() {
        ScanManager scanManager = DeviceMgr.INSTANCE.getScanManager();
        if (scanManager == null) return new LinkedList<>();
        Collection<HmDevice> devices = scanManager.getDeviceList();
        LinkedList<HmDevice> resultList = new LinkedList<>();
        for (HmDevice defaultDevice : devices) {
            resultList.add(defaultDevice);
        }

        return resultList;
    }

    /**
     * Outcomes by platform. "TWS" returns mainDevice plus the sibling stored under the
     * "KEY_TWS_LINKED_DEVICE" extra (one or two entries, without consulting the scan list). An
     * empty platform returns the whole scan list. A recognised platform string returns the scanned
     * devices of that platform filtered by role. Any other platform returns an empty list.
     */
    public Collection<HmDevice> getDeviceList(String platform, boolean isTWS) {
        if (!TextUtils.isEmpty(platform) && platform.equalsIgnoreCase("TWS")) {
            Collection<HmDevice> resultList = new ArrayList<>();
            resultList.add(mainDevice);
            Object silibingObj = mainDevice.getExtraInfo("KEY_TWS_LINKED_DEVICE");
            if (silibingObj != null) {
                HmDevice siblingDevice = (HmDevice) silibingObj;
                resultList.add(siblingDevice);
            }
            return resultList;
        }
        ScanManager scanManager = DeviceMgr.INSTANCE.getScanManager();
        if (scanManager == null) return new ArrayList<>();
        Collection<HmDevice> devices = scanManager.getDeviceList();
        if (TextUtils.isEmpty(platform)) {
            return devices;
        }
        Collection<HmDevice> resultList = new ArrayList<>();
        if (platform.equalsIgnoreCase("VIMICRO")) {
            for (HmDevice defaultDevice : devices) {
                if (platform.equalsIgnoreCase(defaultDevice.getPlatform())) {
                    // isTWS keeps devices in any non-NORMAL role, otherwise only NORMAL ones; e.g.
                    // a platform match with role NORMAL is kept only when isTWS is false.
                    if (isTWS && defaultDevice.getRole() != DeviceRole.NORMAL) {
                        resultList.add(defaultDevice);
                    } else if (!isTWS && defaultDevice.getRole() == DeviceRole.NORMAL) {
                        resultList.add(defaultDevice);
                    }
                }
            }
        } else if (platform.equalsIgnoreCase("CSR") || platform.equalsIgnoreCase("QCC")) {
            for (HmDevice defaultDevice : devices) {
                if ("CSR".equalsIgnoreCase(defaultDevice.getPlatform())
                        || "QCC".equalsIgnoreCase(defaultDevice.getPlatform())) {
                    if (isTWS && defaultDevice.getRole() != DeviceRole.NORMAL) {
                        resultList.add(defaultDevice);
                    } else if (!isTWS && defaultDevice.getRole() == DeviceRole.NORMAL) {
                        resultList.add(defaultDevice);
                    }
                }
            }
        }

        return resultList;
    }

    /**
     * Keeps portable-product devices that are A2DP connected or have passed authentication; for
     * products supporting feature protocol 4, the device must also be connectable.
     */
    public List<HmDevice> getBtConnectedDeviceList() {
        ScanManager scanManager = DeviceMgr.INSTANCE.getScanManager();
        if (scanManager == null) return new ArrayList<>();
        Collection<HmDevice> devices = scanManager.getDeviceList();
        List<HmDevice> resultList = new ArrayList<>();
        for (HmDevice defaultDevice : devices) {
            if ((defaultDevice.isA2dpConnected() || defaultDevice.isAuthVerified()) && DeviceUtils.isPortableProductPid(defaultDevice.getDevicePid())) {
                if (DeviceUtils.isSupportFeatureProtocol4(defaultDevice.getDevicePid()) && !(defaultDevice.isConnectable())) {
                    continue;
                }
                resultList.add(defaultDevice);
            }
        }
        return resultList;
    }

    /**
     * Keeps A2DP-connected devices, except those for which DeviceUtils.is7BandEQ is true.
     */
    public List<HmDevice> getBtConnectedDeviceListForOldModels() {
        ScanManager scanManager = DeviceMgr.INSTANCE.getScanManager();
        if (scanManager == null) return new ArrayList<>();
        Collection<HmDevice> devices = scanManager.getDeviceList();
        List<HmDevice> resultList = new ArrayList<>();
        for (HmDevice defaultDevice : devices) {
            if (defaultDevice.isA2dpConnected() && !DeviceUtils.is7BandEQ(defaultDevice)) {
                resultList.add(defaultDevice);
            }
        }
        return resultList;
    }

    /**
     * Keeps connected devices whose preferred protocol is BLE; getBrEdrConnectedDeviceList applies
     * the same filter for GATT over BR/EDR.
     */
    public List<HmDevice> getBleConnectedDeviceList() {
        ScanManager scanManager = DeviceMgr.INSTANCE.getScanManager();
        if (scanManager == null) return new ArrayList<>();
        Collection<HmDevice> devices = scanManager.getDeviceList();
        List<HmDevice> resultList = new ArrayList<>();
        for (HmDevice defaultDevice : devices) {
            if (defaultDevice.isConnected() && defaultDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_BLE) {
                resultList.add(defaultDevice);
            }
        }
        return resultList;
    }

    public List<HmDevice> getBrEdrConnectedDeviceList() {
        ScanManager scanManager = DeviceMgr.INSTANCE.getScanManager();
        if (scanManager == null) return new ArrayList<>();
        Collection<HmDevice> devices = scanManager.getDeviceList();
        List<HmDevice> resultList = new ArrayList<>();
        for (HmDevice defaultDevice : devices) {
            if (defaultDevice.isConnected() && defaultDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
                resultList.add(defaultDevice);
            }
        }
        return resultList;
    }

    /**
     * Same as getBrEdrConnectedDeviceList without the isConnected check, so disconnected BR/EDR
     * devices are included.
     */
    public List<HmDevice> getBrEdrDeviceList() {
        ScanManager scanManager = DeviceMgr.INSTANCE.getScanManager();
        if (scanManager == null) return new ArrayList<>();
        Collection<HmDevice> devices = scanManager.getDeviceList();
        List<HmDevice> resultList = new ArrayList<>();
        for (HmDevice defaultDevice : devices) {
            if (defaultDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
                resultList.add(defaultDevice);
            }
        }
        return resultList;
    }

    /**
     * Shared by both init overloads; the device may be null.
     */
    private void doInit(HmDevice hmDevice) {
        mainDevice = hmDevice;
    }

    /**
     * When an A2DP link drops for the device the ambient sound helper is bound to, the helper is
     * released; connections, and disconnections of other devices, leave it untouched.
     */
    @Override
    public void onA2DPConnected(String deviceMac, boolean isConnected) {
        if (!isConnected && AmbientSoundHelper.Companion.getInstance().getDeviceAddress().equals(deviceMac)) {
            AmbientSoundHelper.Companion.getInstance().release();
        }
    }

    /**
     * Derives the party/stereo state from mainDevice's audio channel and the number of devices
     * returned by getDeviceList(platform, true). E.g. two devices, channel STEREO_LEFT, named
     * "Alpha (B)" and "alpha": isSameProduct is true, giving stereo_left_right; with different
     * base names the result is party_two_diff_speakers. A null mainDevice or an empty list falls
     * back to party_one_speaker, and more than two devices give party_more_speakers regardless of
     * channel.
     */
    public SpeakerPartyBoostStatus getCurrentPartyBoostStatus() {
        SpeakerPartyBoostStatus speakerStatus = SpeakerPartyBoostStatus.party_one_speaker;
        if (mainDevice == null) return speakerStatus;
        AudioChannel channel = mainDevice.getChannel();
        Collection<HmDevice> deviceList = getDeviceList(mainDevice.getPlatform(), true);
        int size = deviceList.size();
        // A single device with a left or right channel reports that side alone; any other channel
        // stays party_one_speaker.
        if (size == 1) {
            if (channel == AudioChannel.STEREO_RIGHT) {
                return SpeakerPartyBoostStatus.stereo_only_right;
            } else if (channel == AudioChannel.STEREO_LEFT) {
                return SpeakerPartyBoostStatus.stereo_only_left;
            }
            return speakerStatus;
        } else if (size == 2) {
            if (channel == AudioChannel.STEREO_RIGHT) {
                if (isSameProduct(deviceList)) {
                    return SpeakerPartyBoostStatus.stereo_right_left;
                } else {
                    return SpeakerPartyBoostStatus.party_two_diff_speakers;
                }
            } else if (channel == AudioChannel.STEREO_LEFT) {
                if (isSameProduct(deviceList)) {
                    return SpeakerPartyBoostStatus.stereo_left_right;
                } else {
                    return SpeakerPartyBoostStatus.party_two_diff_speakers;
                }
            } else if (isSameProduct(deviceList)) {
                return SpeakerPartyBoostStatus.party_two_same_speakers;
            } else {
                return SpeakerPartyBoostStatus.party_two_diff_speakers;
            }
        } else if (size > 2) {
            return SpeakerPartyBoostStatus.party_more_speakers;
        }
        return speakerStatus;
    }

    /**
     * Overlays a debug panel showing the sent analytics text on the activity's window. The text is
     * selectable; a tap within 500 ms of the previous one removes the panel, and a long press
     * copies the full text to the clipboard and shows a short toast.
     */
    public void showUploadAnalyticsInfo(FragmentActivity ctx, String sendInfo) {
        Logger.d(TAG, "showUploadAnalyticsInfo");
        WindowManager windowManager = ctx.getWindowManager();
        TextView messages = new TextView(ctx.getApplicationContext());
        messages.setBackgroundColor(Color.rgb(0, 0, 0));
        messages.getBackground().setAlpha(180);
        messages.setTextColor(Color.rgb(245, 245, 245));
        messages.setPadding(20, 20, 20, 20);
        messages.setTextIsSelectable(true);
        messages.setFocusable(true);
        messages.setFocusableInTouchMode(true);
        messages.setLongClickable(true);
        messages.setEnabled(true);

        messages.setOnClickListener(new View.OnClickListener() {
            final long DOUBLE_TIME = 500;
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long currentTimeMillis = System.currentTimeMillis();
                // lastClickTime starts at 0 and is updated on every tap, so only two taps under
                // 500 ms apart dismiss the panel; e.g. taps at t=1000 and t=1400 remove it, while
                // taps at 1000 and 1600 do not.
                if (currentTimeMillis - lastClickTime < (DOUBLE_TIME)) {
                    windowManager.removeViewImmediate(messages);
                }
                lastClickTime = currentTimeMillis;
            }
        });

        messages.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(messages.getText().toString());
                Toast.makeText(ctx.getApplicationContext(), "已经复制到剪贴板！", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed, so the TextView's own
                // selection handling still runs after the copy.
                return false;
            }
        });
        messages.setText("send analytics data -->" + sendInfo);
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, PixelFormat.TRANSPARENT);

        // FLAG_NOT_TOUCH_MODAL lets touches outside the wrap-content panel reach the windows
        // behind it, so the screen stays usable while the panel is shown.
        layout.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layout.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layout.gravity = Gravity.CENTER;
        // A failure to add the view is logged and the panel is simply not shown.
        try {
            windowManager.addView(messages, layout);
        } catch (Exception ex) {
            Logger.e("BaseViewModel", "", ex);
        }
    }

    /**
     * Devices count as the same product when their configured names match, ignoring case, after
     * processName strips any parenthesised suffix; the first mismatch returns false. Empty and
     * one-element lists return true.
     */
    protected boolean isSameProduct(Collection<HmDevice> deviceList) {
        String firstDeviceName = null;
        for (HmDevice device : deviceList) {
            // processName never returns null, so after the first device firstDeviceName is
            // non-null and every later device takes the comparison branch.
            if (firstDeviceName == null) {
                Logger.d(TAG, String.format("isSameProduct deviceName = %s", DeviceUtils.getDeviceNameConfig(device.getDevicePid())));
                firstDeviceName = processName(DeviceUtils.getDeviceNameConfig(device.getDevicePid()));
                Logger.d(TAG, String.format("isSameProduct after deviceName = %s", firstDeviceName));
            } else {
                String deviceName = DeviceUtils.getDeviceNameConfig(device.getDevicePid());
                Logger.d(TAG, String.format("isSameProduct deviceNameTmp = %s", deviceName));
                String deviceNameTmp = processName(deviceName);
                Logger.d(TAG, String.format("isSameProduct after deviceNameTmp = %s", deviceNameTmp));
                if (!firstDeviceName.equalsIgnoreCase(deviceNameTmp)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Cuts the name at the first "(" when both "(" and ")" occur anywhere in it, then trims;
     * otherwise it only trims. Null or empty input becomes "". E.g. "Alpha 3 (Gen 2)" gives "Alpha
     * 3", while "Alpha (" stays "Alpha (" because no ")" exists.
     */
    private String processName(String firstDeviceName) {
        if (!TextUtils.isEmpty(firstDeviceName)) {
            int indexOfStart = firstDeviceName.indexOf("(");
            int indexOfEnd = firstDeviceName.indexOf(")");
            if (indexOfStart != -1 && indexOfEnd != -1) {
                firstDeviceName = firstDeviceName.substring(0, indexOfStart).trim();
            } else {
                firstDeviceName = firstDeviceName.trim();
            }
        } else {
            return "";
        }
        return firstDeviceName;
    }

    /**
     * For products with the RADIO_SUPPORT feature, resets the radio station details first, then
     * asks the connector chosen for mainDevice to disconnect it; without a main device nothing
     * happens.
     */
    public void disconnect() {
        if (mainDevice != null) {
            Logger.d(TAG, "disconnect called for " + mainDevice.getDeviceMAC());

            if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT")) {
                // Reset the radio station details
                RadioUtils.INSTANCE.resetStationDetails();
            }

            // Disconnect the device
            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).disconnect(mainDevice);
        }
    }

    /**
     * Clears the auto-connect flag before finishing the host activity; it reads
     * activityWeakReference, which only the activity init overload sets.
     */
    public void handleBackButton() {
        ConnectDeviceType.INSTANCE.setShouldAutoConnect(false);
        // Destroy complete activity
        activityWeakReference.get().finish();
    }

    /**
     * Unlike the Bundle-based helpers, this passes an empty string rather than null as the third
     * argument and adds no sequence number.
     */
    public void logEventParams(String eventName, HashMap params) {
        FbAwsAnalyticsManager.logEvent(JBLConnectBaseApplication.getAppContext(), eventName, "", params);
    }

    /**
     * Only the "event_action" key gets the launch sequence number, read from the static field at
     * call time; other keys are sent as given. The caller's bundle is modified in place.
     */
    public void logBundle(String key, Bundle bundle) {
        if (key.equals("event_action")) {
            bundle.putInt("di_app_launch_sequence_num", appLaunchSequenceNumber);
        }
        FbAwsAnalyticsManager.logEvent(JBLConnectBaseApplication.getAppContext(), key, null, bundle);
    }

    /**
     * Splits the bundle with processBundle and logs each chunk as a separate event under the same
     * key; if filtering leaves nothing, no event is sent.
     */
    public void logDeviceAnalytics(String key, Bundle bundle) {
        Logger.d(TAG, "logDeviceAnalytics size = " + bundle.keySet().size() + "             bundle = " + bundle);
        List<Bundle> deviceNotificationsList = processBundle(bundle);
        if (null != deviceNotificationsList && !deviceNotificationsList.isEmpty()) {
            for (Bundle newBundle : deviceNotificationsList) {
                Logger.d(TAG, "logDeviceAnalytics size = " + newBundle.keySet().size() + "              newBundle = " + newBundle);
                FbAwsAnalyticsManager.logEvent(JBLConnectBaseApplication.getAppContext(), key, null, newBundle);
            }
        }
    }

    /**
     * Two passes. The first copies every key except model name and device uid, keeping int values
     * above zero and non-empty strings; values of other types are dropped. The second packs the
     * kept keys into bundles of at most 18, and each bundle then receives the original model name
     * and uid, for at most 20 parameters.
     */
    private List<Bundle> processBundle(Bundle bundle) {

        Bundle bundleNew = new Bundle();
        for (String key : bundle.keySet()) {
            if ("di_model_name".equalsIgnoreCase(key) || "di_device_uid".equalsIgnoreCase(key)) {
                continue;
            }
            // Bundle.getInt returns 0 for a key holding a string, and getString returns null for a
            // key holding an int, so each kept key is put once with its own type.
            int value = bundle.getInt(key);
            if (value > 0) {
                bundleNew.putInt(key, value);
            }
            String value1 = bundle.getString(key);
            if (!TextUtils.isEmpty(value1)) {
                bundleNew.putString(key, value1);
            }
        }
        Logger.d(TAG, "processBundle size = " + bundleNew.keySet().size() + "              after filter bundle = " + bundleNew);

        List<Bundle> notificationsList = new ArrayList<Bundle>();
        Bundle singleNotification = new Bundle();
        int i = 0;
        for (String key : bundleNew.keySet()) {
            // Kept strings are non-empty and kept ints are not strings, so this test restores each
            // value with its original type.
            String stringValue = bundleNew.getString(key);
            if (!TextUtils.isEmpty(stringValue)) {
                singleNotification.putString(key, stringValue);
            } else {
                int intValue = bundleNew.getInt(key);
                singleNotification.putInt(key, intValue);
            }

            i++;
            // Flushes a chunk after every 18th key and after the last key. E.g. 40 kept keys flush
            // at i = 18, 36 and 40, giving three bundles with 18, 18 and 4 data keys, each plus
            // the two identity keys.
            if (i % (FIREBASE_PARAM_THRESHOLD - 2) == 0 || i == bundleNew.keySet().size()) {
                singleNotification.putString("di_model_name", bundle.getString("di_model_name"));
                singleNotification.putString("di_device_uid", bundle.getString("di_device_uid"));
                notificationsList.add(singleNotification);
                singleNotification = new Bundle();
            }
        }
        return notificationsList;
    }

    /**
     * Sends each event name once per device connect address for the life of the process: the
     * static analyticsRecords map remembers which names were sent per address, and later calls for
     * the same pair return without logging. Nothing is sent when mainDevice is null or its connect
     * address is empty. When a device MAC exists, the bundle also gets the lowercased MAC and the
     * value SHA256Util returns for it.
     */
    public void logEventSetting(String eventName, Bundle bundle) {
        if (mainDevice != null) {
            String macString = mainDevice.getConnectAddress();
            if (!TextUtils.isEmpty(macString)) {
                if (!TextUtils.isEmpty(mainDevice.getDeviceMAC())) {
                    bundle.putString("di_device_mac", mainDevice.getDeviceMAC().toLowerCase());
                    String uid = SHA256Util.encryptSHA256ToString(mainDevice.getDeviceMAC().toLowerCase());
                    bundle.putString("di_device_uid_sha256", uid);
                }
                Map<String, Boolean> eventsReportMap = analyticsRecords.get(macString);
                if (null != eventsReportMap) {
                    Boolean eventReported = eventsReportMap.get(eventName);
                    if (null != eventReported && eventReported) {
                        Logger.e(TAG, String.format("logEventSetting  %s repeat report  event %s", macString, eventName));
                        return;
                    }
                    // The event is marked before the send below, so it counts as reported even if
                    // logEvent throws.
                    eventsReportMap.put(eventName, true);
                    Logger.d(TAG, String.format("logEventSetting  %s report different event %s", macString, eventName));
                } else {
                    Map<String, Boolean> eventsMap = new HashMap<>();
                    eventsMap.put(eventName, true);
                    analyticsRecords.put(macString, eventsMap);
                    Logger.d(TAG, String.format("logEventSetting  %s first report %s", macString, eventName));
                }
                FbAwsAnalyticsManager.logEvent(JBLConnectBaseApplication.getAppContext(), eventName, null, bundle);
            }
        }
    }

    /**
     * Static, so deduplication spans every view model instance; entries are only added here, never
     * removed, so a record lasts until the process ends.
     */
    private static Map<String, Map<String, Boolean>> analyticsRecords = new HashMap<>();

    /**
     * Each action helper from here on builds a fresh bundle with a fixed "di_action_type", the
     * model name configured for mainDevice's product id and the action details, then sends it as
     * "event_action" through logBundle, which appends the launch sequence number. Each does
     * nothing without a main device.
     */
    public void logRatingAction(String rating) {
        if (mainDevice != null) {
            Bundle bundle = new Bundle();
            bundle.putString("di_action_type", "app_rating");
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            bundle.putString("di_rating", rating);
            logBundle("event_action", bundle);
        }
    }

    public void logUpdatePartyBoostAction(String actionType) {
        if (mainDevice != null) {
            Bundle bundle = new Bundle();
            bundle.putString("di_action_type", "update_partyboost");
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            bundle.putString("di_action_item", actionType);
            logBundle("event_action", bundle);
        }
    }

    public void logUpdateEqualizeAction(String actionType, String eqType) {
        if (mainDevice != null) {
            Bundle bundle = new Bundle();
            bundle.putString("di_action_type", "update_eq");
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            bundle.putString("di_action_item", actionType);
            bundle.putString("di_action_eq_type", eqType);
            logBundle("event_action", bundle);
        }
    }

    public void logUpdateLightShowAction(String actionType) {
        if (mainDevice != null) {
            Bundle bundle = new Bundle();
            bundle.putString("di_action_type", "update_light_show");
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            bundle.putString("di_action_item", actionType);
            logBundle("event_action", bundle);
        }
    }

    public void logUpdateScreenDisplayAction(String actionType) {
        if (mainDevice != null) {
            Bundle bundle = new Bundle();
            bundle.putString("di_action_type", "update_screen_display_brightness");
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            bundle.putString("di_action_item", actionType);
            logBundle("event_action", bundle);
        }
    }

    /**
     * Ambient-sound play and stop events are also skipped when the audio group is empty; the stop
     * event additionally carries the play duration as an int.
     */
    public void logPlayAmbientSoundAction(String playingAudioGroup) {
        if (mainDevice != null && !TextUtils.isEmpty(playingAudioGroup)) {
            Bundle bundle = new Bundle();
            bundle.putString("di_action_type", "play_ambient_sound");
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            bundle.putString("di_playing_group", playingAudioGroup);
            logBundle("event_action", bundle);
        }
    }

    public void logStopAmbientSoundAction(String playingAudioGroup, final int playDuration) {
        if (mainDevice != null && !TextUtils.isEmpty(playingAudioGroup)) {
            Bundle bundle = new Bundle();
            bundle.putString("di_action_type", "stop_ambient_sound");
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            bundle.putString("di_playing_group", playingAudioGroup);
            bundle.putInt("di_play_duration", playDuration);
            logBundle("event_action", bundle);
        }
    }

    /**
     * Sends a pending OTA-reconnect event saved as JSON under "key_ota_reconnect_analytics_" plus
     * the device's connect address. The stored value is cleared before parsing, so the event is
     * sent at most once even when parsing fails. The parsed bundle gets the model name, the MD5 of
     * the MAC as uid and the current firmware version. It reads activityWeakReference, which only
     * the activity init overload sets.
     */
    public void logEventOtaReconnected() {
        if (mainDevice != null) {
            String json1 = SharePreferenceHelper.INSTANCE.getString(activityWeakReference.get().getApplicationContext(), "key_ota_reconnect_analytics_" + mainDevice.getConnectAddress(), "");
            if (!TextUtils.isEmpty(json1)) {
                SharePreferenceHelper.INSTANCE.setString(activityWeakReference.get().getApplicationContext(), "key_ota_reconnect_analytics_" + mainDevice.getConnectAddress(), "");
                Bundle bundle = null;
                try {
                    bundle = JsonUtil.getJson().fromJson(json1, Bundle.class);
                } catch (Exception e) {
                    Logger.e(TAG, "", e);
                }
                if (null != bundle) {
                    bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
                    bundle.putString("di_device_uid", MD5Util.md5ForString(mainDevice.getDeviceMAC()));
                    bundle.putString("di_firmware_version", mainDevice.getFirmwareVer());
                    logBundle("event_ota_reconnected", bundle);
                }
            }
        }
    }

    /**
     * This function is used to check if the app is launched more than 24 hrs , if yes, then increase
     * the app launch sequence number in order to send it via analytics
     */
    private void checkAndUpdateSequenceNumber() {
        // The stored value has the form "<sequence>:<millis>". lastTimeStamp defaults to now, so
        // with no stored value the 24-hour test below fails and the in-memory number keeps its
        // current value.
        Long currentTimeStamp = System.currentTimeMillis();
        Long lastTimeStamp = currentTimeStamp;

        // Get the App launch seq number and latest timestamp from the preference manager.
        String seqNumberWithTimeStamp = SPHelper.getString(JBLConnectBaseApplication.getAppContext(), "KEY_APP_LAUNCH_SEQ_NUM_TIMESTAMP", "");
        Logger.d(TAG, "checkAndUpdateSequenceNumber Sequence number from Preference is  " + seqNumberWithTimeStamp);
        // Check and Update the seq number if the last timestamp stored in the preference is more than 24 hour older.
        if (!seqNumberWithTimeStamp.isEmpty()) {
            String[] seqNumberWithTimeStampArray = seqNumberWithTimeStamp.split(":");
            // A value that does not split into exactly two parts is treated like an empty one;
            // non-numeric parts make parseInt or parseLong throw here.
            if (seqNumberWithTimeStampArray.length == 2) {
                appLaunchSequenceNumber = Integer.parseInt(seqNumberWithTimeStampArray[0]);
                lastTimeStamp = Long.parseLong(seqNumberWithTimeStampArray[1]);
            }
        }

        // 86400000 ms is 24 hours. E.g. stored "3:1000" and now 86401000 makes the number 4 and
        // saves "4:86401000"; one millisecond earlier, nothing changes and the number stays 3.
        if (currentTimeStamp >= lastTimeStamp + 86400000L) {
            // To avoid the case where appLaunchSeqNumber timestamp doesn't get reset and increasing always
            if (appLaunchSequenceNumber == Integer.MAX_VALUE) {
                appLaunchSequenceNumber = 0;
            }
            seqNumberWithTimeStamp = (++appLaunchSequenceNumber) + ":" + currentTimeStamp;
            Logger.d(TAG, "checkAndUpdateSequenceNumber : Its been more than 24 hrs, so increment the app launch sequence number to " + seqNumberWithTimeStamp);
            SPHelper.putString(JBLConnectBaseApplication.getAppContext(), "KEY_APP_LAUNCH_SEQ_NUM_TIMESTAMP", seqNumberWithTimeStamp);
        }
    }

    /**
     * Empty action types are ignored. AURACAST and PARTY_BOOST map to distinct action types, and
     * any other supported type sends the event without one. Device fields are added only for a
     * non-null device, and the sequence number put here is the same value logBundle puts again for
     * "event_action".
     */
    public void logPartyBoostEventAction(String actionType, HmDevice device, PartyModeSupportedType supportedType) {
        if (TextUtils.isEmpty(actionType)) {
            return;
        }

        Bundle bundle = new Bundle();
        if (supportedType == PartyModeSupportedType.AURACAST) {
            bundle.putString("di_action_type", "auracast_party");
        } else if (supportedType == PartyModeSupportedType.PARTY_BOOST) {
            bundle.putString("di_action_type", "partyboost_party");
        }
        bundle.putString("di_action_item", actionType);
        if (device != null) {
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(device.getDevicePid()));
            bundle.putString("di_device_uid", MD5Util.md5ForString(device.getDeviceMAC()));
        }
        bundle.putInt("di_app_launch_sequence_num", BaseViewModel.appLaunchSequenceNumber);
        logBundle("event_action", bundle);
        Logger.d(TAG, "di_action_item=" + actionType + " bundle= " + bundle + " HmDevice= " + device);
    }

    /**
     * The action type follows the product's feature list: "auracast_stereo" when AURACAST_SUPPORT
     * is set, otherwise "partyboost_stereo".
     */
    public void logStereoEvents(String actionType) {
        if (mainDevice != null) {
            Bundle bundle = new Bundle();
            if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "AURACAST_SUPPORT")) {
                bundle.putString("di_action_type", "auracast_stereo");
            } else {
                bundle.putString("di_action_type", "partyboost_stereo");
            }
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            bundle.putString("di_action_item", actionType);
            logBundle("event_action", bundle);
        }
    }
}
