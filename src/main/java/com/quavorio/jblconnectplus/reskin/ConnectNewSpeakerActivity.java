/*
 * Connects the main speaker from DeviceManager and reacts to connection events delivered through
 * CallbackManager. onCreate sets up the banner, the PartyBoost card and SpeakerHelper, and every
 * onResume registers this activity as a callback. Tapping the card opens a GuideFragment. A
 * LINK_SYSTEM_CHANGED or DISMISS_POPUP event for a NORMAL-role device starts a BLE connection and
 * arms a 30-second timeout. RET_FEEDBACK_TONE_UPDATE counts as success and moves on to
 * NewDashboardActivity with a bind-success extra. timeoutPending, guideFragment and guideShown are
 * shared by the click path, the event switch and the timeout handler.
 */
package com.quavorio.jblconnectplus.reskin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.utils.PacketBuilder;
import com.quavorio.jblconnectplus.common.TagLog;
import com.quavorio.jblconnectplus.constants.AppConstants;
import com.quavorio.jblconnectplus.core.callbacks.ConnectionCallback;
import com.quavorio.jblconnectplus.core.events.ConnectionEvent;
import com.quavorio.jblconnectplus.core.types.DeviceCommands;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.jblconnectplus.core.state.NearbyState;
import com.quavorio.jblconnectplus.engine.managers.CallbackManager;
import com.quavorio.jblconnectplus.engine.managers.CommandManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.speaker.SpeakerHelper;
import com.quavorio.jblconnectplus.ui.activities.NewDashboardActivity;
import com.quavorio.jblconnectplus.ui.customviews.BGUtil;
import com.quavorio.jblconnectplus.ui.customviews.HMCardView;
import com.quavorio.jblconnectplus.ui.customviews.HmToast;
import com.quavorio.jblconnectplus.ui.fragments.BannerFragment;
import com.quavorio.jblconnectplus.ui.fragments.GuideFragment;

public class ConnectNewSpeakerActivity extends AppCompatActivity implements ConnectionCallback, View.OnClickListener {

    private static final String TAG = ConnectNewSpeakerActivity.class.getSimpleName();
    BannerFragment bannerFragment;
    SpeakerHelper speakerHelper;
    HMCardView partyBoostCard;
    /**
     * Set once the current guide has been told a connect attempt started. Each card tap resets it
     * so a new guide is notified once.
     */
    private boolean guideShown = false;
    JBLDeviceModel deviceModel;
    /**
     * True from the start of a connect attempt until success or timeout. While it is set,
     * startConnecting returns at once.
     */
    private boolean timeoutPending = false;
    /**
     * Bound to the looper of the thread that constructs the activity. When the delayed message
     * arrives, it toasts only if the attempt is still pending, and in either case it dismisses an
     * open guide. After success, a late message therefore only affects the guide.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (timeoutPending) {
                HmToast.show(ConnectNewSpeakerActivity.this, getString(R.string.connect_timeout));
                timeoutPending = false;
            }
            if (guideFragment != null) {
                guideFragment.dismiss();
                guideFragment = null;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectspeaker);
        partyBoostCard = findViewById(R.id.partyboost_card_new);
        partyBoostCard.showShadowLayoutClickListener(this);

        // The banner fragment comes from the layout, so it exists after setContentView. It is
        // configured only when a main device is present.
        bannerFragment = (BannerFragment) getSupportFragmentManager().findFragmentById(R.id.banner);
        deviceModel = DeviceManager.getInstance().getMainDevice();
        if(deviceModel != null)
        {
            bannerFragment.setBackVisible(false);
            bannerFragment.setDevice(deviceModel);
        }

        speakerHelper = new SpeakerHelper(this);
        speakerHelper.init();
        adjustCardTopMargin();
    }

    private void startConnecting() {
        if(timeoutPending)
        {
            return;
        }
        timeoutPending = true;
        deviceModel = DeviceManager.getInstance().getMainDevice();
        if(deviceModel == null)
        {
            return;
        }
        deviceModel.connectionBLE(true, DeviceManager.getInstance().getConnectOption());
        // A 30000 ms delay gives the 30-second connect timeout handled by timeoutHandler.
        timeoutHandler.sendEmptyMessageDelayed(0, 30000);
        // guideShown keeps repeated start events from calling onConnectStarted again on the same
        // guide.
        if (guideFragment != null && !guideShown) {
            guideShown = true;
            guideFragment.onConnectStarted();
        }
    }

    private void adjustCardTopMargin() {
        BGUtil bgUtil = new BGUtil(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) partyBoostCard.getLayoutParams();
        // Places the card below the BGUtil height plus menu_margin_top and menu_w. For example,
        // 600, 24 and 48 px give a topMargin of 672. The params are changed in place, which takes
        // effect because this runs in onCreate before the first layout.
        params.topMargin = (int) bgUtil.getHeight() + getResources().getDimensionPixelSize(R.dimen.menu_margin_top) + getResources().getDimensionPixelSize(R.dimen.menu_w);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    /**
     * Sends POST_VERSION_COMMAND with a single zero payload byte. It runs when
     * FIRMWARE_VERSION_RECEIVED arrives.
     */
    private void requestFirmwareVersion() {
        deviceModel = DeviceManager.getInstance().getMainDevice();
        if(deviceModel == null)
        {
            return;
        }
        byte[] msg = PacketBuilder.buildPacket(DeviceCommands.POST_VERSION_COMMAND, new byte[]{(byte) 0x00}, false);
        CommandManager.getInstance().send(msg, deviceModel);
    }

    /**
     * Requests the firmware version only while it is not yet known, so repeated battery or update
     * events do not resend the request.
     */
    private void queryFirmwareVersion() {
        deviceModel = DeviceManager.getInstance().getMainDevice();
        if(deviceModel == null)
        {
            TagLog.log(TAG, "BluetoothLeServiceBLE queryVersion mModel3 = null");
            return;
        }
        if (deviceModel != null && deviceModel.isFirmwareVersionFound()) {
            TagLog.log(TAG, "BluetoothLeServiceBLE queryVersion mModel32 = null");
            return;
        }

        byte[] msg = PacketBuilder.buildPacket(PacketBuilder.REQ_FIRMWARE_VERSION, new byte[]{(byte) 0x00}, false);
        CommandManager.getInstance().send(msg, deviceModel);

    }

    /**
     * Called from refreshState on every onResume.
     */
    @Override
    public void registerCallback(ConnectionCallback connManagerCallback) {
        CallbackManager.getInstance().register(connManagerCallback);
    }

    @Override
    public void onBluetoothEvent(final ConnectionEvent event) {
        TagLog.log(TAG, "BluetoothLeServiceBLE " + event.getType().toString());
        switch (event.getType()) {
            // Loss of Bluetooth, and likewise A2DP_DISCONNECTED below, opens ProductListActivity
            // without finishing this activity.
            case BLUETOOTH_NOT_ENABLED:
                startActivity(new Intent(this, ProductListActivity.class));
                break;
            case BATTERY_STATUS_UNPLUGGED:
            case BATTERY_STATUS_PLUGGED:
                queryFirmwareVersion();
                break;
            case FIRMWARE_VERSION_RECEIVED:
                requestFirmwareVersion();
                break;
            case A2DP_DISCONNECTED:
                startActivity(new Intent(this, ProductListActivity.class));
                break;
            case RET_FEEDBACK_TONE_UPDATE:
                // Clearing the flag makes the pending timeout message skip its toast.
                timeoutPending = false;
                deviceModel = DeviceManager.getInstance().getMainDevice();
                if(deviceModel != null)
                {
                    bannerFragment.updateBattery(deviceModel.getBatteryPercent());
                }
                // new Handler() binds to the calling thread's looper, so this event must arrive on
                // a thread that has one. The 10 ms delay runs the navigation after this callback
                // returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(guideFragment != null)
                        {
                            guideFragment.dismiss();
                            guideFragment = null;
                        }
                        Intent intent = new Intent(ConnectNewSpeakerActivity.this, NewDashboardActivity.class);
                        intent.putExtra(AppConstants.KEY_BIND_RESULT, AppConstants.BIND_SUCCESS);
                        startActivity(intent);
                        ConnectNewSpeakerActivity.this.finish();
                    }
                }, 10);
                break;
            case LINK_SYSTEM_CHANGED:
                deviceModel = DeviceManager.getInstance().getMainDevice();
                if(deviceModel != null)
                {
                    TagLog.log(TAG, "BluetoothLeServiceBLE LINK_SYSTEM_CHANGED " + deviceModel.getRole());
                }
                // Only the NORMAL role starts connecting. Other roles are just logged.
                if(deviceModel != null && deviceModel.getRole() == DeviceRole.NORMAL)
                {
                    startConnecting();
                }
                break;
            case DISMISS_POPUP:
                deviceModel = DeviceManager.getInstance().getMainDevice();
                if(deviceModel != null)
                {
                    TagLog.log(TAG, "BluetoothLeServiceBLE DISMISS_POPUP " + deviceModel.getRole());
                }
                if(deviceModel != null && deviceModel.getRole() == DeviceRole.NORMAL)
                {
                    startConnecting();
                }
                break;
            case UPDATE_FIRMWARE_VERSION:
                queryFirmwareVersion();
                break;
        }
    }

    /**
     * Maps a NearbyState to the card text and icon, and ignores null. A state outside those listed
     * resets the title but keeps the previous content and icon.
     */
    public void showPartyBoostState(NearbyState state) {
        if (state == null) {
            return;
        }
        if (state == NearbyState.NO_NEARBY || state == NearbyState.OLD_NORMAL) {
            partyBoostCard.setTitle(R.string.partyboost);
            partyBoostCard.setContent(R.string.connect_play);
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

    public void refreshState() {

        registerCallback(this);

    }

    /**
     * The open guide dialog, or null. The timeout handler, the success path and showGuideDialog
     * clear it.
     */
    private GuideFragment guideFragment = null;

    public void showGuideDialog() {
        // An added guide is dismissed before it is replaced so that only one is on screen.
        if (guideFragment != null && guideFragment.isAdded()) {
            guideFragment.dismiss();
            guideFragment = null;
        }
        guideFragment = new GuideFragment();
        guideFragment.show(getSupportFragmentManager(), "ConnectNewSpeakerGuideFragment");
    }


    @Override
    public void onClick(View v) {
        // Reset so the next connect attempt notifies the guide about to open.
        guideShown = false;
        showGuideDialog();
    }
}
