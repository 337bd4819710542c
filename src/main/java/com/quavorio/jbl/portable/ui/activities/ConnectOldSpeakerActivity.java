/*
 * Shows a PartyBoost card for one speaker that is already connected over Bluetooth, picked from
 * the connected-device list by the address passed in the intent, and reacts to status strings from
 * its view model. onChanged routes each status: a finish request closes the screen, an unlinked
 * report starts a connection with a 30-second timeout, a linked report opens the dashboard, and
 * the mode statuses restyle the card. The connect path, the timeout handler, the card button and
 * the lifecycle callbacks all share the connecting flag and the guide dialog reference, and each
 * of them clears or dismisses these.
 */
package com.quavorio.jbl.portable.ui.activities;

import static com.quavorio.jbl.portable.ui.activities.ConnectOldSpeakerActivityViewModel.PAGE_CONNECTED_LINKED;
import static com.quavorio.jbl.portable.ui.activities.ConnectOldSpeakerActivityViewModel.PAGE_DEVICE_UNLINKED;
import static com.quavorio.jbl.portable.ui.activities.ConnectOldSpeakerActivityViewModel.PAGE_FINISH_SELF;
import static com.quavorio.jbl.portable.ui.activities.ConnectOldSpeakerActivityViewModel.PAGE_NORMAL_MODE_NO_NEARBY_DEVICE;
import static com.quavorio.jbl.portable.ui.activities.ConnectOldSpeakerActivityViewModel.PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE;
import static com.quavorio.jbl.portable.ui.activities.ConnectOldSpeakerActivityViewModel.PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE;
import static com.quavorio.jbl.portable.ui.activities.ConnectOldSpeakerActivityViewModel.PAGE_PARTY_MODE;
import static com.quavorio.jbl.portable.ui.activities.ConnectOldSpeakerActivityViewModel.PAGE_STEREO_MODE;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.BannerBGUtil;
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard;
import com.quavorio.jbl.portable.ui.customviews.HmToast;
import com.quavorio.jbl.portable.ui.fragments.BannerFragment;
import com.quavorio.jbl.portable.ui.fragments.ConnectOldSpeakerGuideFragment;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.utils.AudioChannel;

import java.util.List;

public class ConnectOldSpeakerActivity extends BaseActivity<ConnectOldSpeakerActivityViewModel> implements View.OnClickListener {
    private static final String TAG = "ConnectOldSpeakerActivity";
    /**
     * When true, the timeout and connect paths leave the guide dialog alone; it is reset to false
     * whenever a new guide dialog is shown.
     */
    private boolean showPBOn = false;
    /**
     * True while a connect request is pending. It keeps a second request from starting and tells
     * the timeout whether to show the toast; the timeout and startNewDashboard clear it.
     */
    private boolean connectionBLE = false;

    HmNormalCard oldCardPartyBoost;

    BannerFragment bannerFragment;


    /**
     * Fires when the connection attempt times out.
     */
    Handler handler = new Handler() {
        // Any message counts as the timeout; the only one sent is the delayed message 0 from
        // connectionBLE(). If the connect is still pending, the user gets a toast and the flag is
        // cleared so a later unlinked status can retry. The guide dialog is closed unless the
        // activity is finishing. Dismissal allows state loss because this can run after state is
        // saved, and any error from it is swallowed.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (connectionBLE) {
                HmToast.INSTANCE.show(ConnectOldSpeakerActivity.this, getString(R.string.connect_timeout));
                connectionBLE = false;
            }
            if (mConnectSpeakerGuideFragment != null && !showPBOn && !isFinishing()) {
                try {
                    mConnectSpeakerGuideFragment.dismissAllowingStateLoss();
                } catch (Exception ignore) {
                }
                mConnectSpeakerGuideFragment = null;
            }
        }
    };

    @Override
    protected ConnectOldSpeakerActivityViewModel createViewModel() {
        // Scoped to this activity's ViewModelStore, so the same view model instance is returned
        // across configuration changes; the shared factory builds it.
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(ConnectOldSpeakerActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored app language before inflating, so the layout resolves localized
        // strings.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_connect_new_speaker);
        // assignMainDevice() sets mainDevice only when a connected device matches the intent
        // address; with no match there is nothing to show, so the activity closes before touching
        // any view.
        if (mainDevice == null) {
            finish();
            return;
        }
        bannerFragment = (BannerFragment) getSupportFragmentManager().findFragmentById(R.id.banner);
        bannerFragment.showRename(false);
        bannerFragment.initModel(mainDevice);

        oldCardPartyBoost = findViewById(R.id.partyboost_card_new);
        oldCardPartyBoost.showButton(true);
        oldCardPartyBoost.setButtonOnClickListener(this);
        initCardPosition();
    }

    private void initCardPosition() {
        BannerBGUtil bannerBGUtil = new BannerBGUtil(this.getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) oldCardPartyBoost.getLayoutParams();
        // Places the card below the banner: top margin = banner height + menu_margin_top + menu_w
        // in pixels, e.g. 600 + 24 + 48 = 672.
        layoutParams.topMargin = (int) bannerBGUtil.getHeight() + getResources().getDimensionPixelSize(R.dimen.menu_margin_top) + getResources().getDimensionPixelSize(R.dimen.menu_w);
    }

    private void connectionBLE() {
        if (!connectionBLE) {
            connectionBLE = true;
            viewModel.connect();
            // Arms the 30-second (30 × 1000 ms) timeout that the handler processes.
            handler.sendEmptyMessageDelayed(0, 30 * 1000);
            // An open guide dialog switches to its getting-ready view while the connect runs.
            if (mConnectSpeakerGuideFragment != null && !showPBOn) {
                mConnectSpeakerGuideFragment.showGettingReady();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The guide dialog is torn down whenever the activity stops. dismissAllowingStateLoss
        // avoids the exception a plain dismiss raises once state is saved, and any other failure
        // is ignored.
        if (mConnectSpeakerGuideFragment != null) {
            try {
                mConnectSpeakerGuideFragment.dismissAllowingStateLoss();
            } catch (Exception ignore) {
            }
            mConnectSpeakerGuideFragment = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * connect to speaker fragment
     */
    private ConnectOldSpeakerGuideFragment mConnectSpeakerGuideFragment = null;

    public void showConnectSpeakerGuideFragment() {
        showPBOn = false;
        // Closes a guide that is already added before replacing it, so only one guide dialog is
        // shown at a time; a reference that is not added is simply overwritten.
        if (mConnectSpeakerGuideFragment != null && mConnectSpeakerGuideFragment.isAdded()) {
            mConnectSpeakerGuideFragment.dismiss();
            mConnectSpeakerGuideFragment = null;
        }
        mConnectSpeakerGuideFragment = new ConnectOldSpeakerGuideFragment();
        mConnectSpeakerGuideFragment.show(getSupportFragmentManager(), "ConnectOldSpeakerGuideFragment");
    }

    @Override
    protected void assignMainDevice() {
        // The extra may hold either the BLE address or the classic MAC. Both are compared
        // case-insensitively and the first match wins; with a null or empty list, or no match,
        // mainDevice keeps its previous value.
        String deviceStr = getIntent().getStringExtra("KEY_DEVICE_HOLDER");

        List<HmDevice> list = viewModel.getBtConnectedDeviceList();

        if (list != null) {
            Logger.d(TAG, "deviceStr size =  " + list.size() + " , list = " + list);
            if (!list.isEmpty()) {
                for (HmDevice device : list) {
                    if (deviceStr.equalsIgnoreCase(device.getBleAddress())
                            || deviceStr.equalsIgnoreCase(device.getDeviceMAC())) {
                        mainDevice = device;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only a view with id shadowLayout opens the guide; other clicks are ignored.
        switch (v.getId()) {
            case R.id.shadowLayout:
                showConnectSpeakerGuideFragment();
                break;

        }
    }

    @Override
    public void onChanged(Object data) {
        // Status strings come from the view model; PAGE_CONNECTED and any other unlisted value
        // fall through with no effect.
        if (PAGE_FINISH_SELF.equals(data)) {
            finish();
        } else if (PAGE_DEVICE_UNLINKED.equals(data)) {
            connectionBLE();
        } else if (PAGE_CONNECTED_LINKED.equals(data)) {
            startNewDashboard();
        } else if (PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE.equals(data) || PAGE_NORMAL_MODE_NO_NEARBY_DEVICE.equals(data)
                || PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE.equals(data) || PAGE_STEREO_MODE.equals(data) || PAGE_PARTY_MODE.equals(data)) {
            showPartyBoostCard((String) data);
        }
    }

    public void showPartyBoostCard(String status) {
        // Normal mode with no usable partner (no nearby speaker, or firmware that cannot link from
        // the phone) shows the plain connect-and-play text with the link icon.
        if (PAGE_NORMAL_MODE_NO_NEARBY_DEVICE.equals(status) || PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE.equals(status)) {
            oldCardPartyBoost.setTitle(R.string.partyboost);
            oldCardPartyBoost.setContent(R.string.connect_play);
            oldCardPartyBoost.setIcon(R.drawable.link);
        } else {
            oldCardPartyBoost.setTitle(R.string.partyboost);
            if (PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE.equals(status)) {
                oldCardPartyBoost.setContent(R.string.nearby_found);
                oldCardPartyBoost.setIcon(R.drawable.link_dot);
            } else if (PAGE_STEREO_MODE.equals(status)) {
                // Both stereo sides share one text. Only a left channel gets the left icon; every
                // other channel value, including an unknown one, gets the right icon.
                if (mainDevice.getChannel() == AudioChannel.STEREO_LEFT) {
                    oldCardPartyBoost.setContent(R.string.dashboard_modes_tutorial_capital_stereo_text);
                    oldCardPartyBoost.setIcon(R.drawable.stereo_l);
                } else {
                    oldCardPartyBoost.setContent(R.string.dashboard_modes_tutorial_capital_stereo_text);
                    oldCardPartyBoost.setIcon(R.drawable.stereo_r);
                }
            } else if (PAGE_PARTY_MODE.equals(status)) {
                oldCardPartyBoost.setContent(R.string.dashboard_modes_tutorial_capital_party_text);
                oldCardPartyBoost.setIcon(R.drawable.party_indicator);
            }
        }
    }


    private void startNewDashboard() {
        // Clearing the flag first keeps the still-queued timeout from showing a toast when it
        // fires later.
        connectionBLE = false;
        if (mConnectSpeakerGuideFragment != null) {
            mConnectSpeakerGuideFragment.dismiss();
            mConnectSpeakerGuideFragment = null;
        }
        Intent intent = new Intent(getApplicationContext(), NewDashboardActivity.class);
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. The dashboard gets
        // the device's connect address under the same extra key this screen reads, and this screen
        // then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
