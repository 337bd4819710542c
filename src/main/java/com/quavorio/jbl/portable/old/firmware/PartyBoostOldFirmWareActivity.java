/*
 * Shows a PartyBoost pairing screen that lets the main speaker be grouped in party or stereo mode.
 * The view model publishes party state, stereo state, the connected device list, the mode string
 * and a loading flag, and one observer class per value updates the views. The shared mode field
 * ties them together: the state and mode observers write it, and DevicesObserver reads it to
 * decide how to pad, order and label the device slots. Clicks are forwarded to the view model, and
 * string events arriving in onChanged close the screen, open discovery or push a tutorial fragment
 * onto the back stack.
 */
package com.quavorio.jbl.portable.old.firmware;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.ui.activities.HelpActivity;
import com.quavorio.jbl.portable.ui.activities.ProductListActivity;
import com.quavorio.jbl.portable.ui.customviews.PartyBoostPartyLayout;
import com.quavorio.jbl.portable.ui.customviews.PartyBoostStereoLayout;
import com.quavorio.jbl.portable.ui.fragments.PartyBoostTutorialFragment;
import com.quavorio.jbl.portable.ui.fragments.StereoModeHelpGuidFragment;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.Util;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.utils.AudioChannel;

import java.util.LinkedList;

public class PartyBoostOldFirmWareActivity extends BaseActivity<OldFirmwareViewModel> {

    private PartyBoostPartyLayout partyLayout;

    private PartyBoostStereoLayout stereoLayout;

    private ImageView partyImage;

    private ImageView stereoImage;

    /**
     * Holds one of the strings "NONE", "PARTY", "STEREO" or "SINGLE_DEVICE" compared below. It is
     * overwritten by ModeObserver and by both state observers, so the last writer decides how the
     * next device list is laid out.
     */
    private String mode = "NONE";

    private ConstraintLayout buttonLayout;

    private ConstraintLayout refreshLayout;

    @Override
    protected OldFirmwareViewModel createViewModel() {
        // The provider is built on this activity's ViewModelStore, so the view model lives as long
        // as the activity's store and is shared by every observer registered here.
        return (new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance())).get(OldFirmwareViewModel.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupScreen(true);
        setContentView(R.layout.activity_party_boost_old_firmware);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.dashboar_gradient_end_color), true);
        }

        // The second argument makes the callback fire for nested child fragments too, not only for
        // those added directly. It must be removed again in onDestroy.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(this.backStackListener, true);

        partyImage = findViewById(R.id.party_imageView);
        stereoImage = findViewById(R.id.stereo_imageView);
        buttonLayout = findViewById(R.id.cl_buttons);
        refreshLayout = findViewById(R.id.cl_refresh_speaker);
        partyLayout = findViewById(R.id.party_devices);
        stereoLayout = findViewById(R.id.stereo_devices);

        // The observers below read the device, so without one the screen closes.
        if (mainDevice != null) {
            LinkedList<HmDevice> list = new LinkedList<>();
            list.add(mainDevice);
            partyLayout.drawDeviceIcon(list, false);
            partyLayout.setDeviceName(mainDevice.getDeviceName(), 1);
        } else {
            finish();
            return;
        }

        ((OldFirmwareViewModel) viewModel).getPartyState().observe(this, new PartyStateObserver());
        ((OldFirmwareViewModel) viewModel).getStereoState().observe(this, new StereoStateObserver());
        ((OldFirmwareViewModel) viewModel).getDevices().observe(this, new DevicesObserver());
        ((OldFirmwareViewModel) viewModel).getMode().observe(this, new ModeObserver());
        ((OldFirmwareViewModel) viewModel).getLoading().observe(this, new LoadingObserver());
        // Runs only after all five observers are attached, so whatever the refresh publishes
        // reaches them.
        viewModel.refreshState();

        setupToolbar(true, getString(R.string.partyboost), true, new BaseActivity.ToolbarCallbacks() {
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this.backStackListener);
    }

    /**
     * Replaces whatever sits in the container with paramFragment. When paramBoolean is true the
     * transaction goes on the back stack under the same tag, so pressing back restores the screen
     * below.
     */
    public void showFragment(String paramString, boolean paramBoolean, Fragment paramFragment) {
        FragmentTransaction w1 = getSupportFragmentManager().beginTransaction();
        w1.replace(R.id.container, paramFragment, paramString);
        if (paramBoolean)
            w1.addToBackStack(paramString);
        try {
            w1.commit();
        } catch (IllegalStateException illegalStateException) {
            // commit throws IllegalStateException once the activity's state has been saved. The
            // exception is caught here, so the fragment is simply not shown.
            return;
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy. When the last tutorial fragment's view goes
     * away, it restores the screen and pulls fresh state, because the device situation may have
     * changed while the tutorial was shown.
     */
    private FragmentManager.FragmentLifecycleCallbacks backStackListener = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewDestroyed(FragmentManager paramN, Fragment paramFragment) {
            super.onFragmentViewDestroyed(paramN, paramFragment);
            // Only when the back stack is empty is the screen set up again and the state refreshed.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                PartyBoostOldFirmWareActivity.this.setupScreen(true);
                ((OldFirmwareViewModel) viewModel).refreshState();
            }
        }
    };

    @Override
    public void onChanged(Object event) {
        if ("PAGE_FINISH_SELF".equals(event)) {
            finish();
        } else if ("PAGE_PREVIOUS".equals(event)) {
            finishAfterTransition();
        } else if ("PAGE_BACK_DISCOVERY".equals(event)) {
            finishAfterTransition();
            openDiscovery();
        } else {
            Fragment fragment;
            Bundle bundle;
            // A fragment already registered under the tag is reused, otherwise a new one is made.
            // Its arguments are replaced each time. All three tutorial branches read mainDevice
            // without a null check.
            if ("PartyTutorialFragment".equals(event)) {
                fragment = getSupportFragmentManager().findFragmentByTag("PartyTutorialFragment");
                if (fragment == null) {
                    fragment = new PartyBoostTutorialFragment();
                }
                bundle = new Bundle();
                bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
                fragment.setArguments(bundle);
                showFragment("PartyTutorialFragment", true, fragment);
            } else if ("StereoTutorialFragment".equals(event)) {
                fragment = getSupportFragmentManager().findFragmentByTag("StereoTutorialFragment");
                if (fragment == null) {
                    fragment = new StereoModeHelpGuidFragment();
                }
                ((StereoModeHelpGuidFragment) fragment).setmmFragmentManager(getSupportFragmentManager());
                bundle = new Bundle();
                bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
                fragment.setArguments(bundle);
                showFragment("StereoTutorialFragment", true, fragment);
            } else if ("PartyBleGuideFragment".equals(event)) {
                fragment = getSupportFragmentManager().findFragmentByTag("PartyBleGuideFragment");
                if (fragment == null) {
                    fragment = new PartyBleGuideFragment();
                }
                bundle = new Bundle();
                bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
                fragment.setArguments(bundle);
                showFragment("PartyBleGuideFragment", true, fragment);
            }
        }
    }

    public void onClickGuide(View view) {
        // These handlers only forward to the view model. Any visible change comes back through the
        // LiveData observers or onChanged.
        viewModel.onGuideClicked();
    }

    public void onClickParty(View view) {
        viewModel.onPartyClicked();
    }

    public void onClickStereo(View view) {
        viewModel.onStereoClicked();
    }

    public void onSwitchChannel(View view) {
        viewModel.switchChannel();
        // The icons are swapped at once, without waiting for a new device list from the view
        // model.
        stereoLayout.swapImages();
    }

    public void onClickEnd(View view) {
        openHelp();
    }

    private class ModeObserver implements Observer<String> {
        @Override
        public void onChanged(String s) {
            // Only stores the value. The next device list read by DevicesObserver uses it.
            mode = s;
        }
    }

    private class LoadingObserver implements Observer<Boolean> {
        @Override
        public void onChanged(Boolean aBoolean) {
            // The value is unboxed, so null would throw. While loading, the buttons are hidden and
            // the refresh view shown; otherwise the reverse.
            boolean isLoading = aBoolean;
            buttonLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            refreshLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    private class DevicesObserver implements Observer<LinkedList<HmDevice>> {

        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onChanged(LinkedList<HmDevice> hmDevices) {
            // Starts as a blank device rather than null, so if no entry qualifies, the name of a
            // freshly constructed HmDevice is shown in the other slot.
            HmDevice hmDeviceRight = new HmDevice();
            LinkedList<HmDevice> deviceList = new LinkedList<>();

            if (hmDevices != null) {
                // Pick the connected device that is not the current one
                for (HmDevice hmDevice : hmDevices) {
                    // deviceList copies every entry, nulls included, so its size is the size of the
                    // incoming list.
                    deviceList.add(hmDevice);

                    // An entry with a null MAC, or a non-empty MAC different from the main
                    // device's, is taken as the partner. Later matches overwrite earlier ones, so
                    // the last qualifying entry wins. Example: [main (MAC A), B (MAC B)] gives B.
                    // An entry with an empty MAC matches neither test.
                    if (hmDevice != null && hmDevice.getDeviceMAC() == null) {
                        hmDeviceRight = hmDevice;
                    } else if (hmDevice != null && !TextUtils.isEmpty(hmDevice.getDeviceMAC()) && !hmDevice.getDeviceMAC().equalsIgnoreCase(mainDevice.getDeviceMAC())) {
                        hmDeviceRight = hmDevice;
                    }
                }

                // In party mode the main device always sits in slot 1.
                if ("PARTY".equals(mode)) {
                    if (deviceList.size() == 1) {
                        // With only the main device, a blank is appended so the layout draws two
                        // icons, e.g. [main] becomes [main, blank], and the second slot is marked
                        // empty with no name.
                        deviceList.add(1, new HmDevice());
                        partyLayout.setEmptySlotVisible(true);
                        partyLayout.setDeviceName("", 2);
                        partyLayout.setDeviceName(mainDevice.getDeviceName(), 1);
                    } else if (deviceList.size() == 2) {
                        if (hmDeviceRight != null) {
                            partyLayout.setDeviceName(hmDeviceRight.getDeviceName(), 2);
                        }

                        partyLayout.setDeviceName(mainDevice.getDeviceName(), 1);
                        partyLayout.setEmptySlotVisible(false);
                    } else if (deviceList.size() > 2) {
                        // With three or more devices, the main device's name goes to slot 3 and
                        // slot 2's label is left as it was.
                        partyLayout.setDeviceName(mainDevice.getDeviceName(), 3);
                        partyLayout.setEmptySlotVisible(false);
                    }
                } else if ("STEREO".equals(mode)) {
                    // When the main device plays the left channel, it stays first in the list and
                    // is the primary on the left.
                    if (AudioChannel.STEREO_LEFT == mainDevice.getChannel()) {
                        if (deviceList.size() == 1) {
                            // [main] becomes [main, blank], and the right half is marked empty.
                            deviceList.add(1, new HmDevice());
                            stereoLayout.setRightEmpty(true);
                            stereoLayout.setDeviceNameRight("");
                        } else {
                            if (hmDeviceRight != null) {
                                stereoLayout.setDeviceNameRight(hmDeviceRight.getDeviceName());
                            }
                            stereoLayout.setRightEmpty(false);
                            stereoLayout.setLeftEmpty(false);
                        }
                        stereoLayout.setLeftPrimary(true);
                        stereoLayout.setRightPrimary(false);
                        stereoLayout.setDeviceNameLeft(mainDevice.getDeviceName());
                    } else {
                        if (deviceList.size() == 1) {
                            // Here the main device is on the right, so the blank is inserted in
                            // front: [main] becomes [blank, main].
                            deviceList.add(0, new HmDevice());
                            stereoLayout.setLeftEmpty(true);
                            stereoLayout.setDeviceNameLeft("");
                        } else if (deviceList.size() > 1) {
                            // Reorders so the partner is drawn left and the main device right. For
                            // example, [main, B] becomes [B, main]. If there are more than two
                            // entries, the entries after index 1 stay as they were.
                            deviceList.set(0, hmDeviceRight);
                            deviceList.set(1, mainDevice);
                            if (hmDeviceRight != null) {
                                stereoLayout.setDeviceNameLeft(hmDeviceRight.getDeviceName());
                            }
                            stereoLayout.setLeftEmpty(false);
                            stereoLayout.setRightEmpty(false);
                        }
                        stereoLayout.setLeftPrimary(false);
                        stereoLayout.setRightPrimary(true);
                        stereoLayout.setDeviceNameRight(mainDevice.getDeviceName());
                    }
                } else {
                    // For any other mode, all empty-slot markers are cleared and only the main
                    // device is labelled.
                    partyLayout.setEmptySlotVisible(false);
                    stereoLayout.setLeftEmpty(false);
                    stereoLayout.setRightEmpty(false);

                    if ("STEREO".equals(mode)) {
                        partyLayout.setVisibility(View.GONE);
                        stereoLayout.setVisibility(View.VISIBLE);
                    } else {
                        partyLayout.setVisibility(View.VISIBLE);
                        stereoLayout.setVisibility(View.GONE);
                    }

                    partyLayout.setDeviceName(mainDevice.getDeviceName(), 1);
                }
            }

            // subList(0, 1) is a view of deviceList that holds only the first device. If hmDevices was
            // null, deviceList is empty and the else branch passes the empty list.
            if (("NONE".equals(mode) || "SINGLE_DEVICE".equals(mode)) && deviceList.size() > 0) {
                partyLayout.drawDeviceIcon(deviceList.subList(0, 1), true);
                stereoLayout.drawDeviceIcon(deviceList.subList(0, 1));
            } else {
                // With more than two devices, the party layout gets a background chosen from the
                // main device's product id before the icons are drawn.
                if (deviceList.size() > 2) {
                    partyLayout.setMasterBackground(Util.getMasterBackgroundResID(mainDevice.getDevicePid()));
                }
                partyLayout.drawDeviceIcon(deviceList, false);
                stereoLayout.drawDeviceIcon(deviceList);
            }
        }
    }

    private class StereoStateObserver implements Observer<Integer> {
        @Override
        public void onChanged(Integer num) {
            // The Integer is unboxed, so a null value would throw. Values other than 0, 1 and 2
            // change nothing.
            int state = num;
            switch (state) {
                case 0:
                    // 0 dims the inactive icon to half opacity, and 1 shows it at full opacity.
                    // Only 2 switches the layout.
                    stereoImage.setAlpha(0.5f);
                    stereoImage.setImageResource(R.drawable.stereo_not_active_icon);
                    return;

                case 1:
                    stereoImage.setAlpha(1.0f);
                    stereoImage.setImageResource(R.drawable.stereo_not_active_icon);
                    return;

                case 2:
                    stereoImage.setAlpha(1.0f);
                    stereoImage.setImageResource(R.drawable.stereo_active_icon);
                    partyLayout.setVisibility(View.GONE);
                    stereoLayout.setVisibility(View.VISIBLE);
                    // The swap listener is attached only while stereo is active.
                    // PartyStateObserver removes it again when party becomes active.
                    stereoLayout.setSwapChannelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onSwitchChannel(view);
                        }
                    });
                    // Marks stereo as the current mode so the next device list is laid out in left
                    // and right channel order.
                    mode = "STEREO";
                    return;

            }
        }
    }

    private void openHelp() {
        Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
        // Passes the main device's connect address under the same key the tutorial fragments
        // receive.
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        startActivity(intent);
    }

    private void openDiscovery() {
        Intent intent = new Intent(getApplicationContext(), ProductListActivity.class);
        intent.putExtra("screen_msg_action", "screen_msg_action_discovery");
        // CLEAR_TOP lets an existing product list instance in the task be brought forward, with
        // the activities above it cleared, rather than stacking a new one. It starts with a scene
        // transition from this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    private class PartyStateObserver implements Observer<Integer> {
        @Override
        public void onChanged(Integer num) {
            // Every party update resets mode to "NONE" first, and only state 2 sets it to "PARTY".
            // So a party value of 0 or 1 received after stereo became active also leaves mode at
            // "NONE".
            if (!mode.equalsIgnoreCase("NONE"))
                mode = "NONE";
            // Unboxed like the stereo state, so null would throw. Unknown values leave the image
            // unchanged but still reset mode.
            int state = num;
            switch (state) {
                case 0:
                    partyImage.setAlpha(0.5f);
                    partyImage.setImageResource(R.drawable.party_inactive_icon);
                    return;

                case 1:
                    partyImage.setAlpha(1.0f);
                    partyImage.setImageResource(R.drawable.party_inactive_icon);
                    return;

                case 2:
                    partyImage.setAlpha(1.0f);
                    partyImage.setImageResource(R.drawable.party_active_icon);
                    partyLayout.setVisibility(View.VISIBLE);
                    stereoLayout.setVisibility(View.GONE);
                    // The stereo layout is hidden, so its swap listener is cleared as well.
                    stereoLayout.setSwapChannelListener((View.OnClickListener) null);
                    mode = "PARTY";
                    return;

            }
        }
    }
}
