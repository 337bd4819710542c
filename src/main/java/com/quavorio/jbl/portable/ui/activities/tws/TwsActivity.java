/*
 * Screen for linking speakers in party or stereo mode. Taps on the two tabs ask
 * TwsActivityViewModel to switch modes, and the view model's page-status strings come back through
 * onChanged to redraw the matching layout. Party mode fills PartyBoostPartyLayout with device
 * icons and names. Stereo mode places the main device and the other speaker left or right by the
 * main device's audio channel. The swap button flips the stereo images here and then asks the view
 * model to switch channel.
 */
package com.quavorio.jbl.portable.ui.activities.tws;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.HelpActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.customviews.AppImageView;
import com.quavorio.jbl.portable.ui.customviews.HMIosStyleDialogFragment;
import com.quavorio.jbl.portable.ui.customviews.IntroductionOverlayDialogFragment;
import com.quavorio.jbl.portable.ui.customviews.NormalToast;
import com.quavorio.jbl.portable.ui.customviews.PartyBoostPartyLayout;
import com.quavorio.jbl.portable.ui.customviews.PartyBoostStereoLayout;
import com.quavorio.jbl.portable.ui.fragments.StereoModeHelpGuidFragment;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.jbl.portable.utils.Util;
import com.quavorio.log.Logger;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.utils.AudioChannel;

import java.util.List;

public class TwsActivity extends BaseActivity<TwsActivityViewModel> implements View.OnClickListener {

    private static final String TAG = "TwsActivity";

    private PartyBoostPartyLayout partyBoostPartyLayout;
    private PartyBoostStereoLayout partyBoostStereoLayout;

    private TextView partyTv, stereoTv;

    private AppImageView backImageView, helpIv;

    @Override
    protected TwsActivityViewModel createViewModel() {
        // Taking the view model from this activity's ViewModelStore through the shared factory
        // keeps one instance across configuration changes.
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(TwsActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before setContentView, so the inflated layout picks up
        // that locale's strings.
        UiUtils.changeLanguage(this,UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_vm_partyboost);

        // Translucent status must be cleared and bar backgrounds enabled for a solid status bar
        // colour to be drawn by the next call.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        ScreenUtil.setStatusBarColor(getApplicationContext(), getWindow(), ContextCompat.getColor(getApplicationContext(),R.color.dashboar_gradient_end_color), true);

        initViews();
    }

    private void initViews() {
        backImageView = findViewById(R.id.back_image_view);
        partyBoostPartyLayout = findViewById(R.id.party_boost_party_layout);
        partyBoostStereoLayout = findViewById(R.id.party_boost_stereo_layout);
        // Swapping is wired through the stereo layout's own listener rather than this activity's
        // onClick switch.
        partyBoostStereoLayout.setSwapChannelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, " swap channel, start to onClick. ");
                exchangeChanel();
            }
        });
        helpIv = findViewById(R.id.image_view_settings_help);

        partyTv = findViewById(R.id.tab_party_mode_tv);
        stereoTv = findViewById(R.id.tab_stereo_mode_tv);

        backImageView.setOnClickListener(this);
        helpIv.setOnClickListener(this);

        partyTv.setOnClickListener(this);
        stereoTv.setOnClickListener(this);

        // Starting look before any page status arrives: party tab highlighted grey, stereo tab
        // text white.
        partyTv.setBackgroundResource(R.drawable.rectangle_with_round_corner_grey);
        stereoTv.setTextColor(Color.WHITE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        // Reads true by default, so the nearby overlay appears on the first visit only. Writing
        // false right after keeps later visits from showing it again.
        if(Util.getSharedPreferencesBoolean(getApplicationContext(),Util.IS_FIRST_NEARBY_CLICKED,true)){
            showNearbyIntroductionOverlay(getResources().getString(R.string.introduction_overlay_nearby_title),
                    getResources().getString(R.string.introduction_overlay_nearby_context),R.drawable.nearby_speaker_tutorial);

            //Resetting default flag so that this method will not get called next time
            Util.setSharedPreferencesBoolean(getApplicationContext(),Util.IS_FIRST_NEARBY_CLICKED,false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finishAfterTransition();
                break;

            case R.id.image_view_settings_help:
                goToHelp();
                break;

            case R.id.tab_party_mode_tv:
                viewModel.switchToPartyMode();
                break;

            case R.id.tab_stereo_mode_tv:
                viewModel.switchToStereo();
                break;
        }

    }

    @Override
    public void onChanged(Object o) {
        // PAGE_FINISH_SELF and PAGE_BACK_DISCOVERY close this screen and also return to the main
        // tab. PAGE_EXIST_LINK_MODE further down only closes it.
        if ("PAGE_FINISH_SELF".equals(o) || "PAGE_BACK_DISCOVERY".equals(o)) {
            finishAfterTransition();
            MainTabActivity.backToMainTabActivity(getApplicationContext());
        } else if ("PAGE_PARTY_MODE".equals(o) || "PAGE_PARTY_MORE_MODE".equals(o)) {
            updatePartyDeviceUI(viewModel.getDevicesForIcons());
        } else if ("PAGE_STEREO_MODE".equals(o)) {
            updateStereoDeviceUI(viewModel.getDevicesForIcons(), viewModel.getSlaveName(), viewModel.getMainDeviceChanel());
        } else if ("PAGE_DIFFERENT_DEVICES_IN_STEREO_MODE".equals(o)) {
            NormalToast.show(getApplicationContext(), getString(R.string.different_models_detected));
            updatePartyDeviceUI(viewModel.getDevicesForIcons());
        } else if ("PAGE_MORE_DEVICES_IN_STEREO_MODE".equals(o)) {
            NormalToast.show(getApplicationContext(), getString(R.string.more_than_2_speakers_dected));
            updatePartyDeviceUI(viewModel.getDevicesForIcons());
        } else if ("PAGE_EXIST_LINK_MODE".equals(o)) {
            finishAfterTransition();
        }

    }

    /**
     * Appends to the list it is given. With one device, a blank HmDevice is added and the loader
     * shown, so a lone speaker draws as two icons with a pending partner. For example, size 1
     * becomes 2, so the else branch fills name slots 1 and 2. Above two devices, the master
     * background is set and only the main name goes in slot 3.
     */
    private void updatePartyDeviceUI(List<HmDevice> devices) {
        Logger.d(TAG, " updatePartyDeviceIcon, " + devices);

        stereoTv.setBackgroundColor(Color.TRANSPARENT);
        stereoTv.setTextColor(Color.WHITE);

        partyTv.setBackgroundResource(R.drawable.rectangle_with_round_corner_grey);
        partyTv.setTextColor(getResources().getColor(R.color.text_color_play));

        partyBoostPartyLayout.showLoader(false);
        if (devices.size() == 1) {
            devices.add(new HmDevice());
            partyBoostPartyLayout.showLoader(true);
        }
        partyBoostPartyLayout.drawDeviceIcon(devices, false);
        if(devices.size()>2) {
            partyBoostPartyLayout.setMasterBackground(Util.getMasterBackgroundResID(mainDevice.getDevicePid()));
            partyBoostPartyLayout.setDeviceName(mainDevice.getDeviceName(),3);
        }else {
            partyBoostPartyLayout.setDeviceName(mainDevice.getDeviceName(),1);
            partyBoostPartyLayout.setDeviceName(viewModel.getSlaveName(),2);
        }
        partyBoostPartyLayout.setVisibility(View.VISIBLE);
        partyBoostStereoLayout.setVisibility(View.GONE);
    }

    private void updateStereoDeviceUI(List<HmDevice> devices, String slaveName, AudioChannel chanel) {
        stereoTv.setBackgroundResource(R.drawable.rectangle_with_round_corner_grey);
        stereoTv.setTextColor(getResources().getColor(R.color.text_color_play));

        partyTv.setBackgroundColor(Color.TRANSPARENT);
        partyTv.setTextColor(Color.WHITE);

        // The slave name is blanked unless exactly two devices are present. A lone or crowded list
        // then shows only the main device's name.
        if (devices.size() != 2) {
            slaveName = "";
        }
        // The main device's name goes on its channel's side. Any channel other than STEREO_RIGHT
        // puts it on the left.
        if (AudioChannel.STEREO_RIGHT != chanel) {
            partyBoostStereoLayout.setDeviceNameRight(slaveName);
            partyBoostStereoLayout.setDeviceNameLeft(mainDevice.getDeviceName());
        } else {
            partyBoostStereoLayout.setDeviceNameLeft(slaveName);
            partyBoostStereoLayout.setDeviceNameRight(mainDevice.getDeviceName());
        }

        // A single device gets a blank HmDevice inserted at index 1, and the loader spins on the
        // side opposite the main channel. With STEREO_RIGHT the left loader shows; any other
        // channel shows the right one. Both lists then have the two entries read below.
        if (devices.size() == 1) {
            Logger.d(TAG, " updateSlaveIcons Start, case 1 ");
            devices.add(1, new HmDevice());
            if (AudioChannel.STEREO_RIGHT == chanel) {
                partyBoostStereoLayout.showLeftLoader(true);
                partyBoostStereoLayout.showRightLoader(false);
            } else {
                partyBoostStereoLayout.showRightLoader(true);
                partyBoostStereoLayout.showLeftLoader(false);
            }
        } else {
            partyBoostStereoLayout.showRightLoader(false);
            partyBoostStereoLayout.showLeftLoader(false);
        }

        // Index 0 is drawn as primary on the main channel's side and index 1 on the other side.
        // For example, STEREO_RIGHT puts index 0 on the right.
        if (AudioChannel.STEREO_RIGHT == chanel) {
            partyBoostStereoLayout.setRightPrimary(true);
            partyBoostStereoLayout.setLeftPrimary(false);

            partyBoostStereoLayout.loadRightImageView(devices.get(0));
            partyBoostStereoLayout.loadLeftImageView(devices.get(1));
        } else {
            partyBoostStereoLayout.setLeftPrimary(true);
            partyBoostStereoLayout.setRightPrimary(false);

            partyBoostStereoLayout.loadLeftImageView(devices.get(0));
            partyBoostStereoLayout.loadRightImageView(devices.get(1));
        }

        partyBoostStereoLayout.setVisibility(View.VISIBLE);
        partyBoostPartyLayout.setVisibility(View.GONE);
    }

    /**
     * Images are swapped in the layout first, then the view model is asked to change the channel.
     */
    private void exchangeChanel() {
        partyBoostStereoLayout.swapImages();
        viewModel.switchChanel();
    }

    /**
     * Replaces whatever sits in R.id.container, with enter-from-bottom and pop-exit-to-bottom
     * animations. A StereoModeHelpGuidFragment is first given the support FragmentManager. The
     * back stack entry is added only when backStack is true and uses tag as its name.
     */
    public void replaceFragmentNoAnimation(String tag, boolean backStack, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragment instanceof StereoModeHelpGuidFragment) {
            ((StereoModeHelpGuidFragment) fragment).setmmFragmentManager(getSupportFragmentManager());
        }

        transaction.setCustomAnimations(R.animator.enter_from_bottom, 0, 0, R.animator.exit_to_bottom).replace(R.id.container, fragment, tag);
        if (backStack) {
            transaction.addToBackStack(tag);
        }
        // commitAllowingStateLoss lets the commit run after state is saved. An
        // IllegalStateException is caught and ignored.
        try {
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * resId is not used here. Without subButton, the secondary button is hidden and the main
     * button shows okText. With subButton, the main button shows subButton and the secondary shows
     * okText.
     */
    private void showStereoModeDialog(String titleText, String contentText, String okText, String subButton, int resId) {
        HMIosStyleDialogFragment hmIosStyleDialogFragment;
        hmIosStyleDialogFragment = new HMIosStyleDialogFragment();
        hmIosStyleDialogFragment.setMsg(contentText);

        if (titleText != null) {
            hmIosStyleDialogFragment.setTitle(titleText);
        }

        hmIosStyleDialogFragment.setOkText(okText);
        if (subButton != null) {
            hmIosStyleDialogFragment.setOkText(subButton);
            hmIosStyleDialogFragment.setSubConfirmButton(okText);
        } else {
            hmIosStyleDialogFragment.hideSubConfirmButton();
        }

        hmIosStyleDialogFragment.setDialogListener(new HMIosStyleDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                // When a subButton exists, confirming leaves the dialog open; only onSubConfirm
                // dismisses it in that case.
                if (hmIosStyleDialogFragment != null && subButton == null) {
                    hmIosStyleDialogFragment.dismiss();
                }
            }

            @Override
            public void onSubConfirm() {
                if (hmIosStyleDialogFragment != null) {
                    hmIosStyleDialogFragment.dismiss();
                }
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Added with no container view and tagged with this activity's simple class name.
        // commitAllowingStateLoss avoids an exception if state was already saved.
        ft.add(hmIosStyleDialogFragment, this.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    private void goToHelp() {
        Intent intent = new Intent(getApplicationContext(),HelpActivity.class);
        // The help page gets the main device's connect address under KEY_DEVICE_HOLDER. It opens
        // with a scene transition from this activity.
        intent.putExtra("KEY_DEVICE_HOLDER",mainDevice.getConnectAddress());
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    private void showNearbyIntroductionOverlay(String titleText, String contentText, int resId) {
        IntroductionOverlayDialogFragment introductionOverlayDialogFragment;
        introductionOverlayDialogFragment = new IntroductionOverlayDialogFragment();
        introductionOverlayDialogFragment.setMsg(contentText);
        introductionOverlayDialogFragment.setTitle(titleText);
        introductionOverlayDialogFragment.setImageId(resId);
        // Confirming does nothing here. The overlay is added the same way as the stereo dialog,
        // untagged except by the class name.
        introductionOverlayDialogFragment.setDialogListener(new IntroductionOverlayDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {

            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(introductionOverlayDialogFragment, this.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }
}
