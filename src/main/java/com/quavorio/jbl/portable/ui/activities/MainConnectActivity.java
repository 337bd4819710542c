/*
 * Shows and controls how the connected speaker is grouped with nearby speakers: a party/stereo tab
 * pair, a nearby-speakers list, a content fragment chosen by the current SpeakerPartyBoostStatus,
 * and a switch that turns linking on or off. The status first comes from the view model's
 * getCurrentPartyBoostStatus in initTabAndFragment, then from the LiveData observer. Each update
 * is stored in the shared currentStatus field, restyles the tabs and swaps the content fragment.
 * Tab clicks, the 10-second stereo popup and getChannelStr all read currentStatus. String events
 * arriving in onChanged finish the screen, force party mode, or redraw the link switch through the
 * Handler's message 2023. onCreate needs a non-null mainDevice, and initView must bind the views
 * before anything styles them.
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
import com.quavorio.sdk.protocol4.cmd.PortableControl;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.MD5Util;

public class MainConnectActivity extends BaseActivity<MainConnectActivityViewModel> implements View.OnClickListener {
    public static final String TAG = "MainConnectActivity";

    private View party_layout;
    private View stereo_layout;
    private ImageView party_iv;
    private ImageView stereo_iv;
    private View nearby_container;
    private ViewGroup party_stereo_layout;
    private PBNearBySpeakersFragment mPBNearBySpeakersFragment;
    /**
     * Mirrors whether linking is on. The initial true is replaced in onCreate from the device
     * role. A switch click flips it before the speaker answers, and message 2023 later overwrites
     * it with the reported state.
     */
    private boolean isPBOn = true;

    /**
     * Last known grouping status, or null before the first read. It is written by
     * initTabAndFragment, the observer and both auto-party methods, and read by the tab clicks and
     * the delayed popup.
     */
    private SpeakerPartyBoostStatus currentStatus;
    /**
     * One slot shared by the three HmDialogFragment prompts. While it is non-null, a dialog is up
     * and further prompts are skipped. Each listener dismisses the dialog and clears the slot so
     * the next prompt can be built.
     */
    private HmDialogFragment hmDialogFragment;
    StereoIntroductionDialogFragment stereoIntroductionDialogFragment;

    @Override
    protected MainConnectActivityViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(),
                BaseViewModelFactory.getInstance())
                .get(MainConnectActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step dereferences mainDevice, so without a device the screen closes before
        // any layout is inflated.
        if (mainDevice == null) {
            finish();
            return;
        }

        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_main_partyboost);
        Window window = getWindow();
        ScreenUtil.setStatusBarColor(this, window, ContextCompat.getColor(this, R.color.white), true);
        // initView must run first: initTabAndFragment and showLayoutByPBStatus style the views it
        // binds and would hit null fields otherwise.
        initView();
        showNearByFragment();
        initTabAndFragment();
        Logger.d(TAG, "autoPopForStereoOneSpeaker 1");

        // After 10 000 ms this checks the status current at that moment, not at scheduling. Only
        // stereo_only_left or stereo_only_right, meaning a stereo role with one speaker, triggers
        // the switch-to-party prompt. The runnable is never removed, so the finishing/destroyed
        // guard stops a dialog from being shown on a closed activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "autoPopForStereoOneSpeaker 2 currentStatus = "+ currentStatus);
                if (currentStatus == SpeakerPartyBoostStatus.stereo_only_left || currentStatus == SpeakerPartyBoostStatus.stereo_only_right) {
                    Logger.d(TAG, "autoPopForStereoOneSpeaker 3 currentStatus = "+ currentStatus);
                    if (isFinishing() || isDestroyed()) {
                        Logger.d(TAG, "autoPopForStereoOneSpeaker  4 isFinishing() || isDestroyed() currentStatus = "+ currentStatus);
                        return;
                    }
                    autoPopForStereoOneSpeaker();
                }
            }
        }, 10 * 1000);

        // Registered after the first draw from getCurrentPartyBoostStatus. LiveData hands the
        // latest value to an observer once it becomes active, so the tabs and fragments may be
        // redrawn once more.
        viewModel.getSpeakerPBStatus().observe(this, new SpeakerPBStatusObserver());

        if (mainDevice != null) {
            // Any role other than DeviceRole.NORMAL counts as linking on. For example, a NORMAL
            // role gives false, so the off layout shows.
            isPBOn = mainDevice.getRole() != DeviceRole.NORMAL;
            showLayoutByPBStatus(isPBOn);
        }
    }

    private ImageView switch_partyboost;
    private View pb_on_layout;
    private View pb_off_layout;
    private TextView pb_off_tv;

    private void initView() {
        TextView settings = findViewById(R.id.settings);
        // The title is replaced only for the two product families checked here. Other devices keep
        // the layout's own text.
        if (DeviceUtils.isTwsProduct(mainDevice)) {
            settings.setText(R.string.connect_title_one_content);
        } else if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
            settings.setText(R.string.partyboost);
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
        party_stereo_layout = (ViewGroup) findViewById(R.id.party_stereo_layout);

        // Devices not linkable from the phone get no nearby list and no help button.
        // showLayoutByPBStatus also hides the switch for them.
        if (!mainDevice.isLinkableOnMobile()){
            nearby_container.setVisibility(View.INVISIBLE);
            findViewById(R.id.image_view_settings_back).setVisibility(View.INVISIBLE);
        }


        switch_partyboost = findViewById(R.id.switch_partyboost);
        pb_on_layout = findViewById(R.id.pb_on_layout);
        pb_off_layout = findViewById(R.id.pb_off_layout);
        pb_off_tv = findViewById(R.id.pb_off_tv);
        String[] text = getResources().getStringArray(com.quavorio.jbl.portable.R.array.tutorial_sub_title_array);
        // The first tutorial subtitle has one product name swapped for "PartyBoost". The backslash
        // is needed because replaceAll takes a regular expression, where a bare '+' would be a
        // quantifier and the literal text would not match.
        pb_off_tv.setText(text[0].replaceAll("JBL Connect\\+", "PartyBoost"));

        switch_partyboost.setOnClickListener(this);
    }

    /**
     * Non-linkable devices always get the on layout and no switch, whatever isOn says. Otherwise
     * the switch image and the on/off layouts follow isOn, with the hidden layout kept INVISIBLE
     * so it still takes space.
     */
    private void showLayoutByPBStatus(boolean isOn) {
        if (!mainDevice.isLinkableOnMobile()){
            switch_partyboost.setVisibility(View.GONE);
            pb_off_layout.setVisibility(View.INVISIBLE);
            pb_on_layout.setVisibility(View.VISIBLE);
            return;
        }
        if (isOn) {
            switch_partyboost.setImageResource(R.drawable.switch_on_partyboost);
            Logger.d(TAG, " alpla test setImageResource on " );
            pb_off_layout.setVisibility(View.INVISIBLE);
            pb_on_layout.setVisibility(View.VISIBLE);
        } else {
            switch_partyboost.setImageResource(R.drawable.switch_off_partyboost);
            Logger.d(TAG, " alpla test setImageResource off " );
            pb_off_layout.setVisibility(View.VISIBLE);
            pb_on_layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both link events funnel through here. The boolean rides boxed in message 2023 and is applied
     * 200 ms later on the handler's thread, where isPBOn is overwritten and the layout redrawn.
     */
    private void sendMsgForPBStatus(boolean isOn) {
        Message message = handler.obtainMessage(2023);
        message.obj = isOn;
        handler.sendMessageDelayed(message, 200);
    }


    // 2023: PartyBoost link switched on/off, 2022: re-enable the PartyBoost switch
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2023:
                    // Unboxes the Boolean from sendMsgForPBStatus. This replaces the optimistic
                    // toggle made in onClick with the state the speaker reported.
                    isPBOn = (boolean) msg.obj;
                    showLayoutByPBStatus(isPBOn);
                    break;
                case 2022:
                    // Arrives 2000 ms after a switch click and undoes the dimming and disabling
                    // applied there.
                    switch_partyboost.setAlpha(1.0f);
                    Logger.d(TAG, " alpla test 1.0 " );
                    switch_partyboost.setEnabled(true);
                    break;
            }

        }
    };


    /**
     * Reuses the fragment tagged "NearbyFragment" when present and refreshes its list; otherwise
     * it builds a new one. Runs from onCreate and on every observed status change.
     */
    private void showNearByFragment(){
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("NearbyFragment");
        if (fragment == null) {
            fragment = new PBNearBySpeakersFragment();
        } else {
            PBNearBySpeakersFragment p = (PBNearBySpeakersFragment) fragment;
            p.refreshAdapter();
        }

        // Fragment.setArguments throws IllegalStateException once the fragment is attached and its
        // state saved, so the arguments are only set before that.
        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }
        viewModel.replaceNearbyFragmentNoAnimation(fragment, "NearbyFragment", false);
    }

    /**
     * Same reuse-by-tag pattern. An existing fragment is handed the new status directly, while a
     * newly created one gets only the device address in its arguments.
     */
    private void showPBOneSpeakerFragment(SpeakerPartyBoostStatus status) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PBOneSpeakerFragment");
        if (fragment == null) {
            fragment = new PBOneSpeakerFragment();
        } else {
            PBOneSpeakerFragment p = (PBOneSpeakerFragment) fragment;
            p.initSpeakerPartyBoostStatus(status);
        }

        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }
        viewModel.replaceFragmentNoAnimation(fragment, "PBOneSpeakerFragment", false);
    }

    private void showPBTwoSpeakersFragment(SpeakerPartyBoostStatus status) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PBTwoSpeakersFragment");
        if (fragment == null) {
            fragment = new PBTwoSpeakersFragment();
        } else {
            PBTwoSpeakersFragment p = (PBTwoSpeakersFragment) fragment;
            p.initSpeakerPartyBoostStatus(status);
        }

        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }
        viewModel.replaceFragmentNoAnimation(fragment, "PBTwoSpeakersFragment", false);
        // The stereo introduction appears only while the view model's flag is unset, and only for
        // linkable devices. Setting the flag right after showing it keeps later two-speaker
        // updates from reopening it.
        if (!viewModel.isShowStereoIntroduction() && mainDevice.isLinkableOnMobile()) {
            showStereoIntroduction();
            viewModel.setShowStereoIntroduction(true);
        }
    }

    private void showPBMoreSpeakersFragment(SpeakerPartyBoostStatus status) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PBMoreSpeakersFragment");
        if (fragment == null) {
            fragment = new PBMoreSpeakersFragment();
        } else {
            PBMoreSpeakersFragment p = (PBMoreSpeakersFragment) fragment;
            p.initSpeakerPartyBoostStatus(status);
        }

        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }
        viewModel.replaceFragmentNoAnimation(fragment, "PBMoreSpeakersFragment", false);
    }

    /**
     * Maps each status to one of three content fragments. For example, stereo_only_left goes to
     * the one-speaker fragment and party_two_diff_speakers to the more-speakers fragment. status
     * must be non-null, because a switch on a null enum throws NullPointerException.
     */
    public void initFragmentStatus(SpeakerPartyBoostStatus status) {
        switch (status) {
            case party_one_speaker:
            case stereo_only_left:
            case stereo_only_right:
                showPBOneSpeakerFragment(status);
                break;
            case stereo_left_right:
            case stereo_right_left:
                showPBTwoSpeakersFragment(status);
                break;
            case party_two_same_speakers:
            case party_two_diff_speakers:
            case party_more_speakers:
                showPBMoreSpeakersFragment(status);
                break;
        }
    }

    /**
     * Null is ignored. selectPartyTab hides stereo_iv, so the party branches for two different
     * models or more speakers re-show it with the info icon. Stereo branches show the L or R icon
     * by the main speaker's side, e.g. stereo_right_left gives R.
     */
    public void initTabStatus(SpeakerPartyBoostStatus status) {
        if (status != null) {
            if (status == SpeakerPartyBoostStatus.party_one_speaker) {
                selectPartyTab();

                stereo_iv.setVisibility(View.GONE);
            } else if (status == SpeakerPartyBoostStatus.stereo_only_left) {
                selectStereoTab();
                stereo_iv.setImageResource(R.drawable.stereo_l);
            } else if (status == SpeakerPartyBoostStatus.stereo_only_right) {
                selectStereoTab();
                stereo_iv.setImageResource(R.drawable.stereo_r);
            } else if (status == SpeakerPartyBoostStatus.party_two_same_speakers) {
                selectPartyTab();

                stereo_iv.setVisibility(View.GONE);
            } else if (status == SpeakerPartyBoostStatus.party_two_diff_speakers) {
                selectPartyTab();

                stereo_iv.setVisibility(View.VISIBLE);
                stereo_iv.setImageResource(R.drawable.stereo_info);
            } else if (status == SpeakerPartyBoostStatus.stereo_left_right) {
                selectStereoTab();
                stereo_iv.setImageResource(R.drawable.stereo_l);
            } else if (status == SpeakerPartyBoostStatus.stereo_right_left) {
                selectStereoTab();
                stereo_iv.setImageResource(R.drawable.stereo_r);
            } else if (status == SpeakerPartyBoostStatus.party_more_speakers) {
                selectPartyTab();

                stereo_iv.setVisibility(View.VISIBLE);
                stereo_iv.setImageResource(R.drawable.stereo_info);
            }
        }
    }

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

    private void initTabAndFragment() {
        // The status is pulled directly from the view model rather than waiting for the LiveData,
        // so the screen redraws at once after a channel switch.
        currentStatus = viewModel.getCurrentPartyBoostStatus();
        initTabStatus(currentStatus);
        initFragmentStatus(currentStatus);
    }



    /**
     * Logs an analytics event with the model name, an MD5 hash of the MAC address, and the size of
     * the list from getDeviceList("").
     */
    private void logNearbyStatus(){
        if (mainDevice!=null){
            Bundle bundle = new Bundle();
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            bundle.putString("di_device_uid", MD5Util.md5ForString(mainDevice.getDeviceMAC()));
            int deviceCount = viewModel.getDeviceList("").size();
            bundle.putInt("di_nearby_device_count", deviceCount);
            viewModel.logBundle("event_nearby_status", bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                logNearbyStatus();
                finishAfterTransition();
                break;
            case R.id.image_view_settings_back:
                goToHelp();
                break;
            case R.id.party_layout:
                clickPartyTab();
                break;
            case R.id.stereo_layout:
                clickStereoTab();
                break;
            case R.id.switch_partyboost:
                // Dimmed and disabled until message 2022; the speaker's answer redraws the switch
                // through PAGE_LINK_ON or PAGE_LINK_OFF.
                switch_partyboost.setEnabled(false);
                switch_partyboost.setAlpha(0.3f);
                // Toggles optimistically and sends 1 for on or 0 for off. Message 2022 re-enables
                // the switch after 2000 ms whether or not the speaker has answered.
                handler.sendEmptyMessageDelayed(2022, 2000);
                isPBOn = !isPBOn;
                PortableControl.INSTANCE.changeAuraCastMode(mainDevice, null, isPBOn ? (byte) 1 : 0);
                break;
        }
    }

    private void goToHelp() {
        Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        // The scene transition options are built from this activity so the help screen opens with
        // an activity transition.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainConnectActivity.this);
        startActivity(intent, options.toBundle());
    }

    private void clickPartyTab() {
        // Clicking the party tab while already in any party status does nothing. Any other status,
        // including null, switches the channel and redraws from the view model.
        if (currentStatus == SpeakerPartyBoostStatus.party_one_speaker
                || currentStatus == SpeakerPartyBoostStatus.party_two_diff_speakers
                || currentStatus == SpeakerPartyBoostStatus.party_two_same_speakers
                || currentStatus == SpeakerPartyBoostStatus.party_more_speakers
        ) {
        } else {
            viewModel.switchToPartyChannel();
            initTabAndFragment();
        }
    }

    private void clickStereoTab() {
        // For two different models or more than two speakers, stereo is refused with an
        // explanatory dialog. Every other status, including one speaker or two same speakers,
        // requests the stereo channel.
        if (currentStatus == SpeakerPartyBoostStatus.party_two_diff_speakers
                || currentStatus == SpeakerPartyBoostStatus.party_more_speakers
        ) {
            partyTwoDiffToStereo();
        } else {
            viewModel.switchToStereoChannel();
            initTabAndFragment();
        }
    }

    /**
     * Gives the channel label for the popup message. It returns an empty string for null and for
     * every status other than the two single-speaker stereo ones.
     */
    private String getChannelStr() {
        Logger.d(TAG, "autoPopForStereoOneSpeaker getChannelStr currentStatus == " + currentStatus);
        if (currentStatus == null) {
            return "";
        }
        if (currentStatus == SpeakerPartyBoostStatus.stereo_only_left) {
            return getString(R.string.left_ch);
        } else if (currentStatus == SpeakerPartyBoostStatus.stereo_only_right) {
            return getString(R.string.right_ch);
        }
        return "";
    }

    private void showStereoIntroduction() {
        // The one instance is kept and shown again on each call.
        if (stereoIntroductionDialogFragment == null) {
            stereoIntroductionDialogFragment = new StereoIntroductionDialogFragment();
        }
        stereoIntroductionDialogFragment.show(getSupportFragmentManager(),"showStereoIntroduction");
    }

    /**
     * The confirm button switches to party and redraws; the secondary button keeps stereo. It is
     * skipped while another prompt holds hmDialogFragment. The message embeds the label from
     * getChannelStr, which is empty unless the status is single-speaker stereo.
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
     * Same two-button dialog with the choices reversed: confirm stays in party, and the secondary
     * button switches to stereo and redraws.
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
     * A single "got it" prompt. Both callbacks only dismiss it and free the slot, and the channel
     * stays as it was.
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
     * Forced party switch with a toast, followed by the same re-read and redraw as
     * initTabAndFragment. It is triggered by the PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY event.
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
     * Same as stereoOneSpeakerAutoParty but with the more-than-two-speakers toast. It is triggered
     * by PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY.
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
    public void onChanged(Object o) {
        if ("PAGE_FINISH_SELF".equals(o)) {
            finish();
        } else if ("PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY".equals(o)) {
            stereoOneSpeakerAutoParty();
        } else if ("PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY".equals(o)) {
            stereoTwoSpeakerAutoParty();
        } else if ("PAGE_PARTY_ONE_AUTO_STEREO".equals(o)) {
            partyOneAutoStereo();
        } else if ("PAGE_LINK_OFF".equals(o)) {
            sendMsgForPBStatus(false);
        } else if ("PAGE_LINK_ON".equals(o)) {
            sendMsgForPBStatus(true);
        }else if (("PAGE_GOTO_PRODUCT_LIST".equals(o) || "PAGE_GO_PRODUCT_LIST".equals(o)) && !isFinishing()) {
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
        }

    }

    public void partyOneAutoStereo() {
    }

    public void switchChannel() {
        viewModel.switchChanel();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Each pushed status updates the shared currentStatus and redraws the tabs and content
     * fragment. It then re-runs showNearByFragment, which refreshes an existing nearby list.
     */
    private class SpeakerPBStatusObserver implements Observer<SpeakerPartyBoostStatus> {
        @Override
        public void onChanged(SpeakerPartyBoostStatus status) {
            currentStatus = status;
            initTabStatus(currentStatus);
            initFragmentStatus(currentStatus);
            showNearByFragment();
        }
    }
}
