/*
 * Shows the PartyBoost card for one Bluetooth speaker, tries to connect to it, and opens the
 * dashboard for that speaker once it is linked. The speaker is picked from the view model's list
 * of connected devices by the address in the launching intent. If nothing matches, the activity
 * finishes at once. Page strings from the view model arrive in onChanged, which finishes the
 * screen, starts a connection, opens the dashboard or restyles the card. A connection attempt sets
 * connectionBLE and queues a 30-second handler message that shows a timeout toast and dismisses
 * the guide dialog; startNewDashboard and that handler clear the flag.
 */
package com.quavorio.jbl.portable.ui.activities;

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
import com.quavorio.jbl.portable.ui.fragments.ConnectNewSpeakerGuideFragment;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.utils.AudioChannel;

import java.util.List;

public class ConnectNewSpeakerActivity extends BaseActivity<ConnectNewSpeakerActivityViewModel> implements View.OnClickListener {
    private static final String TAG = "ConnectNewSpeakerActivity";

    HmNormalCard newCardPartyBoost;

    BannerFragment bannerFragment;
    /**
     * Set once the current guide dialog has been switched to its getting-ready state. onClick
     * clears it before showing a new dialog so the new one can switch too.
     */
    private boolean showGettingReady = false;
    /**
     * True while a connection attempt started by connectionBLE() is pending. It blocks further
     * connect calls and timers until the timeout handler or startNewDashboard clears it.
     */
    private boolean connectionBLE = false;

    // Fires when the connection attempt times out
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only an attempt that is still pending produces the timeout toast; reaching the
            // dashboard has already cleared the flag.
            if (connectionBLE) {
                HmToast.INSTANCE.show(getApplicationContext(), getString(R.string.connect_timeout));
                connectionBLE = false;
            }
            // This runs 30 seconds after the attempt began, when the activity may be stopping. The
            // dialog is dismissed with state loss allowed and any exception ignored, and the step
            // is skipped once finish has been called.
            if (mConnectSpeakerGuideFragment != null && !isFinishing()) {
                try {
                    mConnectSpeakerGuideFragment.dismissAllowingStateLoss();
                } catch (Exception e) {
                }
                mConnectSpeakerGuideFragment = null;
            }
        }
    };

    private ConnectNewSpeakerGuideFragment mConnectSpeakerGuideFragment = null;

    @Override
    protected ConnectNewSpeakerActivityViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(ConnectNewSpeakerActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_connect_new_speaker);
        Logger.d(TAG, "onCreate: " + mainDevice);

        // mainDevice stays null when no connected device matched the intent address, and every
        // later step dereferences it, so the screen closes here.
        if (mainDevice == null) {
            finish();
            return;
        }

        bannerFragment = (BannerFragment) getSupportFragmentManager().findFragmentById(R.id.banner);
        bannerFragment.showRename(false);
        bannerFragment.initModel(mainDevice);
        newCardPartyBoost = findViewById(R.id.partyboost_card_new);
        newCardPartyBoost.showButton(true);
        newCardPartyBoost.setButtonOnClickListener(this);

        initCardPosition();
        Logger.d(TAG, "onCreate: done");
    }

    @Override
    protected void assignMainDevice() {
        // The extra may hold either a BLE address or a classic MAC. Each device is compared on
        // both, ignoring case, and the first match wins.
        String deviceStr = getIntent().getStringExtra("KEY_DEVICE_HOLDER");
        List<HmDevice> hmDeviceList = viewModel.getBtConnectedDeviceList();
        if (hmDeviceList != null) {
            Logger.d(TAG, "deviceStr size =  " + hmDeviceList.size() + " , list = " + hmDeviceList);
            if (!hmDeviceList.isEmpty()) {
                for (HmDevice device : hmDeviceList) {
                    if (deviceStr.equalsIgnoreCase(device.getBleAddress()) ||
                            deviceStr.equalsIgnoreCase(device.getDeviceMAC())) {
                        mainDevice = device;
                        return;
                    }
                }
            }
        }
    }

    private void initCardPosition() {
        BannerBGUtil bgUtil = new BannerBGUtil(getApplicationContext());

        // The card sits below the banner. For example, a banner height of 600 px, a
        // menu_margin_top of 40 px and a menu_w of 160 px give a top margin of 800 px. The layout
        // params object is changed in place.
        int margin = getResources().getDimensionPixelSize(R.dimen.menu_margin_top);
        RelativeLayout.LayoutParams partyBoostLp = (RelativeLayout.LayoutParams) newCardPartyBoost.getLayoutParams();
        partyBoostLp.topMargin = (int) bgUtil.getHeight() + margin + getResources().getDimensionPixelSize(R.dimen.menu_w);
    }


    private void connectionBLE() {
        // Because of this guard, repeated PAGE_DEVICE_UNLINKED pages during one attempt send only
        // one connect request and queue only one timeout.
        if (!connectionBLE) {
            connectionBLE = true;
            viewModel.connect();
            // Message 0 after 30000 ms is the timeout handled by the handler field; onDestroy
            // removes it if the activity goes first.
            handler.sendEmptyMessageDelayed(0, 30000);
            // Only an open guide dialog that has not yet shown its getting-ready state is updated.
            if (mConnectSpeakerGuideFragment != null && !showGettingReady) {
                showGettingReady = true;
                mConnectSpeakerGuideFragment.showGettingReady();
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending timeout so its handler never runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);


    }

    @Override
    protected void onStop() {
        super.onStop();
        // The guide dialog does not survive a stop. Exceptions from dismiss are swallowed and the
        // reference is cleared either way.
        if (mConnectSpeakerGuideFragment != null) {
            try {
                mConnectSpeakerGuideFragment.dismiss();
            } catch (Exception e) {
            }
            mConnectSpeakerGuideFragment = null;
        }
    }

    public void showConnectNewSpeakerGuideFragment() {
        // Any dialog still attached is dismissed first, so at most one guide dialog is tracked at
        // a time.
        if (mConnectSpeakerGuideFragment != null && mConnectSpeakerGuideFragment.isAdded()) {
            mConnectSpeakerGuideFragment.dismiss();
            mConnectSpeakerGuideFragment = null;
        }

        mConnectSpeakerGuideFragment = new ConnectNewSpeakerGuideFragment();
        mConnectSpeakerGuideFragment.show(this.getSupportFragmentManager(), "ConnectNewSpeakerGuideFragment");
    }

    @Override
    public void onChanged(Object page) {
        // Maps the page values defined by the view model: a finish request closes the screen, an
        // unlinked scan result starts connecting, a linked connection opens the dashboard, and the
        // five mode pages restyle the card. Other pages, such as PAGE_CONNECTED, are ignored.
        if (ConnectNewSpeakerActivityViewModel.PAGE_FINISH_SELF.equals(page)) {
            finish();
        } else if (ConnectNewSpeakerActivityViewModel.PAGE_DEVICE_UNLINKED.equals(page)) {
            connectionBLE();
        } else if (ConnectNewSpeakerActivityViewModel.PAGE_CONNECTED_LINKED.equals(page)) {
            startNewDashboard();
        } else if (ConnectNewSpeakerActivityViewModel.PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE.equals(page)
                || ConnectNewSpeakerActivityViewModel.PAGE_NORMAL_MODE_NO_NEARBY_DEVICE.equals(page)
                || ConnectNewSpeakerActivityViewModel.PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE.equals(page)
                || ConnectNewSpeakerActivityViewModel.PAGE_STEREO_MODE.equals(page)
                || ConnectNewSpeakerActivityViewModel.PAGE_PARTY_MODE.equals(page)
        ) {
            showPartyBoostCard((String) page);
        }

    }

    /**
     * The two pages with no link share the plain link icon and the connect text. Every other page
     * keeps the PartyBoost title and picks its own text and icon.
     */
    public void showPartyBoostCard(String page) {
        if (ConnectNewSpeakerActivityViewModel.PAGE_NORMAL_MODE_NO_NEARBY_DEVICE.equals(page) || ConnectNewSpeakerActivityViewModel.PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE.equals(page)) {
            newCardPartyBoost.setTitle(R.string.partyboost);
            newCardPartyBoost.setContent(R.string.connect_play);
            newCardPartyBoost.setIcon(R.drawable.link);
        } else {
            newCardPartyBoost.setTitle(R.string.partyboost);
            if (ConnectNewSpeakerActivityViewModel.PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE.equals(page)) {
                newCardPartyBoost.setContent(R.string.nearby_found);
                newCardPartyBoost.setIcon(R.drawable.link_dot);
            } else if (ConnectNewSpeakerActivityViewModel.PAGE_STEREO_MODE.equals(page)) {
                // Any channel other than STEREO_LEFT, including unknown values, gets the
                // right-side icon; both sides use the same text.
                if (mainDevice.getChannel() == AudioChannel.STEREO_LEFT) {
                    newCardPartyBoost.setContent(R.string.dashboard_modes_tutorial_capital_stereo_text);
                    newCardPartyBoost.setIcon(R.drawable.stereo_l);
                } else {
                    newCardPartyBoost.setContent(R.string.dashboard_modes_tutorial_capital_stereo_text);
                    newCardPartyBoost.setIcon(R.drawable.stereo_r);
                }
            } else if (ConnectNewSpeakerActivityViewModel.PAGE_PARTY_MODE.equals(page)) {
                newCardPartyBoost.setContent(R.string.dashboard_modes_tutorial_capital_party_text);
                newCardPartyBoost.setIcon(R.drawable.party_indicator);
            }
        }
    }

    private void startNewDashboard() {
        // Clearing the flag first makes a timeout message that is still queued skip its toast.
        connectionBLE = false;
        if (mConnectSpeakerGuideFragment != null) {
            mConnectSpeakerGuideFragment.dismiss();
            mConnectSpeakerGuideFragment = null;
        }
        Intent intent = new Intent(getApplicationContext(), NewDashboardActivity.class);
        // The dashboard gets the device's connect address under the same key that assignMainDevice
        // reads here.
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The screen finishes after launching the dashboard so the user does not come back to it.
        finish();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the view with id shadowLayout is handled. Clearing showGettingReady lets the
            // fresh dialog switch to its getting-ready state on the next connection attempt.
            case R.id.shadowLayout:
                showGettingReady = false;
                showConnectNewSpeakerGuideFragment();
                break;

        }
    }

}
