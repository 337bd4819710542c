/*
 * Screen that links speakers in either a party page or a stereo page, switched by two tabs, with a
 * horizontal strip of nearby speakers that can be joined. onCreate gets PartyBoostViewModel,
 * subscribes to its engine-result LiveData, hands it the main-thread handler and then builds the
 * views. Device events drive updatePartyboostUi and updateNearBySpeakers, which read the view
 * model and the DeviceManager singleton and push the results into the two nested fragments. The
 * stereo fragment's swap control reaches this activity through a static listener set in initViews.
 * Disconnect events close the screen and return to product discovery, but only while this screen
 * is on top.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jblconnectplus.bgservice.CommonUtils;
import com.quavorio.jblconnectplus.common.products.ColourIconRepository;
import com.quavorio.jblconnectplus.core.constants.DevicePlatform;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;
import com.quavorio.jblconnectplus.util.DeviceImages;
import com.quavorio.jblconnectplus.presentation.adapters.NearBySpeakersAdapter;
import com.quavorio.jblconnectplus.presentation.adapters.PartyBoostPagerAdapter;
import com.quavorio.jblconnectplus.presentation.viewmodels.PartyBoostViewModel;
import com.quavorio.jblconnectplus.reskin.HelpActivity;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.jblconnectplus.ui.reskinviews.AppImageView;
import com.quavorio.jblconnectplus.ui.customviews.HMIosStyleDialogFragment;
import com.quavorio.jblconnectplus.ui.customviews.IntroductionOverlayDialogFragment;
import com.quavorio.jblconnectplus.ui.customviews.NormalToast;
import com.quavorio.jblconnectplus.ui.customviews.PartyBoostPartyLayout;
import com.quavorio.jblconnectplus.ui.customviews.PartyBoostStereoLayout;
import com.quavorio.jblconnectplus.ui.customviews.PartyStereoViewPager;
import com.quavorio.jblconnectplus.ui.customviews.ZoomOutPageTransformer;
import com.quavorio.jblconnectplus.ui.fragments.StereoHelpFragment;
import com.quavorio.jblconnectplus.ui.old.firmware.FirmwareFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is the click listener for the back button, the help button and both tabs, so every
 * click on those views goes through onClick below.
 */
public class VMPartyboostActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Set in onCreate before initViews runs, and initViews reads it at once to seed the nearby
     * list, so that order must be kept.
     */
    public PartyBoostViewModel viewModel;
    private static final String TAG = VMPartyboostActivity.class.getSimpleName();
    private RecyclerView nearBySpeakersRecyclerView;
    private AppImageView backImageView, settingsHelpImageView;
    private PartyBoostPagerAdapter pagerAdapter;
    private NearBySpeakersAdapter nearBySpeakersAdapter;
    private PartyModeFragment partyFragment;
    private StereoModeFragment stereoFragment;
    private TextView partyModeTab, stereoModeTab;
    /**
     * Page order for the pager: index 0 is the party fragment and index 1 the stereo fragment,
     * matching the order of mListFragment in initViews and the setCurrentItem(0) and
     * setCurrentItem(1) calls in the tab handlers.
     */
    private String[] tabTitles = {"Party", "Stereo"};
    private PartyStereoViewPager viewPager;
    /**
     * Message codes read by handler below, which onCreate passes to viewModel.registerHandler;
     * apart from logging, only MSG_FINISH_ACTIVITY changes anything.
     */
    private static final int MSG_CODE_256 = 256;
    private static final int MSG_CODE_257 = 257;
    private static final int MSG_CODE_258 = 258;
    private static final int MSG_CODE_259 = 259;
    private static final int MSG_FINISH_ACTIVITY = 260;
    /**
     * Bound to the main looper, so handleMessage and the runnable that initViews posts both run on
     * the UI thread, where the views may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            DebugLog.log(TAG + " handleMessage, and msg what is " + msg.what);
            switch (msg.what)
            {
                case MSG_FINISH_ACTIVITY:
                    // Plays the exit scene transition, if one is set up, before the activity
                    // finishes.
                    finishAfterTransition();
                    break;
                case MSG_CODE_256:
                    break;
                case MSG_CODE_259:
                    break;
                case MSG_CODE_257:
                case MSG_CODE_258:
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Swap-channel action: flips the two stereo images in place, then has the view model swap the
     * speakers' channels.
     */
    private void resetPartyBoost()
    {
        // The images are flipped locally first, so the stereo page changes at once, without
        // waiting for any device event after the channel switch.
        stereoFragment.swapStereoImages();
        viewModel.switchChannel();

    }

    /**
     * Static so that the static nested StereoModeFragment, which holds no reference to this
     * activity, can reach it from its swap control. initViews assigns it, and each call replaces
     * it, so it calls resetPartyBoost on whichever activity instance ran initViews last.
     */
    private static View.OnClickListener lockOnClickListener;

    /**
     * Returns to the product list with a flag asking it to show discovery. If ProductListActivity
     * is already in the task, CLEAR_TOP removes the activities stacked above it.
     */
    private void goToDiscovery()
    {

        Intent intent = new Intent(this, ProductListActivity.class);
        intent.putExtra("screen_msg_action", "screen_msg_action_discovery");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        DebugLog.log(TAG + "  goToDiscovery start. onNewIntent. ");
    }

    private void goToHelp()
    {
        startActivity(new Intent(getApplicationContext(), HelpActivity.class), ActivityOptions.makeSceneTransitionAnimation(this).toBundle());

    }

    /**
     * Puts FirmwareFragment into R.id.container through replaceFragment with a back-stack entry,
     * so Back pops it.
     */
    private void openFirmwareFragment()
    {
        FirmwareFragment fragment = new FirmwareFragment();
        replaceFragment(FirmwareFragment.class.getSimpleName(), true, fragment);
    }

    /**
     * Chooses the page from the main device's channel. LEFT_CHANNEL or RIGHT_CHANNEL
     * (case-insensitive) opens the stereo page. Any other value, including null, opens the party
     * page. With no main device nothing changes.
     */
    private void showCurrentModeUi()
    {
        JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
        if (model == null)
        {
            return;
        }

        if ("RIGHT_CHANNEL".equalsIgnoreCase(model.getLeftRightNoneChannel()) || "LEFT_CHANNEL".equalsIgnoreCase(model.getLeftRightNoneChannel()))
        {
            showStereoModeUi();
        }
        else
        {
            showPartyModeUi();
        }

    }

    /**
     * Requires viewModel to be set already. It wires the clicks, seeds the nearby adapter, builds
     * the pager with its two fragments and then schedules showCurrentModeUi.
     */
    private void initViews()
    {
        nearBySpeakersRecyclerView = findViewById(R.id.add_near_by_speakers_recycler_view);
        backImageView = findViewById(R.id.back_image_view);
        viewPager = findViewById(R.id.vp_main);
        settingsHelpImageView = findViewById(R.id.image_view_settings_help);
        partyModeTab = findViewById(R.id.tab_party_mode_tv);
        stereoModeTab = findViewById(R.id.tab_stereo_mode_tv);
        backImageView.setOnClickListener(this);
        settingsHelpImageView.setOnClickListener(this);
        partyModeTab.setOnClickListener(this);
        stereoModeTab.setOnClickListener(this);
        // Starting style: the party tab is highlighted, which matches the pager opening on page 0.
        partyModeTab.setBackgroundResource(R.drawable.rectangle_with_round_corner_grey);
        stereoModeTab.setTextColor(Color.WHITE);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getApplicationContext());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        nearBySpeakersRecyclerView.setLayoutManager(horizontalLayoutManager);
        // The adapter starts with a snapshot of the nearby list; updateNearBySpeakers replaces it
        // later when device events arrive.
        nearBySpeakersAdapter = new NearBySpeakersAdapter(getApplicationContext(), viewModel.getNearbySpeakers(getApplicationContext()));
        nearBySpeakersAdapter.setItemClickListener(new NearBySpeakerClickListener()
        {
            @Override
            public void onItemClick(int position, boolean goHelp)
            {
                DebugLog.log(TAG + " INearBySpeakersItemClickListener, goHelp is " + goHelp + " position is " + position);
                if (goHelp)
                {
                    StereoHelpFragment fragment = new StereoHelpFragment();
                    replaceFragment(StereoHelpFragment.class.getSimpleName(), true, fragment);
                }
                else
                {
                    // Adding to an existing stereo pair asks first. In STEREO mode with 2
                    // connected devices, a third speaker would be added, so a confirm dialog is
                    // shown. In STEREO mode with 1 connected device whose product id differs from
                    // the tapped item's, a different-model dialog is shown. Otherwise the tap
                    // connects directly. In both dialogs the OK button (subOkString) connects the
                    // item at position, and Cancel dismisses.
                    if (viewModel.getCurrentMode().equals("STEREO") && DeviceManager.getInstance().getConnectedDevices().size() == 2)
                    {
                        showConfirmDialog(null, getResources().getString(R.string.add_a_3rd_speaker_msg)
                                , getResources().getString(R.string.cancel), getResources().getString(R.string.ok), position);
                    }
                    else if (viewModel.getCurrentMode().equals("STEREO") && DeviceManager.getInstance().getConnectedDevices().size() == 1
                            && !DeviceManager.getInstance().getMainDevice().getProductId().equalsIgnoreCase(nearBySpeakersAdapter.getItem(position).getProductId()))
                    {
                        showConfirmDialog(null, getResources().getString(R.string.add_a_dif_speaker_msg)
                                , getResources().getString(R.string.cancel), getResources().getString(R.string.ok), position);
                    }
                    else
                    {
                        // Sets the adapter's connecting state; the NEAR_BY_SPEAKER_SEND_SUCCESS,
                        // SEND_FAILED and CONNECT_FAILED events clear it again.
                        nearBySpeakersAdapter.setConnecting(true);
                        viewModel.connectNearbySpeaker(nearBySpeakersAdapter.getItem(position));
                        Analytics.logEvent("nearby_speaker_connecting");
                    }
                }
            }
        });

        nearBySpeakersRecyclerView.setAdapter(nearBySpeakersAdapter);

        nearBySpeakersRecyclerView.setEnabled(false);

        List<Fragment> mListFragment = new ArrayList<>();

        // Target of the stereo fragment's swap-channel control; see resetPartyBoost.
        lockOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DebugLog.log(TAG + " mLockonClickListener onClick, ");
                resetPartyBoost();
            }
        };
        // These instances are kept in fields so the update methods can call them directly. Their
        // methods do nothing until each fragment has built its layout in onCreateView.
        partyFragment = new PartyModeFragment();
        stereoFragment = new StereoModeFragment();
        mListFragment.add(partyFragment);
        mListFragment.add(stereoFragment);

        pagerAdapter = new PartyBoostPagerAdapter(getSupportFragmentManager(), 1);
        pagerAdapter.setData(tabTitles, mListFragment);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setAdapter(pagerAdapter);
        viewPager.disableScrollable(true);
        DebugLog.log(TAG + " init finished.  vmPartyboostViewModel.getCurrentMode() is " + viewModel.getCurrentMode());

        // Deferred by 200 ms because showCurrentModeUi ends in fragment calls that return early
        // while the fragments' layout fields are still null, before the pager has created their
        // views.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                showCurrentModeUi();
            }
        }, 200);

    }

    /**
     * position indexes nearBySpeakersAdapter; when goHelp is true the stereo help fragment opens
     * and no connection is attempted.
     */
    public interface NearBySpeakerClickListener
    {
        void onItemClick(int position, boolean goHelp);
    }

    /**
     * Observe Device engine result.
     *
     */
    public void observeEngineResult()
    {
        // Observed with this activity as lifecycle owner, so events are delivered only while it is
        // at least started. That is also why nearBySpeakersAdapter, created later in onCreate,
        // exists by the time any event arrives.
        viewModel.getEngineResult().observe(this, new Observer<DeviceEvent>()
        {
            @Override
            public void onChanged(DeviceEvent deviceEvent)
            {
                DebugLog.log(TAG + " observeEngineResult, and ResultCode is " + deviceEvent.getType());
                // Event types without a case here are ignored.
                switch (deviceEvent.getType())
                {
                    case INTERNET_AVAILABLE:
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                            }
                        }, 1000L);
                        break;
                    case BLUETOOTH_NOT_ENABLED:
                    case A2DP_DISCONNECTED:
                        // If this screen is not on top, nothing happens. Otherwise it finishes and
                        // then opens discovery.
                        if (CommonUtils.isActivityOnTop(VMPartyboostActivity.class, getApplicationContext()))
                        {
                            finishAfterTransition();
                            goToDiscovery();
                        }
                        break;
                    case NEAR_BY_SPEAKER_SEND_SUCCESS:
                        nearBySpeakersAdapter.setConnecting(false);
                        Analytics.logEvent("nearby_speaker_connected");
                        break;
                    // Same handling as LINK_SYSTEM_CHANGED: the mode page and the nearby strip are
                    // both refreshed, after a stack trace is logged at error level.
                    case NEAR_BY_SPEAKER_CHANGE:
                        DebugLog.logError(TAG+ "printStackTrace 00000000001");
                        DebugLog.dumpStackTrace();
                        updatePartyboostUi();
                        updateNearBySpeakers();
                        break;
                    case NEAR_BY_SPEAKER_SEND_FAILED:
                        nearBySpeakersAdapter.setConnecting(false);
                        break;
                    case NEAR_BY_SPEAKER_CONNECT_FAILED:
                        nearBySpeakersAdapter.setConnecting(false);
                        break;
                    case LINK_SYSTEM_CHANGED:
                        DebugLog.logError(TAG+ "printStackTrace 0000000000");
                        DebugLog.dumpStackTrace();
                        updatePartyboostUi();
                        updateNearBySpeakers();
                        break;

                    // The view model is told to disconnect whether or not this screen is on top;
                    // only the navigation depends on that check.
                    case DISCONNECT_BY_DEVICE:
                        viewModel.disconnect(getApplicationContext());
                        if (CommonUtils.isActivityOnTop(VMPartyboostActivity.class, getApplicationContext()))
                        {
                            finishAfterTransition();
                            goToDiscovery();
                        }
                        break;
                }
            }
        });

    }

    /**
     * Matches by MAC key with equals, scanning the whole list, so the cost is linear in its size.
     */
    private boolean containsDevice(JBLDeviceModel device, List<JBLDeviceModel> mListPartiesL)
    {
        for (JBLDeviceModel element : mListPartiesL)
        {
            if (device.getMacKey().equals(element.getMacKey()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The order of the lists does not matter. Any size difference counts as a change. With equal
     * sizes, a change is reported only when some list1 element has no MAC match in list2. For
     * duplicates, [A, A] against [A, B] is the same size and every list1 element is found, so it
     * reports no change.
     */
    private boolean isDeviceListChanged(List<JBLDeviceModel> list1, List<JBLDeviceModel> list2)
    {
        if (list1.size() != list2.size())
        {
            return true;
        }
        for (JBLDeviceModel element : list1)
        {
            if (!containsDevice(element, list2))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * There are three paths. An empty or null fresh list is always applied, which clears the
     * strip. An empty or null current list is always replaced. Otherwise the adapter is rebound
     * only when isDeviceListChanged sees a different set of MAC keys, so a repeat of the same
     * speakers does not trigger a full rebind.
     */
    private void updateNearBySpeakers()
    {
        DebugLog.log(TAG + " updateNearBySpeakers start. ");

        List<JBLDeviceModel> tempLists = viewModel.getNearbySpeakers(getApplicationContext());
        if (tempLists == null || tempLists.isEmpty())
        {
            DebugLog.log(TAG + " updateNearBySpeakers start. 1");
            nearBySpeakersAdapter.setSpeakers(tempLists);
            nearBySpeakersAdapter.notifyDataSetChanged();
            return;
        }
        List<JBLDeviceModel> nearbyspeakerLists = nearBySpeakersAdapter.getSpeakers();
        if (nearbyspeakerLists == null || nearbyspeakerLists.isEmpty())
        {
            DebugLog.log(TAG + " updateNearBySpeakers start. 2");
            nearBySpeakersAdapter.setSpeakers(tempLists);
            nearBySpeakersAdapter.notifyDataSetChanged();
            return;
        }
        if (isDeviceListChanged(nearbyspeakerLists, tempLists))
        {
            DebugLog.log(TAG + " updateNearBySpeakers start. 3");
            nearBySpeakersAdapter.setSpeakers(tempLists);
            nearBySpeakersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Icons are pushed first. updateSlaveIcons may pad a one-item list with the default speaker,
     * so the size tested afterwards is the padded size. For example, 1 icon becomes 2, which is
     * not more than 2, so the secondary name goes to slot 2 and the main name to slot 1. With 3 or
     * more icons only the main name is set, in slot 3.
     */
    private void updatePartyDeviceIcon(List<Integer> iconRes)
    {
        DebugLog.log(TAG + " updatePartyDeviceIcon, " + iconRes);
        partyFragment.updateSlaveIcons(iconRes);
        if (iconRes != null)
        {
            if (iconRes.size() > 2)
            {
                if (DeviceManager.getInstance().getMainDevice() != null)
                {
                    partyFragment.setPartyDeviceName(DeviceManager.getInstance().getMainDevice().getDeviceName(), 3);
                }
            }
            else
            {
                partyFragment.setPartyDeviceName(viewModel.getSecondaryDeviceName(), 2);
                if (DeviceManager.getInstance().getMainDevice() != null)
                {
                    partyFragment.setPartyDeviceName(DeviceManager.getInstance().getMainDevice().getDeviceName(), 1);
                }
            }
        }
    }

    /**
     * refreshDevices runs first so that the mode and stereo status read next reflect the latest
     * devices.
     */
    private void updatePartyboostUi()
    {
        viewModel.refreshDevices();
        DebugLog.log(TAG + " observeEngineResult, and updatePartyboostUI is " + viewModel.getCurrentMode());
        String mode = viewModel.getCurrentMode();
        switch (mode)
        {
            case "STEREO":
                DebugLog.log(TAG + " observeEngineResult, and CurrentStereoStatue is " + viewModel.getCurrentStereoStatus());
                // MORE and DIFFERENT mean the current devices cannot form a stereo pair, so a
                // toast explains why and the UI falls back to the party page. showPartyModeUi
                // calls clearStereoSelection and then calls back into this method.
                switch (viewModel.getCurrentStereoStatus())
                {
                    case SUCCESS:
                        updateStereoUi(viewModel.getDeviceIcons(), viewModel.getSecondaryDeviceName(), viewModel.getAudioChannel());
                        break;
                    case MORE:
                        NormalToast.show(JBLConnectBaseApplication.getAppContext(), JBLConnectBaseApplication.getAppContext().getString(R.string.more_than_2_speakers_dected));
                        showPartyModeUi();
                        break;
                    case DIFFERENT:
                        NormalToast.show(JBLConnectBaseApplication.getAppContext(), JBLConnectBaseApplication.getAppContext().getString(R.string.different_models_detected));
                        showPartyModeUi();
                        break;
                    default:
                        break;
                }
                break;
            case "PARTY":
                DebugLog.log(TAG + " observeEngineResult, and Constants.PARTY. ");
                updatePartyDeviceIcon(viewModel.getDeviceIcons());
                break;
            default:
                break;
        }
    }

    /**
     * The secondary name is shown only when exactly two icons exist; otherwise that side gets an
     * empty name. The icons are then placed left or right according to channel.
     */
    private void updateStereoUi(List<Integer> iconRes, String name, String channel)
    {
        if (iconRes.size() == 2)
        {
            stereoFragment.updateDeviceNames(name, channel);
        }
        else
        {
            stereoFragment.updateDeviceNames("", channel);
        }
        stereoFragment.updateSlaveIcons(iconRes, channel);
    }

    /**
     * Fragments go into R.id.container. The first animation argument is used on enter and the
     * fourth on pop-exit.
     */
    public void replaceFragment(String name, boolean addToBackStack, Fragment fragment)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The help fragment is handed this activity's fragment manager before it is committed.
        if (fragment instanceof StereoHelpFragment)
        {
            ((StereoHelpFragment) fragment).setFragmentManager(getSupportFragmentManager());
        }
        ft.setCustomAnimations(R.animator.enter_from_bottom, 0, 0, R.animator.exit_to_bottom).replace(R.id.container, fragment, name);
        if (addToBackStack)
        {
            ft.addToBackStack(name);
        }
        // commit throws IllegalStateException once the activity's state has been saved. That
        // exception is swallowed here, so the fragment is simply not shown in that case.
        try
        {
            ft.commit();
        }
        catch (IllegalStateException e)
        {

        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_image_view:
                finishAfterTransition();
                break;
            case R.id.image_view_settings_help:
                goToHelp();
                break;
            case R.id.tab_party_mode_tv:
                // While the main device reports itself locked, the party tab ignores taps, so the
                // user cannot leave stereo through it.
                if (DeviceManager.getInstance().getMainDevice() != null && DeviceManager.getInstance().getMainDevice().isDeviceLocked())
                {
                } // do nothing
                else
                {
                    showPartyModeUi();
                }
                break;
            // The stereo tab always goes through showStereoModeUi, which checks the stereo status
            // before it switches pages.
            case R.id.tab_stereo_mode_tv:
                showStereoModeUi();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vm_new_partyboost);

        // The status-bar colour can only be set on API 21 and above; the translucent flag is
        // cleared so that the colour shows.
        if (android.os.Build.VERSION.SDK_INT >= 21)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            StatusBarUtils.setStatusBarColor(getApplicationContext(), getWindow(), ContextCompat.getColor(getApplicationContext(), R.color.dashboar_gradient_end_color), true);
        }

        // The view model must exist before observeEngineResult, registerHandler and initViews, all
        // of which use it.
        viewModel = ViewModelProviders.of(this).get(PartyBoostViewModel.class);
        observeEngineResult();
        viewModel.registerHandler(handler);
        initViews();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Analytics.trackScreen("PartyBoost Screen", this);

    }

    /**
     * Restyles the tabs, clears any stereo selection, shows page 0 without animation and refreshes
     * the content. The first time, it shows the nearby-speaker introduction overlay and then sets
     * the NEARBY intro flag to false.
     */
    private void showPartyModeUi()
    {
        DebugLog.log(TAG + " showPartyModeUI enter, ");
        stereoModeTab.setBackgroundColor(Color.TRANSPARENT);
        stereoModeTab.setTextColor(Color.WHITE);
        partyModeTab.setBackgroundResource(R.drawable.rectangle_with_round_corner_grey);
        partyModeTab.setTextColor(getResources().getColor(R.color.text_color_play));
        if (viewModel != null)
        {
            viewModel.clearStereoSelection();
        }
        viewPager.setCurrentItem(0, false);
        updatePartyboostUi();

        if(DeviceImages2.shouldShowIntro(getApplicationContext(), DeviceImages2.NEARBY_INTRO_KEY, true))
        {

            showIntroductionOverlay(getResources().getString(R.string.introduction_overlay_nearby_title)
                    , getResources().getString(R.string.introduction_overlay_nearby_context2)
                    , R.drawable.nearby_speaker_tutorial, false);
            DeviceImages2.setIntroFlag(getApplicationContext(), DeviceImages2.NEARBY_INTRO_KEY, false);
        }
    }



    /**
     * This dialog has two shapes. If subOkString is null, there is one button labelled okString
     * and confirming dismisses the dialog. Otherwise, the primary button shows subOkString and the
     * secondary button shows okString. Confirming then connects the adapter item at position, and
     * only when position is 0 or more; the stereo error dialogs pass -1.
     */
    private void showConfirmDialog(String title, String msg, String okString, String subOkString, int position)
    {
        DebugLog.log(TAG + " showSeteoModeDialog start. ");
        HMIosStyleDialogFragment dialog = new HMIosStyleDialogFragment();
        dialog.setMsg(msg);
        if(title!=null)
        {
            dialog.setTitle(title);
        }
        dialog.setOkText(okString);
        if(subOkString!=null) {
            dialog.setOkText(subOkString);
            dialog.setSubConfirmButton(okString);
        }
        else
        {
            dialog.hideSubConfirmButton();
        }
        dialog.setDialogListener(new HMIosStyleDialogFragment.DialogListener()
        {
            @Override
            public void onConfirm()
            {
                if (dialog != null)
                {
                    if(subOkString==null) {
                        dialog.dismiss();
                    }
                    else

                    {
                        if(position>=0) {
                            nearBySpeakersAdapter.setConnecting(true);
                            viewModel.connectNearbySpeaker(nearBySpeakersAdapter.getItem(position));
                        }
                    }
                }
            }

            @Override
            public void onSubConfirm()
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });
        // Plain commit, so this throws if it is called after the activity's state has been saved.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, getClass().getSimpleName());
        ft.commit();
    }

    /**
     * The stereo argument is passed to setShowPrimary. The dialog's confirm callback does nothing.
     */
    private void showIntroductionOverlay(String title, String context, int imageId, boolean stereo)
    {
        DebugLog.log(TAG + " showSeteoModeDialog start. " + title +" context " + context);
        IntroductionOverlayDialogFragment dialog = new IntroductionOverlayDialogFragment();
        dialog.setMsg(context);
        dialog.setTitle(title);
        dialog.setImageId(imageId);
        dialog.setShowPrimary(stereo);
        dialog.setDialogListener(new IntroductionOverlayDialogFragment.DialogListener()
        {
            @Override
            public void onConfirm()
            {
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, getClass().getSimpleName());
        // commitAllowingStateLoss lets this run from the delayed stereo runnable even after state
        // has been saved, without throwing.
        ft.commitAllowingStateLoss();
    }

    /**
     * This uses getStereoStatus, not the getCurrentStereoStatus that updatePartyboostUi reads.
     * MORE and DIFFERENT leave the page as it is and show a single-button dialog. SUCCESS switches
     * to page 1. A null status, or any other value, does nothing.
     */
    private void showStereoModeUi()
    {
        DebugLog.log(TAG + " showStereoModeUI enter, ");
        if (viewModel != null)
        {
            PartyBoostViewModel.StereoStatus status = viewModel.getStereoStatus();
            if (status != null)
            {
                switch (status)
                {
                    case MORE:
                        showConfirmDialog(getResources().getString(R.string.dashboard_modes_tutorial_capital_stereo_text),
                                getResources().getString(R.string.different_models_detected), getResources().getString(R.string.ok), null, -1);
                        break;
                    case DIFFERENT:
                        showConfirmDialog(getResources().getString(R.string.dashboard_modes_tutorial_capital_stereo_text),
                                getResources().getString(R.string.use_same_two), getResources().getString(R.string.ok), null, -1);
                        break;
                    case SUCCESS:
                        viewPager.setCurrentItem(1, false);
                        stereoModeTab.setBackgroundResource(R.drawable.rectangle_with_round_corner_grey);
                        stereoModeTab.setTextColor(getResources().getColor(R.color.text_color_play));
                        partyModeTab.setBackgroundColor(Color.TRANSPARENT);
                        partyModeTab.setTextColor(Color.WHITE);
                        updatePartyboostUi();
                        if(DeviceImages2.shouldShowIntro(getApplicationContext(), DeviceImages2.STEREO_INTRO_KEY, true))
                        {
                            // A Handler created here uses the current thread's looper, which is
                            // the main thread. The first-time stereo overlay appears one second
                            // after the page switch.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showIntroductionOverlay(getResources().getString(R.string.introduction_overlay_stereo_mode_title)
                                            , getResources().getString(R.string.introduction_overlay_stereo_mode_context)
                                            , R.drawable.stereo_mode_overlay3, true);
                                    DeviceImages2.setIntroFlag(getApplicationContext(), DeviceImages2.STEREO_INTRO_KEY, false);

                                }
                            }, 1000);

                        }
                        break;
                }
            }
        }
    }


    /**
     * Static, so it holds no reference to the activity. It reads DeviceManager directly, and it
     * reaches the activity only through the static lockOnClickListener.
     */
    public static class StereoModeFragment extends Fragment
    {
        /**
         * Null until onCreateView runs; every update method checks it and does nothing before
         * then.
         */
        PartyBoostStereoLayout stereoLayout;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.fragment_stereo_mode_item, null);
            stereoLayout = v.findViewById(R.id.party_boost_stereo_layout);
            updateStereoLayout();
            return v;
        }

        public void swapStereoImages()
        {
            if (stereoLayout != null)
            {
                stereoLayout.swapImages();
            }
        }

        /**
         * Fills names and icons from DeviceManager. Only a main device with a non-NORMAL role gets
         * names and icons. The swap and click listeners are attached in every case.
         */
        public void updateStereoLayout()
        {
            if (stereoLayout == null)
            {
                return;
            }
            if (DeviceManager.getInstance().getMainDevice() != null)
            {
                if (DeviceManager.getInstance().getMainDevice().getRole() != DeviceRole.NORMAL)
                {
                    // The loop keeps the last connected device that has a non-NORMAL role and the
                    // VIMICRO platform. It does not skip the main device.
                    JBLDeviceModel clientDevice = null;
                    for (Map.Entry<String, JBLDeviceModel> entry : DeviceManager.getInstance().getConnectedDevices().entrySet())
                    {
                        JBLDeviceModel temp = entry.getValue();
                        if (temp != null && temp.getRole() != DeviceRole.NORMAL && temp.getPlatform() == DevicePlatform.VIMICRO)
                        {
                            clientDevice = temp;
                        }
                    }
                    // The main device is marked primary on the side its channel names: right for
                    // RIGHT_CHANNEL, and left for any other value. The client device takes the
                    // opposite side.
                    if ("RIGHT_CHANNEL".equalsIgnoreCase(DeviceManager.getInstance().getMainDevice().getLeftRightNoneChannel()))
                    {
                        stereoLayout.setDeviceNameRight(DeviceManager.getInstance().getMainDevice().getDeviceName());
                        if (clientDevice != null)
                        {
                            stereoLayout.setDeviceNameLeft(clientDevice.getDeviceName());
                            // The icon drawable is looked up by resource name. When the repository
                            // has no entry, the image is left as it is and the loader stays
                            // visible on that side.
                            if (ColourIconRepository.findSpeakerIcon(clientDevice.getProductId(), clientDevice.getModelId()) != null)
                            {
                                String speakerIconName = ColourIconRepository.findSpeakerIcon(clientDevice.getProductId(), clientDevice.getModelId()).getSpeakerIconResourceFileName();
                                stereoLayout.setLeftImageSrc(getActivity().getResources().getIdentifier(speakerIconName, "drawable", JBLConnectBaseApplication.getAppContext().getPackageName()));
                                stereoLayout.showLeftLoader(false);
                            }
                        }
                        stereoLayout.setRightPrimary(true);
                        stereoLayout.setLeftPrimary(false);
                        if (ColourIconRepository.findSpeakerIcon(DeviceManager.getInstance().getMainDevice().getProductId(), DeviceManager.getInstance().getMainDevice().getModelId()) != null)
                        {
                            String speakerIconName = ColourIconRepository.findSpeakerIcon(DeviceManager.getInstance().getMainDevice().getProductId(), DeviceManager.getInstance().getMainDevice().getModelId()).getSpeakerIconResourceFileName();
                            stereoLayout.setRightImageSrc(getActivity().getResources().getIdentifier(speakerIconName, "drawable", JBLConnectBaseApplication.getAppContext().getPackageName()));
                            stereoLayout.showRightLoader(false);
                        }
                    }
                    else
                    {

                        stereoLayout.setDeviceNameLeft(DeviceManager.getInstance().getMainDevice().getDeviceName());
                        stereoLayout.setLeftPrimary(true);
                        stereoLayout.setRightPrimary(false);
                        if (ColourIconRepository.findSpeakerIcon(DeviceManager.getInstance().getMainDevice().getProductId(), DeviceManager.getInstance().getMainDevice().getModelId()) != null)
                        {
                            String speakerIconName = ColourIconRepository.findSpeakerIcon(DeviceManager.getInstance().getMainDevice().getProductId(), DeviceManager.getInstance().getMainDevice().getModelId()).getSpeakerIconResourceFileName();
                            stereoLayout.setLeftImageSrc(getActivity().getResources().getIdentifier(speakerIconName, "drawable", JBLConnectBaseApplication.getAppContext().getPackageName()));
                            stereoLayout.showLeftLoader(false);
                        }
                        if (clientDevice != null)
                        {
                            stereoLayout.setDeviceNameRight(clientDevice.getDeviceName());
                            if (ColourIconRepository.findSpeakerIcon(clientDevice.getProductId(), clientDevice.getModelId()) != null)
                            {
                                String speakerIconName = ColourIconRepository.findSpeakerIcon(clientDevice.getProductId(), clientDevice.getModelId()).getSpeakerIconResourceFileName();
                                stereoLayout.setRightImageSrc(getActivity().getResources().getIdentifier(speakerIconName, "drawable", JBLConnectBaseApplication.getAppContext().getPackageName()));
                                stereoLayout.showRightLoader(false);
                            }
                        }
                    }
                }
            }


            stereoLayout.requestDisallowInterceptTouchEvent(true);
            stereoLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DebugLog.log(TAG + " nClickListener start to onClick. ");
                }
            });

            stereoLayout.setSwapChannelListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DebugLog.log(TAG + " swap channel, start to onClick. ");
                    // Forwards to the activity, which flips the images and asks the view model to
                    // switch channels.
                    lockOnClickListener.onClick(v);
                }
            });
        }

        /**
         * Index 0 is the main device's icon and index 1 the partner's. A null or empty list, or a
         * missing layout, changes nothing.
         */
        public void updateSlaveIcons(List<Integer> iconRes, String audioChannel)
        {
            if (iconRes == null || iconRes.isEmpty())
            {
                return;
            }
            DebugLog.log(TAG + " audioChannel test updateSlaveIcons Start, chanel is " + audioChannel + " iconRes size is " + iconRes.size());

            if (stereoLayout != null)
            {

                if (iconRes.size() == 1)
                {
                    DebugLog.log(TAG + " updateSlaveIcons Start, case 1 ");
                    // This pads the caller's list in place. For example, [x] with LEFT_CHANNEL
                    // becomes [x, default]. x then shows on the left as primary, and the right
                    // side shows the default image with its loader running.
                    iconRes.add(1, R.drawable.default_speaker);
                    if ("RIGHT_CHANNEL".equals(audioChannel))
                    {
                        stereoLayout.showLeftLoader(true);
                        stereoLayout.showRightLoader(false);
                    }
                    else
                    {
                        stereoLayout.showRightLoader(true);
                        stereoLayout.showLeftLoader(false);
                    }
                }
                else
                {
                    stereoLayout.showRightLoader(false);
                    stereoLayout.showLeftLoader(false);
                }

                // Unlike the other channel checks, this comparison is case-sensitive. Any value
                // other than exactly RIGHT_CHANNEL puts the main icon on the left.
                if ("RIGHT_CHANNEL".equals(audioChannel))
                {
                    stereoLayout.setRightPrimary(true);
                    stereoLayout.setLeftPrimary(false);
                    stereoLayout.setRightImageSrc(iconRes.get(0));
                    stereoLayout.setLeftImageSrc(iconRes.get(1));
                }
                else
                {
                    stereoLayout.setLeftPrimary(true);
                    stereoLayout.setRightPrimary(false);
                    stereoLayout.setLeftImageSrc(iconRes.get(0));
                    stereoLayout.setRightImageSrc(iconRes.get(1));
                }
            }
        }

        /**
         * The name argument is the partner's name.
         */
        public void updateDeviceNames(String name, String channel)
        {
            if (stereoLayout == null)
            {
                return;
            }
            JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
            if (model == null)
            {
                return;
            }
            // LEFT_CHANNEL (case-insensitive) puts the main device on the left and the partner on
            // the right. Any other value, including null, puts the main device on the right.
            if ("LEFT_CHANNEL".equalsIgnoreCase(channel))
            {
                stereoLayout.setDeviceNameRight(name);
                stereoLayout.setDeviceNameLeft(model.getDeviceName());
            }
            else
            {
                stereoLayout.setDeviceNameLeft(name);
                stereoLayout.setDeviceNameRight(model.getDeviceName());
            }
        }
    }

    /**
     * Static nested page for party mode; like the stereo page, its updates do nothing until
     * onCreateView has set partyLayout.
     */
    public static class PartyModeFragment extends Fragment
    {
        private PartyBoostPartyLayout partyLayout;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.fragment_party_mode_item, null);
            partyLayout = v.findViewById(R.id.party_boost_layout);
            loadPartyIcons();
            return v;
        }

        /**
         * Builds the icon list from the connected-device map, with the main device's icon inserted
         * at index 0 when its MAC key (case-insensitive) appears as a map key. Other entries are
         * added only when both the main device and the entry have non-NORMAL roles and the entry's
         * platform is VIMICRO. secondaryModel ends as the last such entry.
         */
        public void loadPartyIcons()
        {
            List<Integer> iconRes = new ArrayList<>();
            JBLDeviceModel currentModel = DeviceManager.getInstance().getMainDevice();
            if (currentModel == null)
            {
                return;
            }
            JBLDeviceModel secondaryModel = null;
            for (Map.Entry<String, JBLDeviceModel> entry : DeviceManager.getInstance().getConnectedDevices().entrySet())
            {
                if (currentModel != null && entry.getKey().equalsIgnoreCase(currentModel.getMacKey()))
                {
                    iconRes.add(0, DeviceImages.getDeviceImage(getActivity(), currentModel));
                }
                else if (currentModel != null && currentModel.getRole() != DeviceRole.NORMAL)
                {
                    JBLDeviceModel temp = entry.getValue();
                    if (temp != null && temp.getRole() != DeviceRole.NORMAL && temp.getPlatform() == DevicePlatform.VIMICRO)
                    {
                        iconRes.add(DeviceImages.getDeviceImage(getActivity(), temp));
                        secondaryModel = temp;
                    }

                }
            }

            // The master background is set before any icons are applied.
            if (partyLayout != null)
            {
                partyLayout.setMasterBackground(DeviceImages2.getMasterBackground());

            }
            updateSlaveIcons(iconRes);
            // The size has already been padded by updateSlaveIcons, so a single icon counts as 2.
            // More than 2 names only the main device, in slot 3; otherwise slot 1 gets the main
            // name and slot 2 the secondary name, if any.
            if (currentModel != null && iconRes.size() > 2)
            {
                setPartyDeviceName(currentModel.getDeviceName(), 3);
            }
            else
            {
                if (currentModel != null)
                {
                    setPartyDeviceName(currentModel.getDeviceName(), 1);
                }

                if (secondaryModel != null)
                {
                    setPartyDeviceName(secondaryModel.getDeviceName(), 2);
                }
            }

        }

        /**
         * The second argument is a slot number, despite its name. Values above 2 are clamped to 3,
         * so 5 becomes 3. Values of 2 or less pass through unchanged.
         */
        public void setPartyDeviceName(String name, int iconRes)
        {
            if (partyLayout == null)
            {
                return;
            }
            if (iconRes > 2)
            {
                partyLayout.setDeviceName(name, 3);
            }
            else
            {
                partyLayout.setDeviceName(name, iconRes);
            }
        }

        public void updateSlaveIcons(List<Integer> iconRes)
        {
            DebugLog.log(TAG + " updateSlaveIcons, enter " + partyLayout);
            if (partyLayout == null)
            {
                return;
            }

            DebugLog.log(TAG + " updateSlaveIcons, " + iconRes);


            // A null or empty list returns here, before the loader is touched.
            if (iconRes == null || iconRes.isEmpty())
            {
                return;
            }
            // The loader is hidden first and turned back on only for a single icon. That one is
            // padded in place with the default speaker image, so the layout always gets at least
            // two images.
            partyLayout.showLoader(false);
            if (iconRes.size() == 1)
            {
                iconRes.add(R.drawable.default_speaker);
                partyLayout.showLoader(true);
            }

            partyLayout.setImages(iconRes);
        }
    }

}
