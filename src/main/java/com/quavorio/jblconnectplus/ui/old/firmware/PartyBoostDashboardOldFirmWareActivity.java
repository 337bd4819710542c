/*
 * Runs a dashboard screen that shows the main device and any linked devices in a party or a stereo
 * layout, driven by live data from a PartyBoostViewModel. onCreate binds the views, registers the
 * view model as a device listener and attaches one observer per live-data stream. The observers
 * share the currentMode string: the mode, party and stereo observers write it, and the device-list
 * observer reads it to pick and fill a layout. Navigation names from the view model finish the
 * activity, open discovery, or put a tutorial or guide fragment into the container through
 * showFragment, which hides the toolbar. A fragment lifecycle callback brings the toolbar back and
 * refreshes once the back stack is empty again.
 */
package com.quavorio.jblconnectplus.ui.old.firmware;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.engine.managers.AudioModeManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.mvvm.base.BaseActivity;
import com.quavorio.jblconnectplus.presentation.viewmodels.PartyBoostViewModel;
import com.quavorio.jblconnectplus.reskin.HelpActivity;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.jblconnectplus.ui.customviews.PartyBoostPartyLayout;
import com.quavorio.jblconnectplus.ui.customviews.PartyBoostStereoLayout;
import com.quavorio.jblconnectplus.ui.fragments.PartyTutorialFragment;
import com.quavorio.jblconnectplus.ui.fragments.StereoTutorialFragment;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;

import java.util.LinkedList;

public class PartyBoostDashboardOldFirmWareActivity extends BaseActivity<PartyBoostViewModel> {
    private static final String TAG = "PartyBoostDashboardOldFirmWareActivity";
    private ImageView partyImage, stereoImage;
    private ConstraintLayout buttonsLayout, refreshLayout;
    private PartyBoostPartyLayout partyLayout;
    private PartyBoostStereoLayout stereoLayout;
    /**
     * Mode string shared by the observers; the code compares it against "NONE", "PARTY", "STEREO"
     * and "SINGLE_DEVICE", but ModeObserver can store any string it receives. Starting at "NONE"
     * means the device-list observer shows only the first image until a mode arrives.
     */
    private String currentMode = "NONE";
    /**
     * Registered recursively in onCreate, so it runs whenever any fragment's view is destroyed,
     * nested fragments included; it only acts once the back stack is empty.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentCallback = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
            super.onFragmentViewDestroyed(fm, fragment);
            // An empty back stack means the last tutorial or guide pushed by showFragment has been
            // popped, so the dashboard is visible again and its toolbar and device state are
            // restored.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                showToolbar(true);
                viewModel.refresh();
                viewModel.registerListener((DeviceEventListener) viewModel);
            }
        }
    };


    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PartyBoostDashboardOldFirmWareActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    @NonNull
    protected PartyBoostViewModel createViewModel() {
        // The factory builds the view model, and ViewModelProviders keeps the same instance across
        // configuration changes of this activity.
        return ViewModelProviders.of(this, new PartyBoostViewModelFactory()).get(PartyBoostViewModel.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_boost_dashboard_old_firmware);


        // The window bar flags exist from API 21; the translucent flag is cleared so that the
        // colour set below is drawn behind the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.dashboar_gradient_end_color), true);
        }


        // Registered before the first refresh below so that device events reach the view model
        // from the start.
        viewModel.registerListener(viewModel);
        // The true argument extends the callback to child fragment managers as well as this one.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallback, true);


        partyImage = findViewById(R.id.party_imageView);
        stereoImage = findViewById(R.id.stereo_imageView);
        buttonsLayout = findViewById(R.id.cl_buttons);
        refreshLayout = findViewById(R.id.cl_refresh_speaker);
        partyLayout = findViewById(R.id.party_devices);
        stereoLayout = findViewById(R.id.stereo_devices);

        // Seeds the party layout with the main device's image and name in slot 1 before any live
        // data arrives; without a main device the layouts stay empty until DeviceListObserver
        // fills them.
        JBLDeviceModel current = DeviceManager.getInstance().getMainDevice();
        if (current != null) {
            DebugLog.d(TAG + " arole set to: " + current.getRole() + " for " + current.getMacKey() + "  " + this);

            LinkedList<Drawable> deviceImages = new LinkedList<>();
            Drawable image = DeviceImages2.getDeviceImage(getApplicationContext(), current);
            if (image != null) {
                deviceImages.add(image);
            }
            partyLayout.setImageDrawables(deviceImages, false);
            partyLayout.setDeviceName(current.getDeviceName(), 1);
        }


        // Each observer is bound to this activity's lifecycle; the refresh is requested only after
        // all six are attached.
        viewModel.getPartyState().observe(this, new PartyStateObserver());
        viewModel.getStereoState().observe(this, new StereoStateObserver());
        viewModel.getNavigation().observe(this, new NavigationObserver());
        viewModel.getDevices().observe(this, new DeviceListObserver());
        viewModel.getMode().observe(this, new ModeObserver());
        viewModel.getButtonsVisible().observe(this, new ButtonsVisibilityObserver());
        viewModel.refresh();


        // The toolbar action listener does nothing, so the toolbar action has no effect on this
        // screen.
        setupToolbar(true, getString(R.string.partyboost), true, new ActionListener() {
            @Override
            public void onAction() {
            }
        });

        setToolbarExtraVisible(false);
    }

    public void onClickParty(View view) {
        viewModel.selectParty();
    }

    /**
     * The stereo images are swapped locally right away, without waiting for a new device list to
     * redraw them.
     */
    public void onSwitchChannel(View view) {
        viewModel.switchChannel();
        stereoLayout.swapImages();
    }

    public void onClickStereo(View view) {
        viewModel.selectStereo();
    }

    /**
     * The end button on this screen opens the help screen.
     */
    @Override
    public void onClickEnd(View view) {
        openHelp();
    }

    public void onClickGuide(View view) {
        viewModel.openGuide();
    }

    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.trackScreen("Old PartyBoost Screen", this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the callback does not outlive the activity.
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallback);
    }

    /**
     * Rebuilds both layouts from each device list: it collects one image per device that has one,
     * picks a second device to name, then fills slots based on currentMode and the number of
     * images.
     */
    private class DeviceListObserver implements Observer<LinkedList<JBLDeviceModel>> {
        @Override
        public void onChanged(LinkedList<JBLDeviceModel> deviceList) {
            DebugLog.d(TAG + " onChanged start,  currentMode is " + currentMode);
            // Starts as a blank model, so "other" names a blank device when no device in the list
            // differs from the main one.
            JBLDeviceModel other = new JBLDeviceModel();
            JBLDeviceModel current = DeviceManager.getInstance().getMainDevice();
            LinkedList<Drawable> deviceImagesList = new LinkedList<>();
            if (deviceList != null) {
                for (JBLDeviceModel device : deviceList) {
                    Drawable image = DeviceImages2.getDeviceImage(getApplicationContext(), device);
                    if (image != null) deviceImagesList.add(image);

                    // A device counts as the other one when its mac key is null, or non-empty and
                    // different from the main device's; the last match wins. For example, with
                    // main device A and list [A, B], other becomes B.
                    if ((device != null && device.macKey == null) || ((device != null && !TextUtils.isEmpty(device.macKey)) && (current != null && !device.macKey.equals(current.macKey)))) {
                        other = device;
                    }
                }

                // Without a main device it returns before any layout is touched, and the collected
                // images are dropped.
                if (current == null) return;

                // In party mode a single image gets a placeholder speaker in slot 2 and a spinner;
                // two images name both slots; three or more name slot 3 with the main device's
                // name. For example, list [A] becomes [A image, placeholder] with slot 2's name
                // cleared.
                if ("PARTY".equals(currentMode)) {
                    if (deviceImagesList.size() == 1) {
                        deviceImagesList.add(1, getDrawable(R.drawable.default_speaker));
                        partyLayout.showLoader(true);
                        partyLayout.setDeviceName("", 2);
                        partyLayout.setDeviceName(current.getDeviceName(), 1);
                    } else if (deviceImagesList.size() == 2) {
                        if (other != null)
                            partyLayout.setDeviceName(other.getDeviceName(), 2);
                        partyLayout.setDeviceName(current.getDeviceName(), 1);
                        partyLayout.showLoader(false);
                    } else if (deviceImagesList.size() > 2) {
                        partyLayout.setDeviceName(current.getDeviceName(), 3);
                        partyLayout.showLoader(false);
                    }

                } else if ("STEREO".equals(currentMode)) {
                    // Main device on the left channel: a lone image gets a placeholder appended on
                    // the right, and the left side is marked primary.
                    if ("LEFT_CHANNEL".equals(current.getLeftRightNoneChannel())) {
                        if (deviceImagesList.size() == 1) {
                            deviceImagesList.add(1, getDrawable(R.drawable.default_speaker));
                            stereoLayout.showRightLoader(true);
                            stereoLayout.setDeviceNameRight("");
                        } else {
                            if (other != null)
                                stereoLayout.setDeviceNameRight(other.getDeviceName());
                            stereoLayout.showRightLoader(false);
                            stereoLayout.showLeftLoader(false);
                        }

                        stereoLayout.setLeftPrimary(true);
                        stereoLayout.setRightPrimary(false);
                        stereoLayout.setDeviceNameLeft(current.getDeviceName());

                    } else {
                        // Main device on the right: a lone image gets a placeholder inserted at
                        // index 0 so the main device shifts to the right slot.
                        if (deviceImagesList.size() == 1) {
                            deviceImagesList.add(0, getDrawable(R.drawable.default_speaker));
                            stereoLayout.showLeftLoader(true);
                            stereoLayout.setDeviceNameLeft("");
                        } else if (deviceImagesList.size() > 1) {
                            // With two or more images, slot 0 is forced to the other device and
                            // slot 1 to the main one, whatever order the list had. For example,
                            // [A(main), B] becomes [B image, A image]; a slot keeps its list image
                            // when no image is found.
                            Drawable another = DeviceImages2.getDeviceImage(getApplicationContext(), other);
                            if (another != null)
                                deviceImagesList.set(0, another);

                            Drawable currentOne = DeviceImages2.getDeviceImage(getApplicationContext(), current);
                            if (currentOne != null)
                                deviceImagesList.set(1, currentOne);

                            if (other != null)
                                stereoLayout.setDeviceNameLeft(other.getDeviceName());

                            stereoLayout.showLeftLoader(false);
                            stereoLayout.showRightLoader(false);
                        }

                        stereoLayout.setLeftPrimary(false);
                        stereoLayout.setRightPrimary(true);
                        stereoLayout.setDeviceNameRight(current.getDeviceName());
                    }
                } else {
                    // With a mode other than party or stereo, all loaders are hidden, the party
                    // layout is shown with the stereo layout hidden, and the main device's name
                    // goes in slot 1.
                    partyLayout.showLoader(false);
                    stereoLayout.showLeftLoader(false);
                    stereoLayout.showRightLoader(false);
                    if ("STEREO".equals(currentMode)) {
                        partyLayout.setVisibility(View.GONE);
                        stereoLayout.setVisibility(View.VISIBLE);
                    } else {
                        partyLayout.setVisibility(View.VISIBLE);
                        stereoLayout.setVisibility(View.GONE);
                    }
                    partyLayout.setDeviceName(current.getDeviceName(), 1);
                }
            }


            // In "NONE" or "SINGLE_DEVICE" mode both layouts get only the first image, as a
            // one-item subList view. A null device list reaches this point with an empty image
            // list and takes the else branch.
            if (("NONE".equals(currentMode) || "SINGLE_DEVICE".equals(currentMode)) && deviceImagesList.size() > 0) {
                partyLayout.setImageDrawables(deviceImagesList.subList(0, 1), true);
                stereoLayout.setImageDrawables(deviceImagesList.subList(0, 1));
            } else {
                // Only three or more images get the master background behind the party layout.
                if (deviceImagesList.size() > 2) {
                    partyLayout.setMasterBackground(DeviceImages2.getMasterBackground());
                }


                partyLayout.setImageDrawables(deviceImagesList, false);
                stereoLayout.setImageDrawables(deviceImagesList);
            }
        }
    }

    /**
     * Maps navigation names to actions: an empty or null name finishes at once, "back" and
     * "backToDiscovery" match ignoring case, and fragment names must match exactly.
     */
    private class NavigationObserver implements Observer<String> {
        @Override
        public void onChanged(String name) {
            if (TextUtils.isEmpty(name))
                finish();
            else if (name.equalsIgnoreCase("back"))
                finishAfterTransition();
            else if (name.equalsIgnoreCase("backToDiscovery")) {
                // The activity finishes with its exit transition before discovery starts with its
                // own scene transition.
                finishAfterTransition();
                launchDiscovery();
            } else if ("PartyTutorialFragment".equals(name)) {


                // An existing fragment with this tag is reused, so repeated navigation does not
                // build a second instance.
                Fragment partyTutorialFragment = getSupportFragmentManager().findFragmentByTag(name);

                if (partyTutorialFragment == null) {
                    partyTutorialFragment = new PartyTutorialFragment();
                }
                showFragment(name, true, partyTutorialFragment);


            } else if ("StereoTutorialFragment".equals(name)) {


                Fragment stereoTutorialFragment = getSupportFragmentManager().findFragmentByTag(name);

                if (stereoTutorialFragment == null) {
                    stereoTutorialFragment = new StereoTutorialFragment();
                }
                showFragment(name, true, stereoTutorialFragment);
            } else if ("PartyBleGuideFragment".equals(name)) {


                // The "PartyBleGuideFragment" name opens a FirmwareFragment, and that name is also
                // its tag and back stack name.
                Fragment firmwareFragment = getSupportFragmentManager().findFragmentByTag(name);

                if (firmwareFragment == null) {
                    firmwareFragment = new FirmwareFragment();
                }
                showFragment(name, true, firmwareFragment);
            }
        }
    }

    /**
     * Value 0 dims the stereo icon to half alpha and value 1 shows it at full alpha, both with the
     * inactive icon. Value 2 switches the screen to stereo, and any other value is ignored.
     */
    private class StereoStateObserver implements Observer<Integer> {
        @Override
        public void onChanged(Integer error) {
            switch (error) {
                case 0:
                    stereoImage.setAlpha(0.5f);
                    stereoImage.setImageResource(R.drawable.stereo_not_active_icon);
                    break;
                case 1:
                    stereoImage.setAlpha(1.0f);
                    stereoImage.setImageResource(R.drawable.stereo_not_active_icon);
                    break;
                case 2:
                    stereoImage.setAlpha(1.0f);
                    stereoImage.setImageResource(R.drawable.stereo_active_icon);
                    partyLayout.setVisibility(View.GONE);

                    stereoLayout.setVisibility(View.VISIBLE);
                    // The swap listener is set only here, so the channel-swap control in the
                    // stereo layout works only after stereo becomes active.
                    stereoLayout.setSwapChannelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSwitchChannel(v);
                        }
                    });
                    // Setting the mode here sends later device-list updates down the stereo
                    // branch; usage and analytics are recorded on every emission of 2, not just
                    // the first.
                    currentMode = "STEREO";
                    AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.STEREO, 1);

                    Analytics.logEvent("audio_mode_stereo");
                    Analytics.setProperty("audio_mode", "stereo");
                    break;
            }
        }
    }

    private class PartyStateObserver implements Observer<Integer> {
        @Override
        public void onChanged(Integer error) {
            // Every party-state emission first resets the mode to "NONE", so a 0 or 1 arriving
            // after stereo was active also clears the stereo mode.
            if (!currentMode.equalsIgnoreCase("NONE")) {
                currentMode = "NONE";
            }

            switch (error) {
                case 0:
                    partyImage.setAlpha(0.5f);
                    partyImage.setImageResource(R.drawable.party_inactive_icon);
                    break;
                case 1:
                    partyImage.setAlpha(1.0f);
                    partyImage.setImageResource(R.drawable.party_inactive_icon);
                    break;
                case 2:
                    partyImage.setAlpha(1.0f);
                    partyImage.setImageResource(R.drawable.party_active_icon);
                    partyLayout.setVisibility(View.VISIBLE);
                    stereoLayout.setVisibility(View.GONE);
                    // The swap listener is removed so the stereo channel swap cannot fire while
                    // the party layout is active.
                    stereoLayout.setSwapChannelListener(null);
                    currentMode = "PARTY";
                    AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.PARTY, 1);


                    Analytics.logEvent("audio_mode_party");
                    Analytics.setProperty("audio_mode", "party");
                    break;
            }
        }
    }

    /**
     * Replaces whatever fragment is in the container; adding the tag to the back stack lets
     * fragmentCallback later see the count fall to zero and restore the toolbar.
     */
    public void showFragment(String tag, boolean backstack, Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        if (backstack)
            ft.addToBackStack(tag);
        // The toolbar is hidden after this block only when the commit succeeded.
        try {
            ft.commit();
        } catch (IllegalStateException e) {
            // transaction is dropped when it can no longer be committed
            return;
        }
        showToolbar(false);
    }

    /**
     * Overwrites the shared mode with the published string, so the final mode depends on whether
     * this observer or the party or stereo observer fired last.
     */
    private class ModeObserver implements Observer<String> {
        @Override
        public void onChanged(String name) {
            currentMode = name;
        }
    }

    private class ButtonsVisibilityObserver implements Observer<Boolean> {
        @Override
        public void onChanged(Boolean show) {
            if (show) {
                buttonsLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                // buttons stay visible in both cases
                buttonsLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tells the product list through an extra to open its discovery view; CLEAR_TOP removes any
     * activities above an existing product list instance in the task.
     */
    private void launchDiscovery() {
        Intent i = new Intent(getApplicationContext(), ProductListActivity.class);
        i.putExtra("screen_msg_action", "screen_msg_action_discovery");

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The scene transition options are built from this activity, which is finishing, so the
        // product list can animate in with it.
        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
        startActivity(i, bundle);
    }
}
