/*
 * Shows the multi-speaker link screen for one connected speaker: a party/stereo tab pair, a
 * nearby-speakers list, one of three status fragments and an on/off switch for the mode. The view
 * model supplies the current SpeakerPartyBoostStatus once at start and then through a LiveData
 * observer. Each update goes through initTabStatus, which highlights a tab, and
 * initFragmentStatus, which swaps in the matching status fragment. Tab taps ask the view model to
 * change channel and then re-read the status, or show a dialog when the change cannot be made.
 * String events arriving in onChanged close the page, force a return to party mode, or stop the
 * breathing hint on the stereo tab, while a Handler applies the switch result after fixed delays.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.protocol4.cmd.PortableControl;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.MD5Util;

/**
 * mainDevice and viewModel come from BaseActivity. Most methods here dereference mainDevice, and
 * onCreate finishes early when it is null.
 */
public class MainConnectPlusActivity extends BaseActivity<MainConnectPlusActivityViewModel> implements View.OnClickListener {

    public static final String TAG = "MainConnectPlusActivity";
    private View party_layout;
    private ImageView party_iv;
    private View stereo_layout;
    private ImageView stereo_iv;
    private View nearby_container;
    /**
     * Last status drawn. The tab click handlers compare against it, so it must be refreshed after
     * any channel switch, as initTabAndFragment and the auto-party methods do.
     */
    private SpeakerPartyBoostStatus currentStatus;
    /**
     * Shared by both info dialogs, so at most one of them is held at a time. Each dialog's
     * listener nulls it on dismissal so the next tap can open a new one.
     */
    private HmDialogFragment hmDialogFragment;
    private AlphaAnimation animationFadeIn;
    private AlphaAnimation animationFadeOut;
    private PBNearBySpeakersFragment mPBNearBySpeakersFragment;
    private ViewGroup party_stereo_layout;
    private ImageView switch_partyboost;
    /**
     * Local view of whether the mode is on. It is seeded from the device role in onCreate, flipped
     * at once by the switch, and re-applied by the delayed handler message.
     */
    private boolean isPBOn = true;
    private View pb_on_layout;
    private View pb_off_layout;
    private TextView pb_off_tv;

    @Override
    protected MainConnectPlusActivityViewModel createViewModel() {
        // Uses this activity's own ViewModelStore, so the view model is scoped to this activity.
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(MainConnectPlusActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedStance) {
        super.onCreate(savedStance);
        // Returning before setContentView means no views are inflated and no observer is
        // registered.
        if (mainDevice == null) {
            finish();
            return;
        }
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_main_partyboost);
        Window window = getWindow();
        ScreenUtil.setStatusBarColor(this, window, ContextCompat.getColor(this, R.color.white), true);
        // Views must be bound before the following calls, which all write to them.
        initView();
        showNearByFragment();
        // Draws the status the view model holds now, so the screen is filled before the observer
        // fires. The observer redraws on each later change.
        initTabAndFragment();
        Logger.d(TAG, "autoPopForStereoOneSpeaker 1");
        viewModel.getSpeakerPBStatus().observe(this, new SpeakerPBStatusObserver());
        if (mainDevice != null) {
            // Any role other than NORMAL counts as the mode being on.
            isPBOn = mainDevice.getRole() != DeviceRole.NORMAL;
            showLayoutByPBStatus(isPBOn);
        }

        // Pulses the stereo tab while stereo is possible but the second speaker is not connected.
        // The PAGE_SLAVE_CONNECTED event stops it.
        if (viewModel.canStereo() && viewModel.isSlaveNotConnected()) {
            startBreathAnimation(stereo_layout);
        }
    }

    private void initView() {
        TextView title = findViewById(R.id.settings);
        title.setText(R.string.connect_plus_title_one_content);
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
        // Devices not linkable from the phone hide the nearby list and the help button. INVISIBLE
        // keeps their space in the layout.
        if (!mainDevice.isLinkableOnMobile()) {
            nearby_container.setVisibility(View.INVISIBLE);
            findViewById(R.id.image_view_settings_back).setVisibility(View.INVISIBLE);
        }
        switch_partyboost = findViewById(R.id.switch_partyboost);
        pb_on_layout = findViewById(R.id.pb_on_layout);
        pb_off_layout = findViewById(R.id.pb_off_layout);
        pb_off_tv = findViewById(R.id.pb_off_tv);

        // Reuses the first tutorial subtitle with one phrase swapped. The plus is escaped because
        // replaceAll treats its first argument as a regular expression.
        pb_off_tv.setText(getResources().getStringArray(R.array.tutorial_sub_title_array)[0].replaceAll("JBL Connect\\+", "PartyBoost"));
        switch_partyboost.setOnClickListener(this);

    }

    /**
     * Shows either the on layout or the off layout, never both, and sets the switch image to
     * match. Restoring full alpha here undoes the dimming applied when the switch is tapped.
     */
    private void showLayoutByPBStatus(boolean isOn) {
        // When the device is not linkable from the phone, the switch is hidden and the on layout
        // is always shown, whatever isOn says.
        if (!mainDevice.isLinkableOnMobile()) {
            switch_partyboost.setVisibility(View.GONE);
            switch_partyboost.setImageResource(R.drawable.switch_on_partyboost);
            pb_off_layout.setVisibility(View.INVISIBLE);
            pb_on_layout.setVisibility(View.VISIBLE);
            return;
        }
        switch_partyboost.setAlpha(1f);
        if (isOn) {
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
     * Message what codes for the handler: the first applies a switch result, the second re-enables
     * the switch.
     */
    private static final int SPEAKER_PB_STATUS_CHANGED = 2023;
    private static final int SPEAKER_PB_STATUS_CHANGED_FOR_ALPHA = 2022;

    /**
     * Posts the new state to be shown 2000 ms later, so the layout keeps showing the old state for
     * two seconds after a tap.
     */
    private void sendMsgForPBStatus(boolean isOn) {
        Message msg = handler.obtainMessage(SPEAKER_PB_STATUS_CHANGED);
        msg.obj = isOn;
        handler.sendMessageDelayed(msg, 2000);
    }

    /**
     * Handles both delayed switch messages. onClick posts them with the same 2000 ms delay, the
     * re-enable one first.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SPEAKER_PB_STATUS_CHANGED:
                    // msg.obj holds a boxed Boolean, unboxed by this cast.
                    boolean isOn = (boolean) msg.obj;
                    isPBOn = isOn;
                    showLayoutByPBStatus(isOn);
                    break;
                case SPEAKER_PB_STATUS_CHANGED_FOR_ALPHA:
                    Logger.d(TAG, " alpla test 1.0 ");
                    switch_partyboost.setEnabled(true);
                    break;
            }

        }
    };

    /**
     * Each new status from the view model redraws the tab and the status fragment, then refreshes
     * the nearby list.
     */
    private class SpeakerPBStatusObserver implements Observer<SpeakerPartyBoostStatus> {

        @Override
        public void onChanged(SpeakerPartyBoostStatus speakerPartyBoostStatus) {
            currentStatus = speakerPartyBoostStatus;
            Logger.d(TAG, " 6 click switch mStatus = " + currentStatus);
            initTabStatus(currentStatus);
            initFragmentStatus(currentStatus);
            showNearByFragment();
        }
    }

    /**
     * Reuses the fragment found under the "NearbyFragment" tag and only refreshes its adapter, or
     * creates one if none exists. Either way, the view model puts it in place.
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
        // setArguments throws IllegalStateException once a fragment's state is saved, so arguments
        // are only set before that.
        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }
        viewModel.replaceNearbyFragmentNoAnimation(fragment, "NearbyFragment", false);

    }

    /**
     * An existing instance is handed the new status directly, while a newly created one receives
     * only the device address in its arguments.
     */
    private void showPBOneSpeakerFragment(SpeakerPartyBoostStatus speakerPartyBoostStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PBOneSpeakerFragment");
        if (fragment == null) {
            fragment = new PBOneSpeakerFragment();
        } else {
            ((PBOneSpeakerFragment) fragment).initSpeakerPartyBoostStatus(speakerPartyBoostStatus);
        }
        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }
        viewModel.replaceFragmentNoAnimation(fragment, "PBOneSpeakerFragment", false);

    }

    /**
     * Same reuse pattern as showPBOneSpeakerFragment, under its own tag.
     */
    private void showPBTwoSpeakersFragment(SpeakerPartyBoostStatus speakerPartyBoostStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PBTwoSpeakersFragment");
        if (fragment == null) {
            fragment = new PBTwoSpeakersFragment();
        } else {
            ((PBTwoSpeakersFragment) fragment).initSpeakerPartyBoostStatus(speakerPartyBoostStatus);
        }
        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }
        viewModel.replaceFragmentNoAnimation(fragment, "PBTwoSpeakersFragment", false);

    }

    /**
     * Same reuse pattern as showPBOneSpeakerFragment, under its own tag.
     */
    private void showPBMoreSpeakersFragment(SpeakerPartyBoostStatus speakerPartyBoostStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PBMoreSpeakersFragment");
        if (fragment == null) {
            fragment = new PBMoreSpeakersFragment();
        } else {
            ((PBMoreSpeakersFragment) fragment).initSpeakerPartyBoostStatus(speakerPartyBoostStatus);
        }
        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }
        viewModel.replaceFragmentNoAnimation(fragment, "PBMoreSpeakersFragment", false);

    }

    /**
     * Single-speaker statuses go to the one-speaker fragment, stereo pairs to the two-speaker
     * fragment, and multi-speaker party statuses to the more-speakers fragment. Any status not
     * listed leaves the fragment as is. Switching on a null enum throws, so callers must pass a
     * status.
     */
    public void initFragmentStatus(SpeakerPartyBoostStatus speakerPartyBoostStatus) {
        switch (speakerPartyBoostStatus) {
            case party_one_speaker:
            case stereo_only_left:
            case stereo_only_right:
                showPBOneSpeakerFragment(speakerPartyBoostStatus);
                break;
            case stereo_left_right:
            case stereo_right_left:
                showPBTwoSpeakersFragment(speakerPartyBoostStatus);
                break;
            case party_two_same_speakers:
            case party_two_diff_speakers:
            case party_more_speakers:
                showPBMoreSpeakersFragment(speakerPartyBoostStatus);
                break;
        }

    }

    /**
     * Null is ignored. For example, stereo_only_right selects the stereo tab and shows the R
     * image, while party_two_diff_speakers selects the party tab and then re-shows stereo_iv with
     * the info image.
     */
    public void initTabStatus(SpeakerPartyBoostStatus speakerPartyBoostStatus) {
        if (speakerPartyBoostStatus != null) {
            Logger.d(TAG, " 3 click switch mStatus = " + speakerPartyBoostStatus);
            if (speakerPartyBoostStatus == SpeakerPartyBoostStatus.party_one_speaker) {
                selectPartyTab();
                stereo_iv.setVisibility(View.GONE);
            } else if (speakerPartyBoostStatus == SpeakerPartyBoostStatus.stereo_only_left) {
                selectStereoTab();
                stereo_iv.setImageResource(R.drawable.stereo_l);

            } else if (speakerPartyBoostStatus == SpeakerPartyBoostStatus.stereo_only_right) {
                selectStereoTab();
                stereo_iv.setImageResource(R.drawable.stereo_r);

            } else if (speakerPartyBoostStatus == SpeakerPartyBoostStatus.party_two_same_speakers) {
                selectPartyTab();
                stereo_iv.setVisibility(View.GONE);
            } else if (speakerPartyBoostStatus == SpeakerPartyBoostStatus.party_two_diff_speakers) {
                // selectPartyTab has just hidden stereo_iv, so it must be made visible after that
                // call, not before.
                selectPartyTab();
                stereo_iv.setVisibility(View.VISIBLE);
                stereo_iv.setImageResource(R.drawable.stereo_info);
            } else if (speakerPartyBoostStatus == SpeakerPartyBoostStatus.stereo_left_right) {
                selectStereoTab();
                stereo_iv.setImageResource(R.drawable.stereo_l);
            } else if (speakerPartyBoostStatus == SpeakerPartyBoostStatus.stereo_right_left) {
                selectStereoTab();
                stereo_iv.setImageResource(R.drawable.stereo_r);
            } else if (speakerPartyBoostStatus == SpeakerPartyBoostStatus.party_more_speakers) {
                selectPartyTab();
                stereo_iv.setVisibility(View.VISIBLE);
                stereo_iv.setImageResource(R.drawable.stereo_info);
            }
        }
    }

    /**
     * Mirror image of selectStereoTab: one tab gets the highlight background, the other's
     * background is cleared with resource 0.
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
     * Reads the status fresh from the view model, so it reflects any channel switch requested just
     * before.
     */
    private void initTabAndFragment() {
        currentStatus = viewModel.getCurrentPartyBoostStatus();
        Logger.d(TAG, " 2 click switch mStatus = " + currentStatus);
        initTabStatus(currentStatus);
        initFragmentStatus(currentStatus);
    }

    /**
     * Reports the model name, an MD5 hash of the MAC rather than the raw address, and the size of
     * the device list under the nearby-status event.
     */
    private void logNearbyStatus() {
        if (mainDevice != null) {
            Bundle bundle = new Bundle();
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            bundle.putString("di_device_uid", MD5Util.md5ForString(mainDevice.getDeviceMAC()));
            bundle.putInt("di_nearby_device_count", viewModel.getDeviceList("").size());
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
                // Dimmed and disabled until messages 2022 and 2023. Off takes the speaker out of
                // the party; its reply posts PAGE_LINK_OFF, which closes the page.
                switch_partyboost.setEnabled(false);
                switch_partyboost.setAlpha(0.3f);
                handler.sendEmptyMessageDelayed(SPEAKER_PB_STATUS_CHANGED_FOR_ALPHA, 2000);
                // Flipped before the command, so the byte sent is the new state: 1 for on, 0 for
                // off. The layout only catches up when message 2023 arrives.
                isPBOn = !isPBOn;
                PortableControl.INSTANCE.changeAuraCastMode(mainDevice, null, isPBOn ? (byte) 1 : 0);
                sendMsgForPBStatus(isPBOn);
                break;

            default:
                break;
        }
    }

    private void goToHelp() {
        Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    private void clickPartyTab() {
        // Already in a party mode: nothing to switch
        if (currentStatus == SpeakerPartyBoostStatus.party_one_speaker ||
                currentStatus == SpeakerPartyBoostStatus.party_two_diff_speakers ||
                currentStatus == SpeakerPartyBoostStatus.party_two_same_speakers ||
                currentStatus == SpeakerPartyBoostStatus.party_more_speakers) {

        } else {
            // Only non-party statuses reach here. The status is re-read right after the request so
            // the tab and fragment are redrawn.
            viewModel.switchToPartyChannel();
            initTabAndFragment();
        }
    }

    /**
     * Stereo statuses get no action. One speaker switches directly, and two different or more
     * speakers get a dialog instead. Two same speakers switch only when the second one is
     * connected.
     */
    private void clickStereoTab() {
        if (currentStatus == SpeakerPartyBoostStatus.party_one_speaker) {
            viewModel.switchToStereoChannel();
            initTabAndFragment();
        } else if (currentStatus == SpeakerPartyBoostStatus.party_two_diff_speakers || currentStatus == SpeakerPartyBoostStatus.party_more_speakers) {
            partyTwoDiffToStereo();
        } else if (currentStatus == SpeakerPartyBoostStatus.party_two_same_speakers) {
            if (viewModel.isSlaveNotConnected()){
                slaveNotConnect();
            }
            else {
                viewModel.switchToStereoChannel();
                initTabAndFragment();
            }

        }
    }

    /**
     * Shows an info dialog built from string resources unless one is already held. Both buttons
     * just close it and clear the field.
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

    /**
     * Like partyTwoDiffToStereo, but its message ends with the second speaker's name. It uses the
     * same tag and field, so it cannot stack on the other dialog.
     */
    private void slaveNotConnect() {
        if (hmDialogFragment == null) {
            hmDialogFragment = new HmDialogFragment();
            hmDialogFragment.setTitleText(getString(R.string.speaker_rename_no_ble_title));
            hmDialogFragment.setMessageText(getString(R.string.speaker_rename_no_ble_text)+viewModel.getSlaveName());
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
     * Forced return to party mode, announced with a toast. It then redraws the same way
     * initTabAndFragment does.
     */
    public void stereoOneSpeakerAutoParty() {
        differentModelToast();
        viewModel.switchToPartyChannel();
        currentStatus = viewModel.getCurrentPartyBoostStatus();
        Logger.d(TAG, "4 click switch autoSwitch stereoOneSpeakerAutoParty currentStatus == " + currentStatus);
        initTabStatus(currentStatus);
        initFragmentStatus(currentStatus);
    }

    /**
     * Same as stereoOneSpeakerAutoParty, with a different toast.
     */
    public void stereoTwoSpeakerAutoParty() {
        moreModelToast();
        viewModel.switchToPartyChannel();
        currentStatus = viewModel.getCurrentPartyBoostStatus();
        Logger.d(TAG, "5 click switch autoSwitch stereoTwoSpeakerAutoParty currentStatus == " + currentStatus);
        initTabStatus(currentStatus);
        initFragmentStatus(currentStatus);
    }

    /**
     * Receives string events, and values not listed are ignored. Two different keys both lead back
     * to the product list and close this page.
     */
    @Override
    public void onChanged(Object o) {
        if ("PAGE_FINISH_SELF".equals(o)) {
            finish();
        } else if ("PAGE_GOTO_PRODUCT_LIST".equals(o)) {
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
        } else if ("PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY".equals(o)) {
            stereoOneSpeakerAutoParty();
        } else if ("PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY".equals(o)) {
            stereoTwoSpeakerAutoParty();
        } else if ("PAGE_LINK_OFF".equals(o)) {
            finishAfterTransition();
        } else if ("PAGE_SLAVE_CONNECTED".equals(o)) {
            Logger.d(TAG, " onChanged onStatusChanged PAGE_SLAVE_CONNECTED  ");
            stopBreathAnimation(stereo_layout);
        }
        else if ("PAGE_GO_PRODUCT_LIST".equals(o)) {
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
        }
    }

    /**
     * Passes straight through to the view model.
     */
    public void switchChannel() {
        viewModel.switchChanel();
    }

    /**
     * Checked by both animation listeners. Setting it false ends the ping-pong after the current
     * half cycle.
     */
    private boolean startAnimation = true;
    /**
     * Milliseconds per half cycle, meaning one fade from 1 to 0.1 opacity or back, so a full
     * breath lasts 1000 ms.
     */
    private final int BREATH_INTERVAL_TIME = 500;

    /**
     * The flag is cleared first so that any later end callback starts no new fade.
     */
    private void stopBreathAnimation(View view) {
        Logger.d(TAG, " onChanged onStatusChanged stopBreathAnimation  ");
        startAnimation = false;
        view.clearAnimation();
    }

    /**
     * Builds two alpha animations and chains them: the end of each one starts the other for as
     * long as the flag stays true. Calling this again replaces both fields with new animations.
     */
    private void startBreathAnimation(View breathImageView) {
        startAnimation = true;
        animationFadeIn = new AlphaAnimation(0.1f, 1f);
        animationFadeIn.setDuration(BREATH_INTERVAL_TIME);
        animationFadeOut = new AlphaAnimation(1f, 0.1f);
        animationFadeOut.setDuration(BREATH_INTERVAL_TIME);
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (startAnimation) {
                    breathImageView.startAnimation(animationFadeOut);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (startAnimation) {
                    breathImageView.startAnimation(animationFadeIn);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starts with the fade out, so the view first dims from full opacity to 0.1.
        breathImageView.startAnimation(animationFadeOut);

    }

}
