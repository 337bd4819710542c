/*
 * Keeps the home screen's speaker lists and page navigation in step with Bluetooth scanning and
 * connection events. Connected-device snapshots and single scan hits both go through
 * deviceReceived. It sorts each device into deviceModels, bleDeviceModels or wifiDeviceModels by
 * its A2DP link, auth state and stereo-group state, then posts the lists through LiveData.
 * Lifecycle and Bluetooth or location callbacks choose which page key goes to pageStatus. A
 * separate BLE path connects one radio device, arms a 30-second timeout, waits for
 * connectionListener, then sends an authentication command; success is kept in ConnectDeviceType's
 * auth map and in preferences.
 */
package com.quavorio.jbl.portable.ui.activities.maintab;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.storage.SPHelper;
import com.quavorio.jbl.portable.utils.AppUpgradeUtil;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.command.ReqAuthenticationCommand;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.setting.ProductConfig;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.AudioSource;
import com.quavorio.sdk.utils.AuthenticationResult;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.JsonUtil;
import com.quavorio.sdk.utils.LLSSupportType;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.StatusCode;
import com.quavorio.sdk.utils.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HomeViewModel extends BaseViewModel {

    private static final String TAG = "HomeViewModel";

    private boolean isAllowSpotifyPlay = true;
    /**
     * Built with the no-argument Handler constructor, so the location-request and timeout
     * runnables run on the Looper of the thread that creates this view model; they must be removed
     * through this same handler.
     */
    private Handler mHandler = new Handler();
    /**
     * Stamped when connectBleDevice starts a BLE connection; connectEndTime is stamped when that
     * connection reports STATE_CONNECTED.
     */
    private long connectStartTime = 0L;
    private long connectEndTime = 0L;
    private int retryCount = 0;
    /**
     * The one BLE radio device being connected and authenticated; set by connectBleDevice and read
     * by the auth commands, disconnectBleDevice and the identity check in connectionListener.
     */
    private HmDevice bleDevice = null;


    /**
     * Deferred check that shows the location/permission page only while no device is listed and a
     * context exists; it returns quietly once location and Bluetooth permission are both in place,
     * so a late run after the user granted them posts nothing.
     */
    private Runnable runnableShowLocationRequest = new Runnable() {
        @Override
        public void run() {

            if(deviceModels.size() == 0 && getContext() != null) {
                if (isBluetoothLocationEnabled(getContext()) && isBluetoothPermissionGranted(getContext())) {
                    return;
                }

                Logger.d(TAG, "Inside Run , Post PAGE_GRANT_LOCATION_SERVICE_FRAGMENT");
                smartPostValue(pageStatus, PAGE_GRANT_LOCATION_SERVICE_FRAGMENT);
            }
        }
    };

    /**
     * Fires 30 seconds after connectBleDevice unless a connection status for bleDevice cancels it
     * first; it drops the pending link and posts the key for the cannot-connect screen.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "timeoutRunnable called");
            disconnectBleDevice();
            smartPostValue(pageStatus, "PAGE_CANT_CONNECT_DEVICE");
        }
    };



    /**
     * Entries of the main product list. The list object is also the monitor that deviceReceived,
     * deviceInfoExpired and onA2DPConnected synchronize on, and it is this same instance that gets
     * posted to devicesLiveData.
     */
    private final LinkedList<HmDevice> deviceModels = new LinkedList<>();
    private MutableLiveData<List<HmDevice>> devicesLiveData = new MutableLiveData<>();

    /**
     * Receives a radio-capable device whose link dropped while it was not the device held in
     * bleDevice.
     */
    private final MutableLiveData<HmDevice> radioDeviceLiveData = new MutableLiveData<>();

    /**
     * Devices passing isAdvFormat5Device that have neither an A2DP link nor verified auth, kept in
     * first-touch order.
     */
    private final LinkedList<HmDevice>  wifiDeviceModels = new LinkedList<>();
    private MutableLiveData<List<HmDevice>> wifiDevicesLiveData = new MutableLiveData<>();

    /**
     * Radio-capable devices with neither an A2DP link nor verified auth, kept in first-touch
     * order; its size also counts when deciding whether to post devicesLiveData.
     */
    private final LinkedList<HmDevice>  bleDeviceModels = new LinkedList<>();
    private MutableLiveData<List<HmDevice>> bleDevicesLiveData = new MutableLiveData<>();


    private MutableLiveData<Boolean> shouldAutoConnect = new MutableLiveData<>();

    /**
     * CRC keys of radio devices to keep out of getBleRadioDeviceList; only the keys are consulted,
     * and the stored value is always "true".
     */
    private Map<String, String> bleAuthExitDeviceList = new HashMap<>();

    public MutableLiveData<List<HmDevice>> deviceList() {
        return devicesLiveData;
    }

    public MutableLiveData<HmDevice> radioDevice() {
        return radioDeviceLiveData;
    }

    public MutableLiveData<List<HmDevice>> wifiDeviceList() {
        return wifiDevicesLiveData;
    }

    public MutableLiveData<Boolean> getAutoConnectStatus() { return shouldAutoConnect; }

    /**
     * After the base setup, posts the upgrade-dialog page when AppUpgradeUtil reports an upgrade
     * is due; the activity overload below does the same.
     */
    @Override
    public void init(Fragment fragment, HmDevice device){ // HomeFragment (a BaseFragment) sets it up with itself
        super.init(fragment, device);
        if(AppUpgradeUtil.shouldAppUpgrade()){
            smartPostValue(pageStatus, PAGE_UPGRADE_DIALOG);
        }
    }

    @Override
    public void init(FragmentActivity activity, HmDevice device){
        super.init(activity, device);

        if(AppUpgradeUtil.shouldAppUpgrade()){
            smartPostValue(pageStatus, PAGE_UPGRADE_DIALOG);
        }

    }

    /**
     * Merges the base class's connected-device snapshot into the lists without clearing
     * deviceModels first, unlike onResume.
     */
    public void refreshDeviceList(){
        List<HmDevice> deviceList = getBtConnectedDeviceList();


        deviceReceived(deviceList);

    }

    private void doValidateDevice(Collection<HmDevice> deviceList) {
        Logger.d(TAG, "onResume doValidateDevice called");
        long nowTime = System.currentTimeMillis();
        Iterator<HmDevice> iterator = deviceList.iterator();
        while (iterator.hasNext()) {
            HmDevice device = iterator.next();
            Logger.d(TAG, "onResume doValidateDevice called" + (nowTime - device.getLastTouchTime()) + " and getDeviceDuration : " + DeviceUtils.getAppConfig().getDeviceDuration());
            if (nowTime - device.getLastTouchTime() > DeviceUtils.getAppConfig().getDeviceDuration()) {
                Logger.d(TAG, "doValidateDevice onDeviceOffline device = $device");
                device.setA2dpConnected(false);
                device.setConnected(false);
                iterator.remove();
            }
        }
    }

    @Override
    public void onResume(){

        super.onResume();

        // Returns before the scan listener is added when location or Bluetooth permission is
        // missing, so scanning only starts once onLocationEnabled or a later resume finds both in
        // place.
        if(getContext() != null){
            if(!isBluetoothLocationEnabled(getContext()) || !isBluetoothPermissionGranted(getContext())) {
                Logger.d(TAG, "onResume Post PAGE_GRANT_LOCATION_SERVICE_FRAGMENT");
                smartPostValue(pageStatus, PAGE_GRANT_LOCATION_SERVICE_FRAGMENT);
                return;
            }
        }


        // When ConnectDeviceType reports a device disconnect, the snapshot comes from
        // getBtConnectedDeviceListForOldModels instead. Either way deviceModels is cleared first,
        // so devices gone since the last resume are not kept.
        if(!ConnectDeviceType.INSTANCE.isDeviceDisconnect()) {
            Logger.d(TAG, "onResume isDeviceDisconnect is false, so list all devices");

            List<HmDevice> deviceList = getBtConnectedDeviceList();
            deviceModels.clear();
            deviceReceived(deviceList);
        } else {
            Logger.d(TAG, "onResume isDeviceDisconnect is true, so do not list all devices");
            List<HmDevice> deviceList = getBtConnectedDeviceListForOldModels();
            deviceModels.clear();
            deviceReceived(deviceList);
        }



        // Added on every resume; scan hits then feed deviceReceived and offline reports feed
        // deviceInfoExpired.
        addScanListener(scanListener);

        // Pages are chosen in priority order: Bluetooth off, then an empty list with location or
        // permission missing, then an empty list alone; with Bluetooth on and a non-empty list no
        // page is posted here.
        if(!isBtEnabled()){
            smartPostValue(pageStatus, PAGE_TURN_ON_BT_FRAGMENT);
        } else if(deviceModels.size() == 0 && getContext() != null
                && (!isBluetoothLocationEnabled(getContext()) || !isBluetoothPermissionGranted(getContext()))) {

            Logger.d(TAG, "onResume Post PAGE_GRANT_LOCATION_SERVICE_FRAGMENT");
            smartPostValue(pageStatus, PAGE_GRANT_LOCATION_SERVICE_FRAGMENT);
        } else if(deviceModels.size() == 0){
            Logger.d(TAG, "onResume Post PAGE_DISCOVERY_FRAGMENT");
            smartPostValue(pageStatus, PAGE_DISCOVERY_FRAGMENT);
        }


        // Removing the callback first leaves one pending copy. On Android 12 (S) and later the
        // check runs on the next loop pass; below that it waits 5000 ms, so devices found within
        // those 5 seconds keep the page from showing.
        if(isBtEnabled()) {
            mHandler.removeCallbacks(runnableShowLocationRequest);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mHandler.post(runnableShowLocationRequest);
            } else {
                mHandler.postDelayed(runnableShowLocationRequest, 5000);
            }
        }

    }

    @Override
    public void onPause(){
        // Cancels the pending location check so it cannot post a page after the screen has paused.
        mHandler.removeCallbacks(runnableShowLocationRequest);
        super.onPause();
    }



    public void disconnect(HmDevice device){
        DeviceMgr.INSTANCE.getDeviceConnector(device).disconnect(device);
    }

    public String getUpgradeUrl(){
        return AppUpgradeUtil.getUpgradeUrl();
    }



    /**
     * Merges a batch under the deviceModels lock. Each device first has any equal entry removed so
     * a repeat sighting is placed afresh; then the lists that qualify are posted.
     */
    private void deviceReceived(Collection<HmDevice> deviceList) {

        synchronized (deviceModels) {
            for (HmDevice device : deviceList) {
                deviceModels.remove(device);

                //BLE auth Devices
                if (DeviceUtils.isSupportedFeature(device.getDevicePid(), "RADIO_SUPPORT") && device.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS") != null) {

                    // For radio devices carrying a CRC of the classic address, auth counts as
                    // verified when the auth map holds "true" for that CRC (case-insensitive).
                    // Otherwise the flag is cleared only when the device has neither an A2DP link
                    // nor another connection, so a connected device keeps its current flag.
                    String keyCRC = device.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS").toString();
                    if (ConnectDeviceType.INSTANCE.getBleAuthDeviceList().containsKey(keyCRC) && ConnectDeviceType.INSTANCE.getBleAuthDeviceList().get(keyCRC).equalsIgnoreCase("true")) {
                        device.setAuthVerified(true);
                    } else if (!device.isA2dpConnected() && !device.isConnected()) {
                        device.setAuthVerified(false);
                    }
                }



                // A device with no A2DP link and unverified auth never reaches deviceModels.
                // Radio-capable ones go to bleDeviceModels, isAdvFormat5Device ones to
                // wifiDeviceModels, and others are dropped. Because the remove above already ran,
                // a device that loses its A2DP link leaves the main list here.
                if (!device.isA2dpConnected() && !device.isAuthVerified()) {
                    if(DeviceUtils.isSupportedFeature(device.getDevicePid(), "RADIO_SUPPORT")){
                        bleDeviceModels.remove(device);
                        Logger.d(TAG, "Radio support device found");
                        // Ordered insert by first-touch time. With existing times 100 and 300, a
                        // device at 200 goes in at index 1 and the size grows to 3, so addLast is
                        // skipped. A device at 400 matches no slot, the size stays 2, and addLast
                        // appends it. On equal times the new device goes after the existing one.
                        int position = bleDeviceModels.size();

                        for (int i = 0; i < bleDeviceModels.size(); i++) {
                            if (bleDeviceModels.get(i).getFirstTouchTime() > device.getFirstTouchTime()) {
                                bleDeviceModels.add(i, device);
                                break;
                            }
                        }

                        if (position == bleDeviceModels.size()) {
                            bleDeviceModels.addLast(device);
                        }
                    } else if(DeviceUtils.isAdvFormat5Device(device.getDevicePid())){ // MTK devices
                        wifiDeviceModels.remove(device);
                        Logger.d(TAG, "MTK device found");
                        // Same ordered insert as for bleDeviceModels.
                        int position = wifiDeviceModels.size();

                        for (int i = 0; i < wifiDeviceModels.size(); i++) {
                            if (wifiDeviceModels.get(i).getFirstTouchTime() > device.getFirstTouchTime()) {
                                wifiDeviceModels.add(i, device);
                                break;
                            }
                        }

                        if (position == wifiDeviceModels.size()) {
                            wifiDeviceModels.addLast(device);
                        }
                    }
                    continue;
                }

                Logger.d(TAG, "device.getStereoGroupId() : " + device.getStereoGroupId() + " Channel : " + device.getChannel());

                // Stereo-group state is recomputed only for LLS devices with an A2DP link.
                // AIR_TOUCH_STEREO models count as grouped when their group id is neither null nor
                // "00"; other models count as grouped when on the left or right channel. Any other
                // device keeps the flag it already carries.
                if (device.getSupportLLS() == LLSSupportType.LLS && device.isA2dpConnected()) {
                    if (DeviceUtils.isSupportedFeature(device.getDevicePid(), "AIR_TOUCH_STEREO")) {
                        device.setStereoGroup(device.getStereoGroupId() != null && !device.getStereoGroupId().equals("00"));
                    } else {
                        device.setStereoGroup((device.getChannel() == AudioChannel.STEREO_LEFT || device.getChannel() == AudioChannel.STEREO_RIGHT));
                    }
                    Logger.d(TAG, "Device.isStereoGroup : " + device.isStereoGroup() + " name : " + device.getDeviceName());
                }
                // A grouped device takes its partner's MAC and mid from checkAndUpdate; if no
                // partner is found, it is demoted to a standalone entry.
                if (device.isStereoGroup()) {
                    checkAndUpdate(device);
                }
                if (device.isStereoGroup() && device.getSecMacAddress() == null) {
                    Logger.d(TAG, "Found StereoGroup but could not find the secondary device");
                    device.setStereoGroup(false);
                    device.setGroupIdExists(false);
                }
                // A radio-capable device on a left or right channel with a real group id, without
                // A2DP and playing DAB or FM, is left out of the main list entirely.
                if (DeviceUtils.isSupportedFeature(device.getDevicePid(), "RADIO_SUPPORT")) {
                    Logger.d(TAG, "Device.getAudioSource : " + device.getAudioSource() + " isStereoGroup : " + device.isStereoGroup());
                    if (((device.getChannel() == AudioChannel.STEREO_LEFT || device.getChannel() == AudioChannel.STEREO_RIGHT) &&
                            (device.getStereoGroupId() != null && !device.getStereoGroupId().equals("00")) && !device.isA2dpConnected()) &&
                            ((device.getAudioSource() == AudioSource.DAB_AUDIO) ||
                                    (device.getAudioSource() == AudioSource.FM_AUDIO))) {
                        Logger.d(TAG, "Radio support device found which is in LLS and FM/DAB mode, so do not show in the product list");
                        continue;
                    }
                }

                // Same ordered insert, but compared only against A2DP-connected entries, so
                // unconnected entries never set the insertion point. With entries [100 connected,
                // 300 connected, 50 unconnected], a device at 200 lands at index 1, before the 300
                // entry.
                int position = deviceModels.size();
                for (int i = 0; i < deviceModels.size(); i++) {


                    if (deviceModels.get(i).isA2dpConnected()) {

                        if (deviceModels.get(i).getFirstTouchTime() > device.getFirstTouchTime()) {
                            // A stereo group is inserted as such when a secondary MAC is present;
                            // otherwise it is cleared to standalone before insertion.
                            if (device.isStereoGroup()) {
                                if(device.getSecMacAddress() != null && !device.getSecMacAddress().isEmpty()) {

                                    Logger.d(TAG, "1. Add Stereo Group to the list, Primary device name : " + device.getDeviceName() + " PrimaryMacAddress : " + device.getDeviceMAC() + " and Secondary Mac Address : " + device.getSecMacAddress() + " Secondary Mid : " + device.getSecDevMid());
                                    deviceModels.add(i, device);
                                } else {
                                    Logger.d(TAG, "1. Add Stereo Group to the list as stand alone as secondary not found, Primary device name : " + device.getDeviceName() + " PrimaryMacAddress : " + device.getDeviceMAC() + " and Secondary Mac Address : " + device.getSecMacAddress() + " Secondary Mid : " + device.getSecDevMid());
                                    device.setStereoGroup(false);
                                    device.setGroupIdExists(false);

                                    deviceModels.add(i, device);
                                }
                            } else if (DeviceUtils.isSupportedFeature(device.getDevicePid(), "RADIO_SUPPORT")) { // for radio support
                                Logger.d(TAG, "2. Device.getAudioSource : " + device.getAudioSource() + " isStereoGroup : " + device.isStereoGroup());
                                // A radio-capable LLS secondary is not inserted here, but the loop
                                // still breaks; the size check below then sees it as unplaced, and
                                // the append rules decide it.
                                if((device.getChannel() == AudioChannel.STEREO_LEFT || device.getChannel() == AudioChannel.STEREO_RIGHT) &&
                                        (device.getStereoGroupId() != null && !device.getStereoGroupId().equals("00"))) {
                                    Logger.d(TAG, "1. Radio support device found which is in LLS and secondary device, so do not show in the product list");
                                } else {
                                    Logger.d(TAG, "1. Add Radio device which is not in LLS");
                                    deviceModels.add(i, device);
                                }
                            } else {
                                Logger.d(TAG, "1. Add non Radio device which is not in LLS");
                                deviceModels.add(i, device);
                            }
                            break;
                        }
                    }
                }

                // Reached when nothing was inserted. Appended are: an A2DP-connected stereo group
                // (demoted if its secondary MAC is missing); a radio-capable device without A2DP
                // that is not an LLS secondary; and any other non-group device. A stereo group
                // without A2DP is not added.
                if (position == deviceModels.size()) {
                    if (device.isStereoGroup()) {


                        if (device.isA2dpConnected()) {

                            if(device.getSecMacAddress() != null && !device.getSecMacAddress().isEmpty()) {

                                Logger.d(TAG, "2. Add Stereo Group to the list, Primary device name : " + device.getDeviceName() + " PrimaryMacAddress : " + device.getDeviceMAC() + " and Secondary Mac Address : " + device.getSecMacAddress() + " Secondary Mid : " + device.getSecDevMid());
                                deviceModels.addLast(device);
                            } else {
                                Logger.d(TAG, "2. Add Stereo Group to the list as stand alone as secondary not found, Primary device name : " + device.getDeviceName() + " PrimaryMacAddress : " + device.getDeviceMAC() + " and Secondary Mac Address : " + device.getSecMacAddress() + " Secondary Mid : " + device.getSecDevMid());
                                device.setStereoGroup(false);
                                device.setGroupIdExists(false);

                                deviceModels.addLast(device);
                            }
                        }
                    } else if (DeviceUtils.isSupportedFeature(device.getDevicePid(), "RADIO_SUPPORT") && !device.isA2dpConnected()) { // for radio support
                            Logger.d(TAG, "2. Device.getAudioSource : " + device.getAudioSource() + " isStereoGroup : " + device.isStereoGroup());
                            if((device.getChannel() == AudioChannel.STEREO_LEFT || device.getChannel() == AudioChannel.STEREO_RIGHT) &&
                                    (device.getStereoGroupId() != null && !device.getStereoGroupId().equals("00"))) {
                                Logger.d(TAG, "Radio support device found which is in LLS and secondary device, so do not show in the product list");
                            } else {
                                Logger.d(TAG, "Add Radio device which is not in LLS");
                                deviceModels.addLast(device);
                            }
                    } else {
                        Logger.d(TAG, "Add non Radio device which is not in LLS");
                        deviceModels.addLast(device);
                    }
                }
            }
        }

        // The main list is posted only with Bluetooth on and at least one entry in deviceModels or
        // bleDeviceModels; the wifi list only when non-empty. An empty result posts nothing, so
        // observers keep their last value. These posts run outside the lock and hand over the live
        // list objects.
        if(isBtEnabled() && (deviceModels.size() > 0 || bleDeviceModels.size() > 0) ) {
            Logger.d(TAG, "devicesLiveData triggered");
            Logger.d(TAG, "deviceModels.size() : " + deviceModels.size() + " and bleDeviceModels.size() : " + bleDeviceModels.size());

            devicesLiveData.postValue(deviceModels);
        }

        if(wifiDeviceModels.size() > 0) {
            wifiDevicesLiveData.postValue(wifiDeviceModels);
        }


    }

    /**
     * Searches the scan manager's current devices for the given device's stereo partner and
     * records the first match's MAC and mid, with groupIdExists set. Does nothing when there is no
     * scan manager. Candidates without a group id, with "00", or with the device's own MAC are
     * skipped.
     */
    public void checkAndUpdate(HmDevice device) {
        ScanManager scanManager = DeviceMgr.INSTANCE.getScanManager();

        if(scanManager == null) return;

        for (HmDevice iterator : scanManager.getDeviceList()) {
            if(iterator.getStereoGroupId() == null || iterator.getStereoGroupId().equalsIgnoreCase("00") || iterator.getDeviceMAC().equalsIgnoreCase(device.getDeviceMAC())){
                continue;
            }

            // AIR_TOUCH_STEREO devices pair only when one PID passes isGo4DuoLeftPid, the other
            // passes isGo4DuoRightPid, and the group ids match case-insensitively. Such a device
            // that fails this test is not tried against the same-PID rule that other models use.
            if(DeviceUtils.isSupportedFeature(device.getDevicePid(), "AIR_TOUCH_STEREO")) {
                if (((DeviceUtils.isGo4DuoLeftPid(device.getDevicePid()) && DeviceUtils.isGo4DuoRightPid(iterator.getDevicePid())) ||
                        (DeviceUtils.isGo4DuoRightPid(device.getDevicePid()) && DeviceUtils.isGo4DuoLeftPid(iterator.getDevicePid())))
                        && device.getStereoGroupId() != null
                        && device.getStereoGroupId().equalsIgnoreCase(iterator.getStereoGroupId())) {

                    device.setSecMacAddress(iterator.getDeviceMAC());
                    device.setSecDevMid(iterator.getDeviceMid());
                    device.setGroupIdExists(true);
                    Logger.d(TAG, "Found Primary device name : " + device.getDeviceName() + "secondaryMacAddress : " + device.getSecMacAddress() + " secMid : " + device.getSecDevMid() + " secondary channel : " + iterator.getChannel() + " and Secondary Device name : " + iterator.getDeviceName() + " primaryMacAddress : " + device.getDeviceMAC() + " primary channel : " + device.getChannel());
                    break;
                }
            }

            else if (device.getStereoGroupId() != null
                    && device.getStereoGroupId().equalsIgnoreCase(iterator.getStereoGroupId())
                    && iterator.getDevicePid().equalsIgnoreCase(device.getDevicePid())) {

                device.setSecMacAddress(iterator.getDeviceMAC());
                device.setSecDevMid(iterator.getDeviceMid());
                device.setGroupIdExists(true);
                Logger.d(TAG, "Found Primary device name : " + device.getDeviceName() + "secondaryMacAddress : " + device.getSecMacAddress() + " secMid : " + device.getSecDevMid() + " secondary channel : " + iterator.getChannel() + " and Secondary Device name : " + iterator.getDeviceName() + " primaryMacAddress : " + device.getDeviceMAC() + " primary channel : " + device.getChannel());
                break;
            }
        }
    }

    /**
     * Handles a device reported offline. It is removed under the lock, then auto-connect is
     * re-armed and the jumped-to-dashboard flag cleared. Finally the grant page (empty list,
     * location or permission missing), the discovery page (empty list) or the remaining list is
     * posted.
     */
    private void deviceInfoExpired(HmDevice device) {
        Logger.d(TAG,"deviceInfoExpired called");
        synchronized (deviceModels) {
            deviceModels.remove(device);
        }
        ConnectDeviceType.INSTANCE.setShouldAutoConnect(true);
        ConnectDeviceType.INSTANCE.getJumpedToDashboard().set(false);
        if(deviceModels.size() == 0 && getContext() != null
                && (!isBluetoothLocationEnabled(getContext()) || !isBluetoothPermissionGranted(getContext()))) {

            smartPostValue(pageStatus, PAGE_GRANT_LOCATION_SERVICE_FRAGMENT);
        } else if(deviceModels.size() == 0){
            smartPostValue(pageStatus, PAGE_DISCOVERY_FRAGMENT);
        } else {
            smartPostValue(devicesLiveData,deviceModels);
        }
    }


    /**
     * Returns the application context of the weakly held fragment, or null when no fragment was
     * set, it was collected or it is detached; callers skip their location and permission checks
     * on null.
     */
    private Context getContext(){

        if(fragmentWeakReference == null) return null;

        Fragment fragment = fragmentWeakReference.get();

        if(fragment == null || fragment.getContext() == null) return null;

        return fragment.getContext().getApplicationContext();
    }

    /**
     * Bluetooth on restarts scanning only when a context exists and location and permission are
     * also in place; Bluetooth off stops scanning and shows the turn-on page.
     */
    @Override
    public void onBtEnabled(boolean enabled) {

        Logger.d(TAG,"onBtEnabled called "+enabled);

        super.onBtEnabled(enabled);

        if(enabled) {
            Context context = getContext();

            if (context == null ) return;

            if (isBluetoothLocationEnabled(context) && isBluetoothPermissionGranted(context)) {
                addScanListener(scanListener);
            }
        } else {
            removeScanListener(scanListener);
            smartPostValue(pageStatus, PAGE_TURN_ON_BT_FRAGMENT);
        }
    }
    /**
     * Location on adds the scan listener when Bluetooth is on and permission is granted; location
     * off shows the grant page only while no device is listed.
     */
    @Override
    public void onLocationEnabled(boolean enabled) {

        Logger.d(TAG,"onLocationEnabled called "+enabled);
        super.onLocationEnabled(enabled);


        Context context = getContext();

        if(enabled){
            if(context == null ) return;

            if(isBtEnabled() && isBluetoothPermissionGranted(context)) {
                Logger.d(TAG,"onLocationEnabled addScanListener called ");

                addScanListener(scanListener);
            }
        } else if(deviceModels.size() == 0 && context != null) {
            if (!isBluetoothLocationEnabled(context) || !isBluetoothPermissionGranted(context)) {

                smartPostValue(pageStatus, PAGE_GRANT_LOCATION_SERVICE_FRAGMENT);
            }
        }
    }

    /**
     * On an A2DP disconnect, removes the first listed device whose classic MAC or BLE address
     * matches case-insensitively; connect events change nothing here. The break right after remove
     * ends the for-each before its iterator is used again, which would otherwise throw
     * ConcurrentModificationException.
     */
    @Override
    public void onA2DPConnected(String address, boolean connected) {
        super.onA2DPConnected(address,connected);

        boolean needToUpdate = false;

        if(!connected){

            synchronized (deviceModels) {
                for(HmDevice device : deviceModels){
                    if(address.equalsIgnoreCase(device.getDeviceMAC()) || address.equalsIgnoreCase(device.getBleAddress())){
                        deviceModels.remove(device);
                        needToUpdate = true;
                        break;
                    }
                }
            }
        }

        // After a removal, auto-connect is re-armed and either the discovery page or the shortened
        // list is posted.
        if(needToUpdate){
            Logger.d(TAG,"shouldAutoLaunch set to true as device is disconnected");

            ConnectDeviceType.INSTANCE.setShouldAutoConnect(true);



            if(deviceModels.size() == 0){
                smartPostValue(pageStatus, PAGE_DISCOVERY_FRAGMENT);
            } else {
                smartPostValue(devicesLiveData, deviceModels);
            }

        }
    }

    /**
     * Reads product_list_config.json from assets, stores the raw JSON under
     * KEY_DEVICE_FEATURES_CONFIG, and parses it into the ProductConfig that initialises DeviceMgr.
     * It then loads the saved BLE auth map.
     */
    public void enSureHmSdkInit(Context context) {
        String configJson = null;
        try {
            if (TextUtils.isEmpty(configJson)) {
                configJson = StringUtility.readAssetsFile(context, "product_list_config.json");
            }


            SPHelper.putString(context.getApplicationContext(), "KEY_DEVICE_FEATURES_CONFIG", configJson);

            ProductConfig productConfig = JsonUtil.getJson().fromJson(configJson, ProductConfig.class);
            DeviceMgr.INSTANCE.init(context, productConfig);

            updateBleAuthDeviceList();

            Logger.d(TAG, "init bleAuthDeviceList size : " + ConnectDeviceType.INSTANCE.getBleAuthDeviceList().size());
        } catch (Exception e) {

        }
    }

    /**
     * Hands ConnectDeviceType the auth map persisted under key_tuner_ble_authenticated, the same
     * key that saveAuthDevice and handleAuthSuccess write "true" entries to.
     */
    public void updateBleAuthDeviceList(){
        Map<String,String> bleAuthDeviceList = JBLConnectPreferences.getMapFromSP("key_tuner_ble_authenticated", JBLConnectBaseApplication.getAppContext());
        ConnectDeviceType.INSTANCE.setBleAuthDeviceList(bleAuthDeviceList);
    }

    /**
     * Opens the system Bluetooth settings screen. FLAG_ACTIVITY_NEW_TASK is needed because the
     * start comes from the application context returned by getContext. Failures are only logged.
     */
    public void turnOnBluetooth() {
        try {
            if(getContext() != null) {
                Intent enableBTIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                enableBTIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(enableBTIntent);
            }
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), e.toString());
        }
    }

    /**
     * Logs a switch_speaker action tagged with the base class's app launch sequence number.
     */
    public void logSwitchSpeakerEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("di_action_type", "switch_speaker");
        bundle.putInt("di_app_launch_sequence_num", appLaunchSequenceNumber);
        logBundle("event_action", bundle);
    }

    /**
     * Subscribes this view model's message listener and connection listener to the SDK controller
     * and connector for the device; a null device is ignored.
     */
    public void initRegisterGlobalListener(HmDevice hmDevice) {
        if (hmDevice != null) {
            Logger.d(TAG, "initRegisterGlobalListener " + hmDevice.getDeviceName());
            DeviceMgr.INSTANCE.getDeviceController(hmDevice).registerGlobalListener(deviceListener);
            DeviceMgr.INSTANCE.getDeviceConnector(hmDevice).registerConnectionListener(connectionListener);
        }
    }

    /**
     * Removes the message listener added by initRegisterGlobalListener; the connection listener is
     * not touched here.
     */
    public void initUnRegisterGlobalListener(HmDevice hmDevice) {
        if (hmDevice != null) {
            Logger.d(TAG, "initUnRegisterGlobalListener " + hmDevice.getDeviceName());
            DeviceMgr.INSTANCE.getDeviceController(hmDevice).unregisterGlobalListener(deviceListener);
        }
    }

    /**
     * Stores "false" for the CRC in the in-memory auth map only. deviceReceived then will not mark
     * that device verified, and getBleRadioDeviceList hides it because its CRC is now a key.
     */
    public void addBLEDeviceToNotAuthList(String keyCRC) {

        Logger.d(TAG, "addBLEDeviceToNotAuthList called");
        if(keyCRC != null) {
            Logger.d(TAG, "addBLEDeviceToNotAuthList crcOfBTAddress : "+keyCRC);
            ConnectDeviceType.INSTANCE.getBleAuthDeviceList().put(keyCRC, "false");
        }
    }

    /**
     * Adds the CRC to the exit list, so getBleRadioDeviceList stops offering that device; nothing
     * here ever removes an entry.
     */
    public void addBLEDeviceToExitList(String keyCRC) {

        Logger.d(TAG, "addBLEDeviceToExitList called");
        if(keyCRC != null) {
            Logger.d(TAG, "addBLEDeviceToExitList crcOfBTAddress : "+keyCRC);
            bleAuthExitDeviceList.put(keyCRC, "true");
        }
    }

    /**
     * Only an AUTHENTICATION message whose device reports Succeed marks the device verified and
     * asks the home page to refresh; the status code and other message IDs are ignored.
     */
    private void processMsg(HmDevice device, StatusCode status, BaseMessage msg) {
        Logger.d(TAG, "msg = " + msg + " device.equals(bleDevice) = " + device.equals(bleDevice) + " device = " + device.getRole());


        if (msg.getMsgID() == MessageID.AUTHENTICATION ) {
            if(device.getAuthenticationResult() == AuthenticationResult.Succeed) {
                Logger.d(TAG, "BLE Auth is success");
                device.setAuthVerified(true);

                smartPostValue(pageStatus, PAGE_REFRESH_HOME_PAGE_AFTER_BLE_AUTH_SUCCESS);
            }
        }
    }

    /**
     * Records the CRC as authenticated both in memory and in preferences, without touching any
     * device object or page, unlike handleAuthSuccess.
     */
    public void saveAuthDevice(String crcOfBTAddress) {

        Logger.d(TAG, "saveAuthDevice called");
        ConnectDeviceType.INSTANCE.getBleAuthDeviceList().put( crcOfBTAddress, "true");

        JBLConnectPreferences.setMapIntoSP("key_tuner_ble_authenticated", crcOfBTAddress, "true", JBLConnectBaseApplication.getAppContext());
    }

    /**
     * Same persistence as saveAuthDevice, plus marking the device verified and posting the refresh
     * page; the stored "true" is what deviceReceived later matches to restore the verified flag.
     */
    public void handleAuthSuccess(HmDevice device, String crcOfBTAddress) {
        Logger.d(TAG, "BLE Auth is success and crcOfBTAddress "+crcOfBTAddress);
        device.setAuthVerified(true);

        ConnectDeviceType.INSTANCE.getBleAuthDeviceList().put( crcOfBTAddress, "true");

        JBLConnectPreferences.setMapIntoSP("key_tuner_ble_authenticated", crcOfBTAddress, "true", JBLConnectBaseApplication.getAppContext());

        smartPostValue(pageStatus, PAGE_REFRESH_HOME_PAGE_AFTER_BLE_AUTH_SUCCESS);
    }

    /**
     * Builds the devices offered for BLE authentication from the scanner's list. It drops any
     * whose CRC is a key in the auth map (true or false) or in the exit list. It keeps those that
     * have no A2DP link, support radio, are unverified and have a group id that is null or "00".
     * Returns an empty list without a scan manager.
     */
    public List<HmDevice> getBleRadioDeviceList() {

        ScanManager scanManager = DeviceMgr.INSTANCE.getScanManager();

        if(scanManager == null) return new ArrayList<>();

        Collection<HmDevice> list = scanManager.getDeviceList();

        List<HmDevice> removeKeyList = list.stream().filter(deviceNew -> !ConnectDeviceType.INSTANCE.getBleAuthDeviceList().entrySet().stream().map(Map.Entry::getKey).collect(Collectors.toList()).contains((String)deviceNew.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS"))).collect(Collectors.toList());

        List<HmDevice> finalDeviceList = removeKeyList.stream().filter(deviceNew -> !bleAuthExitDeviceList.entrySet().stream().map(Map.Entry::getKey).collect(Collectors.toList()).contains((String)deviceNew.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS"))).collect(Collectors.toList());

        List<HmDevice> bleDeviceList = new ArrayList<>();

        for(HmDevice device : finalDeviceList){

            if(!device.isA2dpConnected() && DeviceUtils.isSupportedFeature(device.getDevicePid(), "RADIO_SUPPORT") && !device.isAuthVerified() && (device.getStereoGroupId() == null || (device.getStereoGroupId() != null && device.getStereoGroupId().equals("00")))) {
                bleDeviceList.add(device);
            }
        }

        return bleDeviceList;
    }

    /**
     * Cancels the pending 30-second connection timeout, for callers that end the BLE flow
     * themselves.
     */
    public void removeTimeoutRunnable() {
        mHandler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Listeners are registered before connect so an early status change reaches
     * connectionListener. Removing the old timeout before posting the new one restarts the
     * 30-second window when a connect is retried.
     */
    public void connectBleDevice(HmDevice device) {

        if (device != null && DeviceMgr.INSTANCE.getDeviceConnector(device) != null) {

            DeviceMgr.INSTANCE.getDeviceConnector(device).registerConnectionListener(connectionListener);
            DeviceMgr.INSTANCE.getDeviceController(device).registerGlobalListener(deviceListener);
            DeviceMgr.INSTANCE.getDeviceConnector(device).connect(device);
            bleDevice = device;
            connectStartTime = System.currentTimeMillis();
            mHandler.removeCallbacks(timeoutRunnable);
            mHandler.postDelayed(timeoutRunnable, 30000);
        }
    }

    /**
     * Asks bleDevice to start authentication with the Play action; replies arriving on
     * deviceListener go to processMsg. Does nothing before connectBleDevice has set a device.
     */
    public void sendAuthCommand() {
        if(bleDevice != null) {
           ReqAuthenticationCommand authRequest = new ReqAuthenticationCommand(ReqAuthenticationCommand.AuthenticationAction.Play, 5);
            DeviceMgr.INSTANCE.getDeviceController(bleDevice).sendCommand(bleDevice, authRequest, null);
        }
    }

    /**
     * Clears the local verified flag before sending the Cancel action, so the flag is false
     * whatever the device answers.
     */
    public void sendAuthCancelCommand() {
        if(bleDevice != null) {
            bleDevice.setAuthVerified(false);
            ReqAuthenticationCommand authRequest = new ReqAuthenticationCommand(ReqAuthenticationCommand.AuthenticationAction.Cancel, 5);
            DeviceMgr.INSTANCE.getDeviceController(bleDevice).sendCommand(bleDevice, authRequest, null);
        }
    }

    /**
     * Drops the link of bleDevice through its connector; timeoutRunnable also calls this.
     */
    public void disconnectBleDevice() {
        if(bleDevice != null) {
            Logger.d(TAG, "disconnect called for bleDevice "+bleDevice);
            DeviceMgr.INSTANCE.getDeviceConnector(bleDevice).disconnect(bleDevice);
        }
    }


    /**
     * Each scan hit is wrapped in a one-element list so single results go through the same merge
     * as bulk snapshots.
     */
    private ScanManager.ScanListener scanListener = new ScanManager.ScanListener() {
        @Override
        public void onScanResult(@NonNull HmDevice hmDevice) {
            LinkedList<HmDevice> list = new LinkedList<>();
            list.add(hmDevice);
            deviceReceived(list);
        }


        @Override
        public void onDeviceOffline(@NonNull HmDevice hmDevice) {
            deviceInfoExpired(hmDevice);

        }

        @Override
        public void onScanFailed(int i, @NonNull String s) {
            // 2 is SCAN_FAILED_APPLICATION_REGISTRATION_FAILED
            if (i == 2) {
                Logger.d(TAG, "code is SCAN_FAILED_APPLICATION_REGISTRATION_FAILED, restart your device");
            }
        }
    };


    /**
     * Read replies and change notifications both go to processMsg, which treats them alike.
     */
    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onRead(@NonNull HmDevice device, @NonNull StatusCode status, @NonNull BaseMessage msg) {

            processMsg(device, status, msg);
        }

        @Override
        public void onChanged(@NonNull HmDevice device, @NonNull StatusCode status, @NonNull BaseMessage msg) {

            processMsg(device, status, msg);
        }
    };

    private final DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(@NonNull HmDevice device, int status, @NonNull DeviceProtocol protocol) {

            Logger.d(TAG, "onStatusChanged status = " + status + "protocol= $protocol device= ${device?.deviceName} ${device?.deviceMAC}");
            // Identity comparison: only the exact object passed to connectBleDevice drives the BLE
            // flow. Connected cancels the timeout and opens the authorize screen. Disconnected,
            // unless getSwitchBLEToBrEdr is set, cancels it and shows the cannot-connect screen.
            // The return keeps the radio branch below from also handling this device.
            if (bleDevice == device) {

                if (status == BluetoothProfile.STATE_CONNECTED) {
                    mHandler.removeCallbacks(timeoutRunnable);
                    connectEndTime = System.currentTimeMillis();
                    smartPostValue(pageStatus, "PAGE_AUTHORIZE_BLE_DEVICE_SCREEN");
                } else if (status == BluetoothProfile.STATE_DISCONNECTED &&
                        !device.getSwitchBLEToBrEdr()) {
                    Logger.d(TAG, "BluetoothProfile.STATE_DISCONNECTED= $status");
                    mHandler.removeCallbacks(timeoutRunnable);

                    smartPostValue(pageStatus, "PAGE_CANT_CONNECT_DEVICE");

                }
                return;
            }
            // For any other radio-capable device, a disconnect without getSwitchBLEToBrEdr set
            // cancels the timeout and publishes the device on radioDeviceLiveData.
            if(device != null && DeviceUtils.isSupportedFeature(device.getDevicePid(), "RADIO_SUPPORT")) {

                if (status == BluetoothProfile.STATE_DISCONNECTED &&
                        !device.getSwitchBLEToBrEdr()) {
                    Logger.d(TAG, "Tuner 3 BluetoothProfile.STATE_DISCONNECTED");
                    mHandler.removeCallbacks(timeoutRunnable);

                    smartPostValue(radioDeviceLiveData, device);

                }
            }

        }

        @Override
        public void onDataReceived(@NonNull BaseMessage baseMessage) {

        }
    };





    /**
     * Page keys posted to pageStatus. The cannot-connect and authorize-BLE screens are posted as
     * the literals PAGE_CANT_CONNECT_DEVICE and PAGE_AUTHORIZE_BLE_DEVICE_SCREEN, which have no
     * constant here, so observers must match those strings.
     */
    public static final String PAGE_DASHBOARD = "PAGE_DASHBOARD";
    public static final String PAGE_A2DP_STATUS = "PAGE_A2DP_STATUS";
    public static final String PAGE_UPGRADE_DIALOG = "PAGE_UPGRADE_DIALOG";
    public static final String PAGE_DISCOVERY_FRAGMENT = "PAGE_DISCOVERY_FRAGMENT";
    public static final String PAGE_TURN_ON_BT_FRAGMENT = "PAGE_TURN_ON_BT_FRAGMENT";
    public static final String PAGE_GRANT_LOCATION_SERVICE_FRAGMENT = "PAGE_GRANT_LOCATION_SERVICE_FRAGMENT";
    public static final String PAGE_REFRESH_PRODUCT_LIST = "PAGE_REFRESH_PRODUCT_LIST";

    public static final String PAGE_REFRESH_HOME_PAGE_AFTER_BLE_AUTH_SUCCESS = "PAGE_REFRESH_HOME_PAGE_AFTER_BLE_AUTH_SUCCESS";

    public static final String DISCONNECT_BT_DEVICE = "DISCONNECT_BT_DEVICE";

}
