/*
 * Drives the screen that connects a speaker. It starts a BLE connection to the main device from
 * DeviceManager, listens for device events from the EventBus, and opens the dashboard once the
 * speaker reports back. Clicking the card shows a ConnectGuideFragment, and the guideFinished and
 * waitingForConnect flags link that guide, the 30-second timeout handler and the event switch. A
 * DISMISS_POPUP for a NORMAL-role speaker starts the connection, and RET_FEEDBACK_TONE_UPDATE
 * marks it done. If the guide had finished, a later LINK_SYSTEM_CHANGED to a non-NORMAL role moves
 * on to the dashboard. Battery and firmware events trigger firmware and device-info request
 * packets sent through BluetoothDataManager.
 */
package com.quavorio.jblconnectplus.reskin;

import com.quavorio.jblconnectplus.engine.managers.EventBus;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.jblconnectplus.core.state.NearbyState;
import com.quavorio.jblconnectplus.constants.AppConstants;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceEventManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.presenter.ConnectPresenter;
import com.quavorio.jblconnectplus.ui.activities.NewDashboardActivity;
import com.quavorio.jblconnectplus.ui.customviews.BGUtil;
import com.quavorio.jblconnectplus.ui.customviews.HMCardView;
import com.quavorio.jblconnectplus.ui.customviews.HmToast;
import com.quavorio.jblconnectplus.ui.fragments.BannerFragment;
import com.quavorio.jblconnectplus.ui.fragments.ConnectGuideFragment;
import com.quavorio.jblconnectplus.logging.Logger;
import com.quavorio.jblconnectplus.utils.PacketBuilder;

/**
 * Registers as a DeviceEventListener on each resume and unregisters in onDestroy; also serves as
 * the click listener for the PartyBoost card.
 */
public class ConnectOldSpeakerActivity extends AppCompatActivity implements
        DeviceEventListener, View.OnClickListener {

    /**
     * updateCard sets this card's title, content and icon from a NearbyState, and clicking it
     * opens the guide.
     */
    HMCardView partyBoostCard;
    BannerFragment bannerFragment;

    JBLDeviceModel deviceModel;
    ConnectPresenter connectPresenter;
    /**
     * Set true when RET_FEEDBACK_TONE_UPDATE arrives while the guide is open, and reset by
     * showGuide. While it is false, the timeout dismisses the guide and LINK_SYSTEM_CHANGED does
     * not navigate.
     */
    private boolean guideFinished = false;

    /**
     * Becomes true at the start of startConnection and goes back to false when the timeout fires
     * or RET_FEEDBACK_TONE_UPDATE arrives; while true, a second attempt returns early.
     */
    private boolean waitingForConnect = false;
    // Fires when a connection attempt has not completed within the timeout.
    Handler timeoutHandler = new Handler () {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // Toasts only if the attempt is still pending, because the success path clears this
            // flag and removes message 0 first.
            if (waitingForConnect) {
                HmToast.show(ConnectOldSpeakerActivity.this, getString(R.string.connect_timeout));
                waitingForConnect = false;
            }

            // A guide that never reached its connected state is closed, so the user can open it
            // again from the card.
            if (guideFragment != null && !guideFinished) {
                guideFragment.dismiss();
                guideFragment = null;
            }
        }
    };

    /**
     * Null while no guide is showing; every dismissal path also sets it back to null so later
     * events skip it.
     */
    private ConnectGuideFragment guideFragment = null;

    /**
     * Asks the main device to connect over BLE and arms message 0 on timeoutHandler for 30 * 1000
     * = 30000 ms; RET_FEEDBACK_TONE_UPDATE removes that message.
     */
    private void startConnection () {

        // Repeated DISMISS_POPUP events while an attempt is pending do not start another
        // connection.
        if (waitingForConnect) {
            return;
        }

        waitingForConnect = true;
        deviceModel = DeviceManager.getInstance().getMainDevice();
        if (deviceModel == null) {
            return;
        }

        deviceModel.connectionBLE(true, DeviceManager.getInstance().getBluetoothService());
        timeoutHandler.sendEmptyMessageDelayed(0, 30 * 1000);

        // Switches an open guide to its connecting view; a guide that already finished is left
        // alone.
        if (guideFragment != null && !guideFinished) {
            guideFragment.showConnecting();
        }
    }

    /**
     * Places the card below the background image by changing the card's existing layout params in
     * place. For example, an image height of 600 px plus dimensions of 40 and 120 px gives a top
     * margin of 760 px.
     */
    private void adjustCardMargin() {

        BGUtil guideImageUtil = new BGUtil(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)partyBoostCard.getLayoutParams();
        layoutParams.topMargin = (int)guideImageUtil.getHeight() + getResources().getDimensionPixelSize(R.dimen.menu_margin_top) + getResources().getDimensionPixelSize(R.dimen.menu_w);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connectspeaker);

        partyBoostCard = (HMCardView)findViewById(R.id.partyboost_card_new);
        partyBoostCard.showShadowLayoutClickListener(this);

        // The banner is a static fragment in the layout, found by its id.
        bannerFragment = (BannerFragment)getSupportFragmentManager().findFragmentById(R.id.banner);

        // With no main device yet, binding the banner is skipped; later events fetch the device
        // again.
        deviceModel = DeviceManager.getInstance().getMainDevice();
        if (deviceModel != null) {
            Logger.debug(TAG, "BluetoothLeServiceBLE mModel3 != null");
            bannerFragment.setRenameVisible(false);
            bannerFragment.bindDevice(deviceModel);
        } else {
            Logger.debug(TAG, "BluetoothLeServiceBLE mModel3 == null");
        }

        connectPresenter = new ConnectPresenter(this);
        connectPresenter.start();

        adjustCardMargin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume, while unregistering happens only in onDestroy.
        registerEventListener();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void registerListener(DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }

    @Override
    public void onDeviceEvent(DeviceEvent event) {

        Logger.debug(TAG, "BluetoothLeServiceBLE " + event.getType().toString());

        switch (event.getType()) {

            // Once the firmware version is known, the next step is asking for device info.
            case FIRMWARE_VERSION_RECEIVED:
                requestDeviceInfo();
                break;

            // Battery reports act as a trigger to ask for the firmware version until the model has
            // one.
            case BATTERY_STATUS_PLUGGED:
            case BATTERY_STATUS_UNPLUGGED:
                requestFirmwareIfMissing();
                break;

            // No break here, so Bluetooth being off is handled the same as an A2DP disconnect: the
            // product list opens.
            case BLUETOOTH_NOT_ENABLED:

            case A2DP_DISCONNECTED:
                startActivity(new Intent(ConnectOldSpeakerActivity.this, ProductListActivity.class));
                break;

            case LINK_SYSTEM_CHANGED:
                deviceModel = DeviceManager.getInstance().getMainDevice();
                if (deviceModel != null) {
                    Logger.debug(TAG, "BluetoothLeServiceBLE LINK_SYSTEM_CHANGED " + deviceModel.getRole());
                }

                // Navigating on a role change needs both a non-NORMAL role and a finished guide,
                // which means RET_FEEDBACK_TONE_UPDATE arrived earlier while the guide was open.
                if (deviceModel != null && deviceModel.getRole() != DeviceRole.NORMAL
                        && guideFinished) {
                    // Posts the guide dismissal and navigation 10 ms later through a new Handler
                    // on the calling thread's looper, so they run after this event callback
                    // returns.
                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            if (guideFragment != null) {
                                guideFragment.dismiss();
                                guideFragment = null;
                            }

                            Intent intent = new Intent(ConnectOldSpeakerActivity.this, NewDashboardActivity.class);
                            intent.putExtra(AppConstants.KEY_BIND_RESULT, AppConstants.BIND_SUCCESS);
                            startActivity(intent);
                            finish();
                        }
                    }, 10);
                }
                break;

            case DISMISS_POPUP:
                deviceModel = DeviceManager.getInstance().getMainDevice();
                if (deviceModel != null) {
                    Logger.debug(TAG, "BluetoothLeServiceBLE DISMISS_POPUP " + deviceModel.getRole());
                }

                // Only a NORMAL-role speaker starts a connection here; linked roles reach the
                // dashboard through LINK_SYSTEM_CHANGED.
                if (deviceModel != null && deviceModel.getRole() == DeviceRole.NORMAL) {
                    startConnection();
                }
                break;

            case RET_FEEDBACK_TONE_UPDATE:
                // On success, clears the pending flag and cancels the 30-second timeout first, so
                // the timeout can no longer toast or dismiss the guide.
                waitingForConnect = false;
                timeoutHandler.removeMessages(0);

                deviceModel = DeviceManager.getInstance().getMainDevice();
                if (deviceModel != null) {
                    bannerFragment.setBatteryLevel(deviceModel.getBatteryPercent());
                }

                // With the guide open, shows its connected state and waits for
                // LINK_SYSTEM_CHANGED; with no guide, goes straight to the dashboard.
                if (guideFragment != null) {
                    guideFragment.showConnected();
                    guideFinished = true;

                } else {
                    Intent intent = new Intent(ConnectOldSpeakerActivity.this, NewDashboardActivity.class);
                    intent.putExtra(AppConstants.KEY_BIND_RESULT, AppConstants.BIND_SUCCESS);
                    startActivity(intent);
                    finish();
                }
                break;

            case UPDATE_FIRMWARE_VERSION:
                requestFirmwareIfMissing();
                break;
        }
    }

    /**
     * Sends REQ_FIRMWARE_VERSION with one 0x00 payload byte, but only when a main device exists
     * and has no firmware version yet, so repeated battery events stop sending it once the version
     * is known.
     */
    private void requestFirmwareIfMissing() {

        deviceModel = DeviceManager.getInstance().getMainDevice();
        if (deviceModel == null) {
            return;
        }
        if (deviceModel != null && deviceModel.isFirmwareVersionFound()) {
            return;
        }

        byte[] command = PacketBuilder.buildPacket(PacketBuilder.REQ_FIRMWARE_VERSION,
                new byte[] { (byte) 0x00 }, false);

        BluetoothDataManager.getInstance().sendCommand(command, deviceModel);
    }

    /**
     * Sends REQ_DEV_INFO with one 0x00 payload byte to the main device; unlike the firmware
     * request, it does not check whether the info is already known.
     */
    private void requestDeviceInfo() {

        deviceModel = DeviceManager.getInstance().getMainDevice();
        if (deviceModel == null) {
            return;
        }

        byte[] command = PacketBuilder.buildPacket(CommandCodes.REQ_DEV_INFO,
                new byte[] { (byte) 0x00 }, false);

        BluetoothDataManager.getInstance().sendCommand(command, deviceModel);
    }

    /**
     * Ignores null. NO_NEARBY and OLD_NORMAL share the broadcast text and link icon. HAS_NEARBY,
     * STEREO_LEFT, STEREO_RIGHT and PARTY each get their own icon, and the two stereo states share
     * one text. Any other state sets only the title.
     */
    public void updateCard (NearbyState state) {

        if (state == null) {
            return;
        }

        if (state == NearbyState.NO_NEARBY
                || state == NearbyState.OLD_NORMAL) {

            partyBoostCard.setTitle(R.string.partyboost);
            partyBoostCard.setContent(R.string.in_broadcast);
            partyBoostCard.setIcon(R.drawable.link);

        } else {

            partyBoostCard.setTitle(R.string.partyboost);
            if (state == NearbyState.HAS_NEARBY) {
                partyBoostCard.setContent(R.string.nearby_found);
                partyBoostCard.setIcon(R.drawable.link_dot);

            } else if (state == NearbyState.STEREO_LEFT) {
                partyBoostCard.setContent(R.string.dashboard_modes_tutorial_capital_stereo_text);
                partyBoostCard.setIcon(R.drawable.stereo_l);

            } else if (state == NearbyState.STEREO_RIGHT) {
                partyBoostCard.setContent(R.string.dashboard_modes_tutorial_capital_stereo_text);
                partyBoostCard.setIcon(R.drawable.stereo_r);

            } else if (state == NearbyState.PARTY) {
                partyBoostCard.setContent(R.string.dashboard_modes_tutorial_capital_party_text);
                partyBoostCard.setIcon(R.drawable.party_indicator);
            }
        }
    }

    public void registerEventListener () {
        registerListener(this);
    }

    private static final String TAG = ConnectOldSpeakerActivity.class.
            getSimpleName();

    /**
     * Resets guideFinished, dismisses a guide that is still attached, then shows a new guide under
     * a fixed tag.
     */
    public void showGuide () {

        guideFinished = false;

        if (guideFragment != null && guideFragment.isAdded()) {
            guideFragment.dismiss();
            guideFragment = null;
        }

        guideFragment = new ConnectGuideFragment();
        guideFragment.show(getSupportFragmentManager(),
                "ConnectOldSpeakerGuideFragment");
    }

    @Override
    public void onClick(View view) {
        // Any click routed here opens the guide; the card is the only view this class registers
        // itself on.
        showGuide();
    }

}
