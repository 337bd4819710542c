/*
 * Runs the screen for a main speaker and one paired speaker. It turns scan results, connection
 * changes and device messages into page strings on pageStatus and a party/stereo status on
 * speakerPBStatus. Listeners on the main device are registered in onResume and removed in onPause.
 * When canStereo holds, onResume also connects the other speaker and remembers it in
 * listenedSlave, so onPause can detach from that same device. The channel methods set an audio
 * channel on the local object and send it to each device's controller, giving the pair left/right
 * or none/none.
 */
package com.quavorio.jbl.portable.ui.activities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.StatusCode;

import java.util.Collection;
import java.util.List;

public class MainConnectPlusActivityViewModel extends BaseViewModel {
    /**
     * These strings are the values posted to pageStatus for the activity to act on.
     * PAGE_GOTO_PRODUCT_LIST and PAGE_GO_PRODUCT_LIST are different strings, so observers must
     * match each one.
     */
    public static final String PAGE_LINK_OFF = "PAGE_LINK_OFF";
    public static final String PAGE_GOTO_PRODUCT_LIST = "PAGE_GOTO_PRODUCT_LIST";
    public static final String PAGE_SLAVE_CONNECTED = "PAGE_SLAVE_CONNECTED";
    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";
    public static final String PAGE_GO_PRODUCT_LIST = "PAGE_GO_PRODUCT_LIST";
    public static final String PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY = "PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY";
    public static final String PAGE_PARTY_ONE_AUTO_STEREO = "PAGE_PARTY_ONE_AUTO_STEREO";
    public static final String PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY = "PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY";

    private MutableLiveData<List<HmDevice>> devicesLiveData=new MutableLiveData<>();
    /**
     * Receives each status computed by refreshSpeakerPBStatus, posted after any page change it
     * triggers.
     */
    private MutableLiveData<SpeakerPartyBoostStatus> speakerPBStatus=new MutableLiveData<>();
    /**
     * Preference key for the flag read and written by isShowStereoIntroduction and
     * setShowStereoIntroduction.
     */
    private static String IS_SHOW_STEREO_INTRODUCTION ="IS_SHOW_STEREO_INTRODUCTION";
    /**
     * The slave whose listeners connectSlave registered, or null when none are attached. onPause
     * unregisters from this stored device rather than from getSlave(), which may by then return
     * another device or null.
     */
    private HmDevice listenedSlave;


    /**
     * The previously posted status. It starts as party_one_speaker, so the first refresh can never
     * post the stereo-to-party page.
     */
    private SpeakerPartyBoostStatus currentStatus=SpeakerPartyBoostStatus.party_one_speaker;

    public MutableLiveData<List<HmDevice>> deviceList() {
        return devicesLiveData;
    }

    public MutableLiveData<SpeakerPartyBoostStatus> getSpeakerPBStatus() {
        return speakerPBStatus;
    }


    public boolean hasNearbySpeakers() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        addScanListener(scanListener);
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
        // Rechecked on every resume, so a second speaker that appeared while paused is connected
        // then.
        if (canStereo()){
            connectSlave();
        }
    }

    @Override
    public void onA2DPConnected(String address, boolean connected) {
        super.onA2DPConnected(address, connected);
        // A disconnect counts when the reported address equals either the main device's MAC or its
        // BLE address, ignoring case.
        if (!connected&&(address.equalsIgnoreCase(mainDevice.getDeviceMAC())||address.equalsIgnoreCase(mainDevice.getBleAddress()))){
            smartPostValue(pageStatus,PAGE_GOTO_PRODUCT_LIST);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
        // Slave listeners are removed from the slave they were registered on.
        if (listenedSlave!=null){
            DeviceMgr.INSTANCE.getDeviceController(listenedSlave).unregisterGlobalListener(slaveDeviceListener);
            DeviceMgr.INSTANCE.getDeviceConnector(listenedSlave).unregisterConnectionListener(slaveConnectionListener);
            listenedSlave=null;
        }

    }

    private ScanManager.ScanListener scanListener=new ScanManager.ScanListener() {
        @Override
        public void onScanFailed(int errorCode, String errMsg) {

        }

        @Override
        public void onScanResult(HmDevice device) {
            // Scan results for the main device itself and for NORMAL-role devices are ignored;
            // only other devices trigger a recount.
            if (device.equals(mainDevice)){
                return;
            }
            if (device.getRole()== DeviceRole.NORMAL){
                return;
            }
            refreshSpeakerPBStatus();
        }

        @Override
        public void onDeviceOffline(HmDevice device) {
            // If the main device goes offline, the page closes; if any other device does, the
            // status is recomputed.
            if (mainDevice.hasSameAddressWith(device)){
                Logger.d("msg"," finishSelf onDeviceOffline ");
                finishSelf();
                return;
            }
            refreshSpeakerPBStatus();
        }
    };

    private DeviceConnector.ConnectionListener connectionListener =new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(final HmDevice device, int status, DeviceProtocol protocol) {
            // Only status 0 reported for the main device's address sends the user back to the
            // product list; other statuses are ignored.
            if (mainDevice.hasSameAddressWith(device)&&status== 0){
                smartPostValue(pageStatus, PAGE_GOTO_PRODUCT_LIST);
            }
        }

        @Override
        public void onDataReceived(BaseMessage message) {

        }
    };

    private DeviceListener deviceListener=new DeviceListener() {
        @Override
        public void onRead(HmDevice device, StatusCode status, BaseMessage msg) {
            processMsg(device,status,msg);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode status, BaseMessage msg) {
            processMsg(device,status,msg);
        }
    };

    private void processMsg(HmDevice device, StatusCode status, BaseMessage msg) {
        Logger.d("msg","msg = "+msg+" device.equals(mainDevice) = "+device.equals(mainDevice)+" device = "+device.getRole());
        // Messages from other devices, and any status other than STATUS_SUCCESS, are dropped.
        if (!device.equals(mainDevice)){
            return;
        }
        if (status== StatusCode.STATUS_SUCCESS){
            // The checks run in order: loss of either link closes the page before the role is
            // examined, so a disconnected NORMAL device gets PAGE_FINISH_SELF, not PAGE_LINK_OFF.
            if (!device.isA2dpConnected()||!device.isConnected()){
                Logger.d("msg"," finishSelf device.isA2dpConnected() "+device.isA2dpConnected()+" , device.isConnected() ="+device.isConnected());
                finishSelf();
                return;
            }
            if (mainDevice.getRole()==DeviceRole.NORMAL){
                smartPostValue(pageStatus,PAGE_LINK_OFF);
                return;
            }
            if (DeviceUtils.isTwsProduct(mainDevice)){
                // A TWS product with no KEY_TWS_LINKED_DEVICE extra closes the page instead of
                // refreshing.
                if (mainDevice.getExtraInfo("KEY_TWS_LINKED_DEVICE")==null){
                    Logger.d("msg"," finishSelf 2 ");
                    finishSelf();
                    return;
                }
            }
            refreshSpeakerPBStatus();
        }

    }

    private void finishSelf(){
        smartPostValue(pageStatus,PAGE_FINISH_SELF);
    }

    private void refreshSpeakerPBStatus(){
        // With fewer than two devices on the main device's platform, the page closes and no status
        // is posted.
        if (getDeviceList(mainDevice.getPlatform(),true).size()<2){
            finishSelf();
            return;
        }
        SpeakerPartyBoostStatus status=getCurrentPartyBoostStatus();
        // Example: if the previous status is stereo_left_right and the new one is
        // party_more_speakers, PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY is posted once. Storing the new
        // status below stops a repeated party_more_speakers from posting it again.
        if ((currentStatus==SpeakerPartyBoostStatus.stereo_left_right||currentStatus==SpeakerPartyBoostStatus.stereo_right_left)&&status==SpeakerPartyBoostStatus.party_more_speakers){
            smartPostValue(pageStatus,PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY);
        }
        currentStatus=status;
        smartPostValue(speakerPBStatus,status);
    }


    public boolean isShowStereoIntroduction(){
        // Defaults to false when the key has not been stored.
        return JBLConnectPreferences.getFirstTimeLaunchBoolean(IS_SHOW_STEREO_INTRODUCTION, activityWeakReference.get(), false);
    }
    public void setShowStereoIntroduction(boolean isShow ){
        JBLConnectPreferences.setBoolean(IS_SHOW_STEREO_INTRODUCTION, isShow, activityWeakReference.get());
    }

    public void switchToPartyChannel(){
        // The channel is also set on the local object, so a later switchChanel reads NONE_CHANNEL
        // and falls into its else branch, making main left.
        mainDevice.setChannel(AudioChannel.NONE_CHANNEL);
        logUpdatePartyBoostAction("switch_mode");
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice,AudioChannel.NONE_CHANNEL,null);
        HmDevice slave=getSlave();
        if (slave != null) {
            slave.setChannel(AudioChannel.NONE_CHANNEL);
            DeviceMgr.INSTANCE.getDeviceController(slave).setAudioChannel(slave,AudioChannel.NONE_CHANNEL,null);
        }


    }



    public void switchToStereoChannel(){
        // A NORMAL-role main device is left as it is, and nothing is logged.
        if (DeviceRole.NORMAL == mainDevice.getRole()) {
            return;
        }
        mainDevice.setChannel(AudioChannel.STEREO_LEFT);
        logUpdatePartyBoostAction("switch_mode");
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice,AudioChannel.STEREO_LEFT,null);
        HmDevice slave=getSlave();
        if (slave != null) {
            slave.setChannel(AudioChannel.STEREO_RIGHT);
            DeviceMgr.INSTANCE.getDeviceController(slave).setAudioChannel(slave,AudioChannel.STEREO_RIGHT,null);
        }


    }

    /**
     * Swaps the fragment in R.id.nearby_fragment. Nothing happens when the activity reference is
     * null or has been cleared.
     */
    public void replaceNearbyFragmentNoAnimation(Fragment fragment, String fragmentTag,
                                                 Boolean isInBackStack) {
        FragmentActivity activity=null;
        if (activityWeakReference!=null){
            activity=activityWeakReference.get();
        }
        if (activity!=null){
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.nearby_fragment, fragment, fragmentTag);
            if (isInBackStack) {
                transaction.addToBackStack(fragmentTag);
            }
            try {
                // Committing with state loss allows a commit after the activity saved its state.
                // Any IllegalStateException that still occurs is logged, and the swap is dropped.
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger.e(fragmentTag, " replaceFragmentNoAnimation IllegalStateException for " + fragmentTag);
            }
        }
    }

    public void switchChanel(){
        HmDevice slave=getSlave();
        // Example: main on STEREO_LEFT becomes right and the slave left. Any other channel,
        // NONE_CHANNEL included, makes main left and the slave right.
        if (mainDevice.getChannel()==AudioChannel.STEREO_LEFT){
            mainDevice.setChannel(AudioChannel.STEREO_RIGHT);
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice,AudioChannel.STEREO_RIGHT,null);
            if (slave != null) {
                slave.setChannel(AudioChannel.STEREO_LEFT);
                DeviceMgr.INSTANCE.getDeviceController(slave).setAudioChannel(slave,AudioChannel.STEREO_LEFT,null);
            }

        }else {
            mainDevice.setChannel(AudioChannel.STEREO_LEFT);
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice,AudioChannel.STEREO_LEFT,null);
            if (slave != null) {
                slave.setChannel(AudioChannel.STEREO_RIGHT);
                DeviceMgr.INSTANCE.getDeviceController(slave).setAudioChannel(slave,AudioChannel.STEREO_RIGHT,null);
            }

        }
        logUpdatePartyBoostAction("switch_channel");
    }


    public boolean canStereo() {
        Collection<HmDevice> list=getDeviceList(mainDevice.getPlatform(),true);
        // True only for exactly two listed devices of the same product. Example: three devices, or
        // a null list, give false.
        if (list!=null&&list.size()==2) {
            if (isSameProduct(list)){
                return true;
            }
        }
        return false;
    }

    public boolean isSlaveNotConnected(){
        HmDevice slave=getSlave();
        // False when there is no slave, so a missing second speaker is not reported as
        // unconnected.
        if (slave!=null&&!slave.isConnected()){
            return true;
        }
        return false;
    }

    public void connectSlave(){
        HmDevice slave=getSlave();
        // Listeners are attached only when a connect is started. If the slave is already
        // connected, nothing is registered and listenedSlave keeps its previous value.
        if (slave!=null&&!slave.isConnected()){
            DeviceMgr.INSTANCE.getDeviceConnector(slave).connect(slave);
            DeviceMgr.INSTANCE.getDeviceController(slave).registerGlobalListener(slaveDeviceListener);
            DeviceMgr.INSTANCE.getDeviceConnector(slave).registerConnectionListener(slaveConnectionListener);
            listenedSlave=slave;
        }
    }

    private HmDevice getSlave(){
        Collection<HmDevice> list=getDeviceList(mainDevice.getPlatform(),true);
        // A slave exists only when exactly two devices are listed. The first device whose MAC
        // differs from the main device's connect address, ignoring case, is returned.
        if (list!=null&&list.size()==2) {
            for (HmDevice device:list){
                if (!mainDevice.getConnectAddress().equalsIgnoreCase(device.getDeviceMAC())){
                    return device;
                }
            }
        }
        return null;
    }

    public String getSlaveName(){
        HmDevice slave=getSlave();
        if (slave!=null){
            return slave.getDeviceName();
        }
        // Returns an empty name rather than null when no slave is found.
        return "";
    }


    private DeviceConnector.ConnectionListener slaveConnectionListener=new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(HmDevice device, int status, DeviceProtocol protocol) {
            Logger.d("msg"," onStatusChanged status =  "+status);
            // Events count only for the device getSlave() returns now, and only status 2 posts
            // PAGE_SLAVE_CONNECTED.
            if (device.equals(getSlave())){
                if (status== 2){
                    Logger.d("msg"," onStatusChanged PAGE_SLAVE_CONNECTED  ");
                    smartPostValue(pageStatus,PAGE_SLAVE_CONNECTED);
                }
            }
        }

        @Override
        public void onDataReceived(BaseMessage msg) {

        }
    };

    private DeviceListener slaveDeviceListener=new DeviceListener() {
        @Override
        public void onRead(HmDevice device, StatusCode status, BaseMessage msg) {
            processMsgForSlave(device,status,msg);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode status, BaseMessage msg) {
            processMsgForSlave(device,status,msg);
        }
    };

    private void processMsgForSlave(HmDevice device, StatusCode status, BaseMessage msg) {

    }


    @Override
    public void onBtEnabled(boolean enabled) {
        super.onBtEnabled(enabled);
        // Turning Bluetooth off always leaves for the product list; turning it on changes nothing
        // here.
        if (!enabled) {
            smartPostValue(pageStatus,PAGE_GO_PRODUCT_LIST);
        }
    }

    @Override
    public void onLocationEnabled(boolean enabled) {
        super.onLocationEnabled(enabled);
        if (!enabled) {
            // Turning location off matters only when the main device prefers BLE; other protocols
            // keep the page open.
            if (mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_BLE) {
                smartPostValue(pageStatus,PAGE_GO_PRODUCT_LIST);
                return;
            }
        }
    }
}
