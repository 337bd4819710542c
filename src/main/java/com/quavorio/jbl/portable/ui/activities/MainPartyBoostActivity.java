/*
 * Runs the screen where the user views and changes how the speaker in mainDevice links with
 * others: party or stereo mode, and linking on or off. Status comes from the view model as a
 * SpeakerPartyBoostStatus, either pulled by initTabAndFragment or pushed by the LiveData observer.
 * Each status is stored in currentStatus, then drawn as a highlighted tab plus one of three PB
 * fragments, with the nearby list refreshed beside them. Tab taps and dialog buttons ask the view
 * model to switch channel and then redraw from the status it returns. String page events arrive
 * through onChanged and end in finishing, auto-switching to party, or a delayed handler message
 * that redraws the on/off panel. The one handler also re-enables the switch and runs the delayed
 * stereo check, and onDestroy clears everything it has pending.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.customviews.HmToast;
import com.quavorio.jbl.portable.ui.fragments.HmDialogFragment;
import com.quavorio.jbl.portable.ui.fragments.PBMoreSpeakersFragment;
import com.quavorio.jbl.portable.ui.fragments.PBNearBySpeakersFragment;
import com.quavorio.jbl.portable.ui.fragments.PBOneSpeakerFragment;
import com.quavorio.jbl.portable.ui.fragments.PBTwoSpeakersFragment;
import com.quavorio.jbl.portable.ui.fragments.StereoIntroductionDialogFragment;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.MD5Util;

/**
 * Serves as the click listener for every view registered in initView; onClick tells them apart by
 * view id.
 */
public class MainPartyBoostActivity extends BaseActivity<MainPartyBoostActivityViewModel> implements View.OnClickListener {

    public static final String TAG = "MainPartyBoostActivity";
    private ImageView switch_partyboost;
    /**
     * Mirrors whether linking is on. onCreate sets it from the device role, each switch tap flips
     * it, and message 2023 overwrites it when the view model reports link on or off.
     */
    private boolean isPBOn = true;

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the activity. It carries both message codes and the delayed stereo check posted in
     * onCreate.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2022: // re-enable the PartyBoost switch
                    switch_partyboost.setAlpha(1.0F);
                    Logger.d(TAG, " alpla test 1.0 ");
                    switch_partyboost.setEnabled(true);
                    break;
                case 2023: // show the layout for the PartyBoost status in msg.obj
                    // msg.obj holds the Boolean boxed by sendMsgForPBStatus; unboxing it here
                    // keeps isPBOn in step with the panel that is drawn.
                    isPBOn = (boolean) msg.obj;
                    showLayoutByPBStatus(isPBOn);
                    break;
            }
        }
    };
    /**
     * Alternative panels: every branch of showLayoutByPBStatus leaves exactly one of them VISIBLE
     * and the other INVISIBLE.
     */
    private View pb_on_layout, pb_off_layout;
    private TextView pb_off_tv;

    @Override
    protected MainPartyBoostActivityViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance())
                .get(MainPartyBoostActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        // Every later step dereferences mainDevice, so without a device the activity closes before
        // inflating anything.
        if (mainDevice == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main_partyboost);
        Window window = getWindow();
        ScreenUtil.setStatusBarColor(this, window, ContextCompat.getColor(this, R.color.white), true);
        initView();
        // The nearby list and the status-driven tab and fragment are built before the observer is
        // registered, so the screen is filled before any LiveData update arrives.
        showNearByFragment();
        initTabAndFragment();
        Logger.d(TAG, "autoPopForStereoOneSpeaker 1");
        // Ten seconds after opening, a status that is still a one-sided stereo state triggers a
        // prompt offering party mode. The finishing check covers the gap after finish() and before
        // onDestroy clears the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "autoPopForStereoOneSpeaker 2 currentStatus = " + currentStatus);
                if (currentStatus == SpeakerPartyBoostStatus.stereo_only_left
                        || currentStatus == SpeakerPartyBoostStatus.stereo_only_right) {
                    Logger.d(TAG, "autoPopForStereoOneSpeaker 3 currentStatus = " + currentStatus);
                    if (isFinishing() || isDestroyed()) {
                        Logger.d(TAG, "autoPopForStereoOneSpeaker  4 isFinishing() || isDestroyed() currentStatus = " + currentStatus);
                        return;
                    }
                    autoPopForStereoOneSpeaker();

                }
            }
        }, 10000);
        viewModel.getSpeakerPBStatus().observe(this, new SpeakerPBStatusObserver());
        if (mainDevice != null) {
            DeviceRole role = mainDevice.getRole();
            // NORMAL means linking is off; any other role, including the MASTER that the switch
            // sets, counts as on.
            if (role == DeviceRole.NORMAL) {
                isPBOn = false;
            } else {
                isPBOn = true;
            }
            showLayoutByPBStatus(isPBOn);
        }
    }

    /**
     * Each pushed status replaces currentStatus and then redraws the tab, the main fragment and
     * the nearby list in that order, so later tab clicks compare against it.
     */
    private class SpeakerPBStatusObserver implements Observer<SpeakerPartyBoostStatus> {
        @Override
        public void onChanged(SpeakerPartyBoostStatus speakerPartyBoostStatus) {
            currentStatus = speakerPartyBoostStatus;
            initTabStatus(currentStatus);
            initFragmentStatus(currentStatus);
            showNearByFragment();
        }
    }

    private ImageView party_iv, stereo_iv;
    private View nearby_container;
    private View stereo_layout;
    private View party_layout;
    private ViewGroup party_stereo_layout;

    /**
     * Finds the views and wires this activity as their click listener. The title changes only for
     * the two product checks; otherwise the layout's own title stays.
     */
    private void initView() {
        TextView settings_title = findViewById(R.id.settings);
        if (DeviceUtils.isTwsProduct(mainDevice)) {
            settings_title.setText(R.string.connect_title_one_content);
        } else if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
            settings_title.setText(R.string.partyboost);
        }

        findViewById(R.id.close).setOnClickListener(this);
        party_layout = findViewById(R.id.party_layout);
        stereo_layout = findViewById(R.id.stereo_layout);
        party_layout.setOnClickListener(this);
        stereo_layout.setOnClickListener(this);
        findViewById(R.id.image_view_settings_back).setOnClickListener(this);
        party_iv = findViewById(R.id.party_iv);
        stereo_iv = findViewById(R.id.stereo_iv);
        nearby_container = findViewById(R.id.nearby_container);
        party_stereo_layout = findViewById(R.id.party_stereo_layout);
        // Devices that can't link from the phone hide the nearby list and the help button;
        // INVISIBLE keeps their space in the layout.
        if (!mainDevice.isLinkableOnMobile()) {
            nearby_container.setVisibility(View.INVISIBLE);
            View back = findViewById(R.id.image_view_settings_back);
            back.setVisibility(View.INVISIBLE);
        }

        switch_partyboost = findViewById(R.id.switch_partyboost);
        pb_on_layout = findViewById(R.id.pb_on_layout);
        pb_off_layout = findViewById(R.id.pb_off_layout);
        pb_off_tv = findViewById(R.id.pb_off_tv);
        // The off-state hint reuses the first tutorial subtitle with one fixed phrase swapped for
        // "PartyBoost". The backslash escapes + because replaceAll takes a regex, and text without
        // that phrase is shown unchanged.
        String[] arrayString = getResources().getStringArray(R.array.tutorial_sub_title_array);
        pb_off_tv.setText(arrayString[0].replaceAll("JBL Connect\\+", "PartyBoost"));

        switch_partyboost.setOnClickListener(this);
    }

    /**
     * Non-linkable devices always get the on panel and no switch, whatever pbStatus is; otherwise
     * the switch image and the panels follow pbStatus.
     */
    private void showLayoutByPBStatus(boolean pbStatus) {
        if (!mainDevice.isLinkableOnMobile()) {
            switch_partyboost.setVisibility(View.GONE);
            pb_off_layout.setVisibility(View.INVISIBLE);
            pb_on_layout.setVisibility(View.VISIBLE);
        } else if (pbStatus) {
            switch_partyboost.setImageResource(R.drawable.switch_on_partyboost);
            Logger.d(TAG, " alpla test setImageResource on ");
            pb_off_layout.setVisibility(View.INVISIBLE);
            pb_on_layout.setVisibility(View.VISIBLE);
        } else {
            switch_partyboost.setImageResource(R.drawable.switch_off_partyboost);
            Logger.d(TAG, " alpla test setImageResource off ");
            pb_off_layout.setVisibility(View.VISIBLE);
            pb_on_layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Defers the redraw by 200 ms through message 2023 instead of drawing at once. obtainMessage
     * takes a Message from the pool, and the boolean is autoboxed into obj.
     */
    private void sendMsgForPBStatus(boolean pbStatus) {
        Message msg = handler.obtainMessage(2023);
        msg.obj = pbStatus;
        handler.sendMessageDelayed(msg, 200);
    }

    /**
     * Reuses the fragment tagged NearbyFragment and asks it to refresh its list, or creates one if
     * none exists. setArguments throws once a fragment's state is saved, hence the check before
     * it. Passing the same tag to the view model lets the next lookup find this fragment.
     */
    private void showNearByFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("NearbyFragment");
        if (fragment == null) {
            fragment = new PBNearBySpeakersFragment();
        } else {
            ((PBNearBySpeakersFragment) fragment).refreshAdapter();
        }
        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }
        viewModel.replaceNearbyFragmentNoAnimation(fragment, "NearbyFragment", false);
    }

    /**
     * Uses the same reuse pattern as showNearByFragment: an existing fragment is handed the new
     * status directly, while a new one receives only the device address. With no device or address
     * the call does nothing.
     */
    private void showPBOneSpeakerFragment(SpeakerPartyBoostStatus status) {
        if (mainDevice == null || mainDevice.getConnectAddress() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PBOneSpeakerFragment");
        if (fragment == null) {
            fragment = new PBOneSpeakerFragment();
        } else {
            ((PBOneSpeakerFragment) fragment).initSpeakerPartyBoostStatus(status);
        }
        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }
        viewModel.replaceFragmentNoAnimation(fragment, "PBOneSpeakerFragment", false);
    }

    /**
     * Applies the same pattern to a full stereo pair. The first time this runs on a device that
     * can link from the phone, it shows the stereo introduction and sets the view model flag, so
     * this check skips it afterwards.
     */
    private void showPBTwoSpeakersFragment(SpeakerPartyBoostStatus status) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PBTwoSpeakersFragment");
        if (fragment == null) {
            fragment = new PBTwoSpeakersFragment();
        } else {
            ((PBTwoSpeakersFragment) fragment).initSpeakerPartyBoostStatus(status);
        }
        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }

        viewModel.replaceFragmentNoAnimation(fragment, "PBTwoSpeakersFragment", false);

        if (!viewModel.isShowStereoIntroduction() && mainDevice.isLinkableOnMobile()) {
            showStereoIntroduction();
            viewModel.setShowStereoIntroduction(true);
        }

    }


    /**
     * Applies the same reuse pattern to party states that have two or more speakers.
     */
    private void showPBMoreSpeakersFragment(SpeakerPartyBoostStatus status) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PBMoreSpeakersFragment");
        if (fragment == null) {
            fragment = new PBMoreSpeakersFragment();
        } else {
            ((PBMoreSpeakersFragment) fragment).initSpeakerPartyBoostStatus(status);
        }
        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }
        viewModel.replaceFragmentNoAnimation(fragment, "PBMoreSpeakersFragment", false);
    }


    /**
     * Maps each status to one fragment: a complete stereo pair gets the two-speaker view, party
     * with two or more speakers gets the more-speakers view, and a lone stereo side or a single
     * party speaker gets the one-speaker view. Any other value leaves the main fragment as it is.
     */
    public void initFragmentStatus(SpeakerPartyBoostStatus status) {
        switch (status) {
            case stereo_left_right:
            case stereo_right_left:
                showPBTwoSpeakersFragment(status);
                break;
            case party_more_speakers:
            case party_two_same_speakers:
            case party_two_diff_speakers:
                showPBMoreSpeakersFragment(status);
                break;
            case stereo_only_left:
            case stereo_only_right:
            case party_one_speaker:
                showPBOneSpeakerFragment(status);
                break;
        }
    }


    /**
     * Null leaves the tabs untouched. Stereo states select the stereo tab with the stereo_l or
     * stereo_r image, where left-right and lone-left share stereo_l. Party states select the party
     * tab, and only two different models or more speakers show the info image.
     */
    public void initTabStatus(SpeakerPartyBoostStatus status) {
        if (status != null) {
            if (status == SpeakerPartyBoostStatus.stereo_left_right) {
                selectStereoTab();
                stereo_iv.setImageResource(R.drawable.stereo_l);
            } else if (status == SpeakerPartyBoostStatus.stereo_right_left) {
                selectStereoTab();
                stereo_iv.setImageResource(R.drawable.stereo_r);
            } else if (status == SpeakerPartyBoostStatus.party_two_diff_speakers) {
                // selectPartyTab has just hidden stereo_iv, so it is made visible again here to
                // carry the info image.
                selectPartyTab();
                stereo_iv.setVisibility(View.VISIBLE);
                stereo_iv.setImageResource(R.drawable.stereo_info);
            } else if (status == SpeakerPartyBoostStatus.party_one_speaker) {
                selectPartyTab();
                stereo_iv.setVisibility(View.GONE);
            } else if (status == SpeakerPartyBoostStatus.party_two_same_speakers) {
                selectPartyTab();
                stereo_iv.setVisibility(View.GONE);
            } else if (status == SpeakerPartyBoostStatus.stereo_only_left) {
                selectStereoTab();
                stereo_iv.setImageResource(R.drawable.stereo_l);
            } else if (status == SpeakerPartyBoostStatus.stereo_only_right) {
                selectStereoTab();
                stereo_iv.setImageResource(R.drawable.stereo_r);
            } else if (status == SpeakerPartyBoostStatus.party_more_speakers) {
                selectPartyTab();
                stereo_iv.setVisibility(View.VISIBLE);
                stereo_iv.setImageResource(R.drawable.stereo_info);
            }
        }
    }

    /**
     * Marks the party tab with the rectangle background; resource 0 clears the stereo tab's
     * background.
     */
    private void selectPartyTab() {
        party_layout.setBackgroundResource(R.drawable.rectangle_party_stereo);
        party_iv.setVisibility(View.VISIBLE);
        stereo_layout.setBackgroundResource(0);
        stereo_iv.setVisibility(View.GONE);
    }

    private void selectStereoTab() {
        party_layout.setBackgroundResource(0);
        party_iv.setVisibility(View.GONE);
        stereo_layout.setBackgroundResource(R.drawable.rectangle_party_stereo);
        stereo_iv.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the last status, set by initTabAndFragment, the observer or the auto-party methods. It
     * stays null until one of those runs, and the tab-click guards and the dialog text read it.
     */
    private SpeakerPartyBoostStatus currentStatus;

    /**
     * Reads the status straight from the view model instead of waiting for LiveData, so a channel
     * switch can be redrawn right after it is requested.
     */
    private void initTabAndFragment() {
        currentStatus = viewModel.getCurrentPartyBoostStatus();
        initTabStatus(currentStatus);
        initFragmentStatus(currentStatus);
    }

    /**
     * Sends an analytics bundle holding the model name, an MD5 of the device MAC, and the size of
     * the list getDeviceList("") returns.
     */
    private void logNearbyStatus() {
        if (mainDevice != null) {
            Bundle bundle = new Bundle();
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            bundle.putString("di_device_uid", MD5Util.md5ForString(mainDevice.getDeviceMAC()));
            bundle.putInt("di_nearby_device_count", ((MainPartyBoostActivityViewModel) viewModel).getDeviceList("").size());
            viewModel.logBundle("event_nearby_status", bundle);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Close logs the nearby status first, then finishes with the exit transition.
            case R.id.close:
                logNearbyStatus();
                finishAfterTransition();
                break;
            case R.id.party_layout:
                clickPartyTab();
                break;
            case R.id.stereo_layout:
                clickStereoTab();
                break;
            case R.id.image_view_settings_back:
                goToHelp();
                break;
            case R.id.switch_partyboost:
                // Disables the switch and dims it to 0.3 alpha; message 2022 restores it after
                // 2000 ms, so taps within two seconds are ignored. The view model gets the flipped
                // mode and the role is set to match. The panel is redrawn only when PAGE_LINK_ON
                // or PAGE_LINK_OFF comes back through onChanged.
                switch_partyboost.setEnabled(false);
                switch_partyboost.setAlpha(0.3F);
                Logger.d(TAG, " alpla test 0.3 ");
                isPBOn = !isPBOn;
                handler.sendEmptyMessageDelayed(2022, 2000);
                viewModel.setLinkMode(isPBOn);
                if (isPBOn) {
                    mainDevice.setRole(DeviceRole.MASTER);
                } else {
                    mainDevice.setRole(DeviceRole.NORMAL);
                }

                break;
        }
    }

    /**
     * Opens HelpActivity with the device address under the same key the fragments use, and a scene
     * transition from this activity.
     */
    private void goToHelp() {
        Intent help = new Intent(getApplicationContext(), HelpActivity.class);
        help.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        ActivityOptions optionsCompat = ActivityOptions.makeSceneTransitionAnimation(this);
        startActivity(help, optionsCompat.toBundle());
    }

    /**
     * Switches only when the status is not already a party state, null included, then rereads the
     * status and redraws; tapping the active party tab does nothing.
     */
    private void clickPartyTab() {
        if (currentStatus != SpeakerPartyBoostStatus.party_one_speaker
                && currentStatus != SpeakerPartyBoostStatus.party_two_diff_speakers
                && currentStatus != SpeakerPartyBoostStatus.party_two_same_speakers
                && currentStatus != SpeakerPartyBoostStatus.party_more_speakers) {
            viewModel.switchToPartyChannel();
            initTabAndFragment();
        }
    }

    /**
     * Stereo is refused when two different models or more speakers are linked, and an explanatory
     * dialog appears instead. Any other status, including the stereo states and null, requests
     * stereo and redraws.
     */
    private void clickStereoTab() {
        if (currentStatus != SpeakerPartyBoostStatus.party_two_diff_speakers && currentStatus != SpeakerPartyBoostStatus.party_more_speakers) {
            viewModel.switchToStereoChannel();
            initTabAndFragment();
        } else {
            partyTwoDiffToStereo();
        }
    }

    /**
     * Returns the left or right channel label for a one-sided stereo status, and an empty string
     * for null or any other status; it fills the format argument of the stereo prompt.
     */
    private String getChannelStr() {
        String channelStr = "";
        Logger.d(TAG, "autoPopForStereoOneSpeaker getChannelStr currentStatus == " + currentStatus);
        if (currentStatus == null) {
            return channelStr;
        }

        if (currentStatus == SpeakerPartyBoostStatus.stereo_only_left) {
            channelStr = getString(R.string.left_ch);
        } else if (currentStatus == SpeakerPartyBoostStatus.stereo_only_right) {
            channelStr = getString(R.string.right_ch);
        }
        return channelStr;
    }

    /**
     * Created once and reused, so each call shows the same dialog instance again.
     */
    StereoIntroductionDialogFragment stereoIntroductionDialogFragment;

    private void showStereoIntroduction() {
        if (stereoIntroductionDialogFragment == null) {
            stereoIntroductionDialogFragment = new StereoIntroductionDialogFragment();
        }
        stereoIntroductionDialogFragment.show(getSupportFragmentManager(), "showStereoIntroduction");
    }

    /**
     * Shared by all three prompt methods. It is non-null while a prompt is up, so another prompt
     * is skipped until a listener dismisses it and resets it to null.
     */
    private HmDialogFragment hmDialogFragment;

    /**
     * Confirm switches to party, redraws and then dismisses; the secondary button only dismisses.
     * The message embeds getChannelStr, so a stereo_only_left status fills in the left label.
     */
    private void autoPopForStereoOneSpeaker() {
        if (hmDialogFragment == null) {
            hmDialogFragment = new HmDialogFragment();
            hmDialogFragment.setTitleText(getString(R.string.no_speaker_discovered));
            hmDialogFragment.setMessageText(getString(R.string.no_speaker_discovered_content_stereo, getChannelStr()));

            hmDialogFragment.setComfirmText(getString(R.string.switch_party));
            hmDialogFragment.setSubComfirmText(getString(R.string.stay_stereo));
            hmDialogFragment.setSubComfirmShow(true);
            hmDialogFragment.setListener(new HmDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {
                    viewModel.switchToPartyChannel();
                    initTabAndFragment();
                    hmDialogFragment.dismiss();
                    hmDialogFragment = null;
                }

                @Override
                public void onSubConfirm() {
                    hmDialogFragment.dismiss();
                    hmDialogFragment = null;
                }
            });
            hmDialogFragment.show(getSupportFragmentManager(), "autoPopForStereo1");
        }
    }

    /**
     * Mirrors the previous prompt with the roles reversed: confirm keeps party mode, and the
     * secondary button switches to stereo and redraws.
     */
    private void partyOneSpeakerToStereo() {
        if (hmDialogFragment == null) {
            hmDialogFragment = new HmDialogFragment();
            hmDialogFragment.setTitleText(getString(R.string.no_speaker_discovered));
            hmDialogFragment.setMessageText(getString(R.string.no_speaker_discovered_content));

            hmDialogFragment.setComfirmText(getString(R.string.stay_in_party));
            hmDialogFragment.setSubComfirmText(getString(R.string.switch_stereo));
            hmDialogFragment.setSubComfirmShow(true);
            hmDialogFragment.setListener(new HmDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {
                    hmDialogFragment.dismiss();
                    hmDialogFragment = null;
                }

                @Override
                public void onSubConfirm() {
                    viewModel.switchToStereoChannel();
                    initTabAndFragment();
                    hmDialogFragment.dismiss();
                    hmDialogFragment = null;
                }
            });
            hmDialogFragment.show(getSupportFragmentManager(), "party1ToStereo");
        }
    }

    /**
     * Information only: the secondary button is hidden, and both listener methods just dismiss the
     * dialog and clear the shared reference.
     */
    private void partyTwoDiffToStereo() {
        if (hmDialogFragment == null) {
            hmDialogFragment = new HmDialogFragment();
            hmDialogFragment.setTitleText(getString(R.string.dashboard_modes_tutorial_capital_stereo_text));
            hmDialogFragment.setMessageText(getString(R.string.use_same_two));

            hmDialogFragment.setComfirmText(getString(R.string.got_it));
            hmDialogFragment.setSubComfirmShow(false);
            hmDialogFragment.setListener(new HmDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {
                    hmDialogFragment.dismiss();
                    hmDialogFragment = null;
                }

                @Override
                public void onSubConfirm() {
                    hmDialogFragment.dismiss();
                    hmDialogFragment = null;
                }
            });
            hmDialogFragment.show(getSupportFragmentManager(), "party2DiffToStereo");
        }

    }

    private void differentModelToast() {
        HmToast.INSTANCE.show(this, getString(R.string.different_models_detected));
    }

    private void moreModelToast() {
        HmToast.INSTANCE.show(this, getString(R.string.more_than_2_speakers_dected));
    }

    /**
     * Shows the different-models toast, switches to party and redraws the tab and the main
     * fragment from the newly read status. Unlike the observer path, it leaves the nearby list as
     * it is.
     */
    public void stereoOneSpeakerAutoParty() {
        differentModelToast();
        viewModel.switchToPartyChannel();
        currentStatus = viewModel.getCurrentPartyBoostStatus();
        Logger.d(TAG, " click switch autoSwitch stereoOneSpeakerAutoParty currentStatus == " + currentStatus);
        initTabStatus(currentStatus);
        initFragmentStatus(currentStatus);
    }

    /**
     * Follows the same flow with the more-than-two-speakers toast.
     */
    public void stereoTwoSpeakerAutoParty() {
        moreModelToast();
        viewModel.switchToPartyChannel();
        currentStatus = viewModel.getCurrentPartyBoostStatus();
        Logger.d(TAG, " click switch autoSwitch stereoTwoSpeakerAutoParty currentStatus == " + currentStatus);
        initTabStatus(currentStatus);
        initFragmentStatus(currentStatus);
    }

    @Override
    public void onChanged(Object obj) {
        if ("PAGE_FINISH_SELF".equals(obj)) {
            finish();
        } else if ("PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY".equals(obj)) {
            stereoOneSpeakerAutoParty();
        } else if ("PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY".equals(obj)) {
            stereoTwoSpeakerAutoParty();
        } else if ("PAGE_PARTY_ONE_AUTO_STEREO".equals(obj)) {
            partyOneAutoStereo();
        } else if ("PAGE_LINK_OFF".equals(obj)) {
            sendMsgForPBStatus(false);
        } else if ("PAGE_LINK_ON".equals(obj)) {
            sendMsgForPBStatus(true);
        } else if ("PAGE_GOTO_PRODUCT_LIST".equals(obj)) {
            // Brings back the main tab screen, then closes this one.
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
        }

    }

    public void switchChannel() {
        viewModel.switchChanel();
    }

    public void partyOneAutoStereo() {
    }

    @Override
    protected void onDestroy() {
        // Removes every pending message and Runnable, including the 10 s stereo check and the 2 s
        // re-enable, so none of them runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
