/*
 * Runs the dashboard for the connected speaker. It takes the main device from DeviceManager and
 * builds the header banner, the EQ section and the light-show section from it. It also shows the
 * firmware-update and PartyBoost cards, which the public initOtaCard and updatePartyboostCard
 * methods fill in. Device events arrive through EventBus once onResume registers the activity;
 * they go to the EQ and feedback-tone fragments first, then update the light-show data or leave
 * for the product list. The OTA and PartyBoost controllers are built in onCreate and refreshed on
 * every resume. The static softwareUpdateShown flag and the two dialog fields keep update prompts
 * from stacking.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.DialogUtils;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.engine.managers.AudioModeManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceColourAndIconModel;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.engine.model.ThemeModel;
import com.quavorio.jblconnectplus.core.constants.BorderDimens;
import com.quavorio.jblconnectplus.core.state.NearbyState;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.repository.ColourIconRepository;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.utils.PacketBuilder;
import com.quavorio.jblconnectplus.controller.OtaController;
import com.quavorio.jblconnectplus.controller.PartyBoostController;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.reskin.DisplayUtils;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.jblconnectplus.ui.activities.ota.OTAActivity;
import com.quavorio.jblconnectplus.ui.activities.ota.OTAInfoActivity;
import com.quavorio.jblconnectplus.ui.customviews.BGUtil;
import com.quavorio.jblconnectplus.ui.customviews.ClickableScrollView;
import com.quavorio.jblconnectplus.ui.customviews.HMCardView;
import com.quavorio.jblconnectplus.ui.customviews.HmToast;
import com.quavorio.jblconnectplus.ui.fragments.AlertDialogFragment;
import com.quavorio.jblconnectplus.ui.fragments.BannerFragment;
import com.quavorio.jblconnectplus.ui.fragments.FeedbackToneFragment;
import com.quavorio.jblconnectplus.ui.fragments.LightShowCardFragment;
import com.quavorio.jblconnectplus.engine.managers.AudioModeManager.AudioMode;
import com.quavorio.jblconnectplus.constants.AppConstants;
import app.rating.core.RatingManager;
import app.rating.core.model.RatingAction;
import app.rating.core.model.RatingPrompt;
import com.quavorio.ble.jbllink.listener.ClickAction;

import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own device listener and as the click listener for the dashboard cards, so
 * onDeviceEvent and onClick are the single entry points for both kinds of input.
 */
public class NewDashboardActivity extends CardBTBaseActivity implements DeviceEventListener,
         View.OnClickListener {

    public static final String TAG = "NewDashboardActivity";

    private ClickableScrollView scrollView;
    /**
     * Each pair is two alternative cards of which at most one is shown: the new card for an active
     * state (update available, speaker nearby, stereo or party) and the old card for the plain
     * state.
     */
    private HMCardView otaCardOld, otaCardNew;
    private HMCardView partyboostCardOld, partyboostCardNew;
    private LinearLayout cardsContainer;
    private JBLDeviceModel deviceModel;
    private BannerFragment bannerFragment;
    private LightShowCardFragment lightShowFragment;
    private PartyBoostController partyBoostController;
    private OtaController otaController;
    private FeedbackToneFragment feedbackToneFragment;
    /**
     * Left package-private and assigned only by showEqFragment; onDeviceEvent forwards events to
     * it only when it is non-null, that is after the device has reported EQ data.
     */
    EQFragment eqFragment;

    /**
     * Pixel distance over which the banner's scroll progress goes from 0 to 1; it is set in
     * adjustLayoutMargins and divided by in the scroll listener, so that method must run first.
     */
    private int renameScrollRange = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dashboard);

        // The main device can be null here; every method that uses deviceModel either checks it or
        // is reached only after hasEq or hasThemes has checked it.
        deviceModel = DeviceManager.getInstance().getMainDevice();

        // status bar
        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.dashboar_gradient_end_color), true);

        // Must come first: adjustLayoutMargins, setupCardClicks and setupScrollListener all
        // dereference the views looked up here.
        initView();

        // calculate margins
        adjustLayoutMargins();

        setupCardClicks();

        // rename view & banner view
        setupBanner();
        // The banner is set up before the scroll listener because the listener calls
        // bannerFragment on every scroll change.
        setupRenameClick();
        setupScrollListener();

        // The EQ and light-show sections are only added when the device already has that data; if
        // the data arrives later, the RET_EQ and LED events in onDeviceEvent add them.
        if (hasEq()) {
            showEqFragment();
        }
        if (hasThemes()) {
            // The fragment has to exist before applyThemes and applyThemeFromDevice run, because
            // both call lightShowFragment without a null check.
            showLightShowFragment();
            applyThemes();
            applyThemeFromDevice();
        }

        // The controllers are created here and not in onResume because onResume calls refresh on
        // both and expects them to exist; reset clears any earlier OTA state before the first
        // refresh.
        otaController = new OtaController(this);
        otaController.reset();
        partyBoostController = new PartyBoostController(this);

        // check ratings
        if (deviceModel != null && !TextUtils.isEmpty(deviceModel.getProductId())) {
            // The rating prompt is only considered when the device reports a non-empty product id,
            // because RatingManager keys its decisions by that id.
            showRatingDialog(deviceModel.getProductId());
        }

        Intent intent = getIntent();
        if (intent != null) {
            String bindResult = intent.getStringExtra(AppConstants.KEY_BIND_RESULT);
            // A toast is shown only when the launching intent says the bind succeeded;
            // equalsIgnoreCase on the constant is safe when the extra is missing, since a null
            // argument just gives false.
            if (AppConstants.BIND_SUCCESS.equalsIgnoreCase(bindResult)) {
                HmToast.show(this, getString(R.string.connected_tips));
            }
        }

        Analytics.logEvent("dashboard_connected");
        AudioModeManager.getInstance().recordUsage(AudioMode.SINGLE, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is static, so it outlives this instance; clearing it here lets the next
        // dashboard show the update dialog once more.
        NewDashboardActivity.softwareUpdateShown = false;
        // Balances the register call that onResume makes, so a destroyed activity no longer
        // receives device events.
        EventBus.getInstance().unregister(this);
    }

    /**
     * Registers this activity with the EventBus; onResume calls it every time the activity comes
     * to the front.
     */
    public void registerDeviceListener() {
        registerListener(this);
    }

    @Override
    public void registerListener(DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }

    /**
     * Looks up the colour entry by product id and the model id padded by
     * ProductListActivity.padToTwoDigits, and parses the gradient string when one is present.
     * Otherwise it returns the colour resource id itself. It needs deviceModel to be non-null,
     * because it is dereferenced without a check.
     */
    private int getGradientColor() {
        JBLDeviceColourAndIconModel deviceColor = ColourIconRepository.findColourAndIcon(
                deviceModel.getProductId(), ProductListActivity.padToTwoDigits(deviceModel.getModelId()));
        if (deviceColor != null && !TextUtils.isEmpty(deviceColor.getGradientS())) {
            return Color.parseColor(deviceColor.getGradientS());
        }

        return R.color.dashboar_gradient_end_color;
    }

    private void initView() {
        scrollView = findViewById(R.id.scrollview);
        otaCardOld = findViewById(R.id.ota_card_old);
        otaCardNew = findViewById(R.id.ota_card_new);
        partyboostCardOld = findViewById(R.id.partyboost_card_old);
        partyboostCardNew = findViewById(R.id.partyboost_card_new);
        cardsContainer = findViewById(R.id.cards_container);
    }

    /**
     * Makes the EQ container visible and attaches the EQ fragment. It first looks the fragment up
     * by tag, so that after the activity is recreated the fragment restored by the FragmentManager
     * is reused instead of a second copy being added to the container.
     */
    private void showEqFragment() {
        findViewById(R.id.eq_container).setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        eqFragment = (EQFragment) fragmentManager.findFragmentByTag(EQFragment.TAG);
        if (eqFragment == null) {
            eqFragment = new EQFragment();
            fragmentManager.beginTransaction().add(R.id.eq_container, eqFragment, EQFragment.TAG).commit();
        }
    }

    /**
     * Works like showEqFragment, but also caches the fragment in a field. Repeated calls from
     * onDeviceEvent then skip the FragmentManager lookup once the fragment is known.
     */
    private void showLightShowFragment() {
        findViewById(R.id.light_container).setVisibility(View.VISIBLE);
        if (lightShowFragment == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            lightShowFragment = (LightShowCardFragment) fragmentManager.findFragmentByTag("LightShowCardFragment");

            if (lightShowFragment == null) {
                lightShowFragment = new LightShowCardFragment();
                fragmentManager.beginTransaction().add(R.id.light_container,
                        lightShowFragment, "LightShowCardFragment").commit();
            }
        }
    }

    /**
     * Only the new OTA card gets a click handler, so taps on the old 'up to date' card do nothing;
     * both PartyBoost cards are handled in onClick.
     */
    private void setupCardClicks() {
        otaCardNew.setOnClickListener(this);
        partyboostCardNew.setOnClickListener(this);
        partyboostCardOld.setOnClickListener(this);
    }

    private void setupBanner() {
        // The banner is declared in the layout and fetched by id, so it is expected to be
        // non-null. A device is only passed to it when one is connected.
        bannerFragment = (BannerFragment) getSupportFragmentManager().findFragmentById(R.id.banner);
        if (deviceModel != null) {
            bannerFragment.setDevice(deviceModel);
        }
    }

    /**
     * Gives the rename view to the ClickableScrollView as its click item.
     */
    private void setupRenameClick() {
        View view = findViewById(R.id.rename);
        scrollView.setClickItem(view);
    }

    /**
     * Places the scroll view below the header and pushes the cards below the background area. The
     * scroll view's parent must be a RelativeLayout and the card container's parent a FrameLayout,
     * or the casts throw ClassCastException. The layout params are changed in place during
     * onCreate, before the first layout pass.
     */
    private void adjustLayoutMargins() {
        // Layout:
        // Header and rename
        // scoll view

        BGUtil bgUtil = new BGUtil(this);
        // Top margin = menu_margin_top + menu_w, so the scrolling content starts under the header
        // row.
        int scrollTopMarigin = getResources().getDimensionPixelSize(R.dimen.menu_margin_top)
                + getResources().getDimensionPixelSize(R.dimen.menu_w);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                scrollView.getLayoutParams();
        params.topMargin = scrollTopMarigin;

        // Scroll span for the banner fade: the rename view's top margin plus its size plus half of
        // firstcard_rename. With 40, 60 and 20 px this gives 40 + 60 + 10 = 110.
        renameScrollRange = getResources().getDimensionPixelSize(R.dimen.rename_margin_top) +
                        getResources().getDimensionPixelSize(R.dimen.rename_w) +
                        getResources().getDimensionPixelSize(R.dimen.firstcard_rename) / 2;

        FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) cardsContainer.getLayoutParams();
        // BGUtil.getHeight is a float and is truncated to whole pixels by the int cast.
        cardParams.topMargin = (int) bgUtil.getHeight();
    }

    private void setupScrollListener() {
        // Scroll position at which progress is 0: firstcard_rename plus half of rename_w. The
        // halving is integer division, so for example 30 + 61/2 = 30 + 30 = 60.
        int offset = getResources().getDimensionPixelSize(R.dimen.firstcard_rename)
                + getResources().getDimensionPixelSize(R.dimen.rename_w) / 2;

        // View.setOnScrollChangeListener exists only from API 23. On older devices no listener is
        // set and the banner never receives scroll progress.
        if (Build.VERSION.SDK_INT >= 23) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int scrollY, int i2, int i3) {
                    // Progress = (scrollY - offset) / renameScrollRange, with no clamping here.
                    // With offset 60 and range 110: scrollY 60 gives 0, scrollY 115 gives 0.5,
                    // scrollY 170 gives 1.0, scrollY 0 gives about -0.55, and scrolling past 170
                    // goes above 1.
                    float alpha = (float) (scrollY - offset) * 1.0f / renameScrollRange;
                    bannerFragment.setScrollProgress(alpha);
                }
            });
        }
    }

    /**
     * Returns true only when a main device exists and has reported an EQ object.
     */
    private boolean hasEq() {
        if (deviceModel != null && deviceModel.getEQ() != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the main device has a non-empty themes map; an empty map counts the
     * same as no map.
     */
    private boolean hasThemes() {
        if (deviceModel != null && deviceModel.getThemesMap() != null &&
                deviceModel.getThemesMap().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads the themes from DeviceManager's current device and passes them on only when the map is
     * non-empty, so an empty map never replaces themes the fragment already shows.
     */
    private void applyThemes() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        JBLDeviceModel device = deviceManager.getCurrentDevice();
        if (device != null) {
            Map<String, ThemeModel> themes = device.getThemesMap();
            if (themes != null && themes.size() > 0) {
                lightShowFragment.setThemes(themes);
            }
        }
    }

    /**
     * Forwards the current device's brightness to the light-show card. Negative values are not
     * passed on, while 0 and above are.
     */
    private void applyBrightness() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        JBLDeviceModel device = deviceManager.getCurrentDevice();
        if (device != null) {
            int brightness = device.getBrightness();
            if (brightness > -1) {
                lightShowFragment.setBrightness(brightness);
            }
        }
    }

    /**
     * The device reports whether brightness is off, and the card expects whether it is on, so the
     * flag is inverted on the way in.
     */
    private void applyBrightnessState() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        JBLDeviceModel device = deviceManager.getCurrentDevice();
        if (device != null) {
            boolean brightnessStatus = device.isBrightnessOff();
            lightShowFragment.setBrightnessOn(!brightnessStatus);
        }
    }

    /**
     * Called by EventBus for each device event after onResume registers the activity.
     */
    @Override
    public void onDeviceEvent(DeviceEvent event) {
        // The child fragments see every event before the activity's own switch, whichever type the
        // event has.
        if (feedbackToneFragment != null) {
            feedbackToneFragment.onDeviceEvent(event);
        }
        if (eqFragment != null) {
            eqFragment.onDeviceEvent(event);
        }
        switch (event.getType()) {
            // When Bluetooth is off or the audio link drops, the product list is opened; this
            // activity is not finished here.
            case BLUETOOTH_NOT_ENABLED:
                Intent intent = new Intent(this, ProductListActivity.class);
                startActivity(intent);
                break;
            case A2DP_DISCONNECTED: {
                Intent intent2 = new Intent(this, ProductListActivity.class);
                startActivity(intent2);
            }
            break;
            // EQ data arriving after onCreate is the point at which the EQ section first appears
            // for devices that had none at start-up.
            case RET_EQ:
                if (hasEq()) {
                    showEqFragment();
                }
                break;
            // Each LED-related event first makes sure the light-show fragment exists, because the
            // apply methods call it without a null check. Pattern info updates the theme list, a
            // pattern notification selects a theme, and the two brightness notifications update
            // level and on/off state.
            case RET_LED_PATTERN_INFO:
                if (hasThemes()) {
                    showLightShowFragment();
                    applyThemes();
                }
                break;
            case NOTIFY_LED_PATTERN:
                if (hasThemes()) {
                    showLightShowFragment();
                    applyThemeFromDevice();
                }
                break;
            case NOTIFY_BRIGHTNESS:
                if (hasThemes()) {
                    showLightShowFragment();
                    applyBrightness();
                }
                break;
            case NOTIFY_BRIGHTNESS_status:
                if (hasThemes()) {
                    showLightShowFragment();
                    applyBrightnessState();
                }
                break;
            // Nearby-speaker and link-system changes both make the PartyBoost controller recompute
            // its state; execution then falls into default, which does nothing.
            case NEAR_BY_SPEAKER_CHANGE:
            case LINK_SYSTEM_CHANGED:
                partyBoostController.refresh();
            default:
                break;
        }
    }

    /**
     * Selects on the light-show card the theme number the current device reports; an empty or null
     * theme number leaves the current selection unchanged.
     */
    private void applyThemeFromDevice() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        JBLDeviceModel device = deviceManager.getCurrentDevice();
        if (device != null) {
            String themeId = device.getThemeNumber();
            if (!TextUtils.isEmpty(themeId)) {
                lightShowFragment.setTheme(themeId);
            }
        }
    }

    @Override
    protected void onResume() {
        // Only the current configuration locale is logged here; the locale from DisplayUtils is
        // applied on the next line, before super.onResume.
        Locale locale = getResources().getConfiguration().locale;
        DebugLog.log("NewDashboardActivity onCreate, title is  web language is " +
                locale.getLanguage() + " local = " + locale);

        DisplayUtils.applyLocale(this,
                DisplayUtils.getLocale(this));

        Log.d("NewDashboardActivity", " onresume，" +
                " deviceVersion = " + (deviceModel != null ? deviceModel.getmFirmwareVersion() : null));
        // The main device is read again on every resume, so a device changed or updated while the
        // activity was in the background is reflected on the cards. The two log lines show the
        // firmware version before and after this reload.
        deviceModel = DeviceManager.getInstance().getMainDevice();

        Log.d("NewDashboardActivity", " onresume 2，" +
                " deviceVersion = " + (deviceModel != null ? deviceModel.getmFirmwareVersion() : null));
        super.onResume();
        // Registration happens after super.onResume and before the controllers refresh, so events
        // raised during the refresh reach this activity.
        registerDeviceListener();
        otaController.refresh();
        partyBoostController.refresh();
    }

    /**
     * The new OTA card opens the OTA information screen. Either PartyBoost card hands over to
     * PartyBoostController.open, which decides where to go. Clicks on any other view fall through
     * the switch and are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ota_card_new:
                Analytics.logEvent("dashboard_ota");
                Intent otaIntent = new Intent(this, OTAInfoActivity.class);
                startActivity(otaIntent);
                break;
            case R.id.partyboost_card_new:
            case R.id.partyboost_card_old:
                Analytics.logEvent("dashboard_partyboost");
                partyBoostController.open();
                break;
        }
    }

    /**
     * The three open methods are public entry points and are not called anywhere inside this
     * class.
     */
    public void openPartyboost() {
        Intent intent = new Intent(this, MainPartyboostActivity.class);
        startActivity(intent);
    }

    public void openPartyboostTutorial() {
        Intent intent = new Intent(this, MainPartyboostActivity.class);
        // The extra tells MainPartyboostActivity to begin with its tutorial.
        intent.putExtra(BorderDimens.KEY_SHOW_TUTORIAL, true);
        startActivity(intent);
    }

    public void openStereoTutorial() {
        Intent intent = new Intent(this, StereoModeTutorialActivity.class);
        startActivity(intent);
    }

    /**
     * Public entry point that switches between the two OTA cards and writes the firmware version
     * into whichever one is visible; the version line is skipped while no device is known.
     */
    public void initOtaCard(boolean hasUpdate) {
        Log.d(TAG, "initOtatCard =  " + hasUpdate + " \uff0c" +
                " deviceVersion = " + (deviceModel != null ? deviceModel.getmFirmwareVersion() : null));
        if (hasUpdate) {
            otaCardNew.setVisibility(View.VISIBLE);
            otaCardOld.setVisibility(View.GONE);
            otaCardNew.setTitle(getString(R.string.software_update_available) + "!");
            if (deviceModel != null) {
                otaCardNew.setContentText(getString(R.string.current_sw) + " : " +
                        deviceModel.getmFirmwareVersion());
            }

            otaCardNew.setIcon(R.drawable.update_dot);

            // The update dialog appears at most once while softwareUpdateShown is true, which
            // lasts until onDestroy clears it. It also appears only when the controller agrees, so
            // recreating the card does not prompt again.
            if (!softwareUpdateShown && otaController.shouldShowUpdateDialog()) {
                showOtaUpdateDialog();
            }
        } else {
            otaCardNew.setVisibility(View.GONE);
            otaCardOld.setVisibility(View.VISIBLE);
            otaCardOld.setTitle(R.string.sw_uptodate);
            if (deviceModel != null) {
                otaCardOld.setContentText(getString(R.string.current_sw) + " : " +
                        deviceModel.getmFirmwareVersion());
            }
            otaCardOld.showIcon(false);
        }
    }

    /**
     * Holds the last non-null state given to updatePartyboostCard.
     */
    NearbyState partyBoostState;
    public void updatePartyboostCard(NearbyState state) {
        // A null state is ignored and leaves both cards and the stored state unchanged.
        if (state == null) {
            return;
        }
        partyBoostState = state;

        // No nearby speaker and the old normal state both use the plain card. Every other state
        // uses the new card, whose text and icon are set for HAS_NEARBY, STEREO_LEFT, STEREO_RIGHT
        // and PARTY. Any other state shows the new card with whatever content it last had.
        if (state == NearbyState.NO_NEARBY || state == NearbyState.OLD_NORMAL) {
            partyboostCardNew.setVisibility(View.GONE);
            partyboostCardOld.setVisibility(View.VISIBLE);

            partyboostCardOld.setTitle(R.string.partyboost);
            partyboostCardOld.setContentText(R.string.connect_play);
            partyboostCardOld.setIcon(R.drawable.link);
        } else {
            partyboostCardOld.setVisibility(View.GONE);
            partyboostCardNew.setVisibility(View.VISIBLE);

            partyboostCardNew.setTitle(R.string.partyboost);

            if (state == NearbyState.HAS_NEARBY) {
                partyboostCardNew.setContentText(R.string.nearby_found);
                partyboostCardNew.setIcon(R.drawable.link_dot);
            } else if (state == NearbyState.STEREO_LEFT) {
                partyboostCardNew.setContentText(
                        R.string.dashboard_modes_tutorial_capital_stereo_text);
                partyboostCardNew.setIcon(R.drawable.stereo_l);
            } else if (state == NearbyState.STEREO_RIGHT) {
                partyboostCardNew.setContentText(
                        R.string.dashboard_modes_tutorial_capital_stereo_text);
                partyboostCardNew.setIcon(R.drawable.stereo_r);
            } else if (state == NearbyState.PARTY) {
                partyboostCardNew.setContentText(
                        R.string.dashboard_modes_tutorial_capital_party_text);
                partyboostCardNew.setIcon(R.drawable.party_indicator);
            }
        }
    }

    /**
     * Static, so it survives activity recreation; initOtaCard reads it, showOtaUpdateDialog sets
     * it and onDestroy clears it.
     */
    public static boolean softwareUpdateShown = false;
    /**
     * Shared by the resume, fail and success dialogs. Each one checks it for null first, so only
     * one of the three can be open at a time and a second request is dropped until the first is
     * dismissed.
     */
    private AlertDialogFragment otaDialog = null;
    public void showOtaUpdateDialog() {
        // Each button callback clears the field after dismissing, so a later call builds a new
        // dialog; while one is open, further calls do nothing.
        if (softwareUpdateDialog == null) {
            softwareUpdateDialog = new AlertDialogFragment();
            softwareUpdateDialog.setTitle(getString(R.string.software_update_title));
            softwareUpdateDialog.setContentText(getString(R.string.software_update_content));
            softwareUpdateDialog.setConfirmText(getString(R.string._update));
            softwareUpdateDialog.setSubConfirmText(getString(R.string.not_now));
            softwareUpdateDialog.setShowClose(true);

            softwareUpdateDialog.setCallback(
                    new AlertDialogFragment.Callback() {
                        @Override
                        public void onConfirm() {
                            Analytics.logEvent("dashboard_ota");
                            Intent otaIntent = new Intent(NewDashboardActivity.this,
                                    OTAInfoActivity.class);
                            startActivity(otaIntent);

                            softwareUpdateDialog.dismiss();
                            softwareUpdateDialog = null;
                        }

                        @Override
                        public void onSubConfirm() {
                            softwareUpdateDialog.dismiss();
                            softwareUpdateDialog = null;
                        }
                    });

            // The dialog is shown under the tag "eqPopup", and the static flag is set right after,
            // which is what keeps initOtaCard from prompting again.
            softwareUpdateDialog.show(getSupportFragmentManager(), "eqPopup");
            softwareUpdateShown = true;
        }
    }
    private AlertDialogFragment softwareUpdateDialog = null;

    /**
     * Needs deviceModel to be non-null, because its name is put into the message without a check.
     */
    public void showOtaResumeDialog() {
        if (otaDialog == null) {
            otaDialog = new AlertDialogFragment();
            otaDialog.setTitle(getString(R.string.firmware_update));
            String info = getString(R.string.resume_msg, deviceModel.getDeviceName());
            otaDialog.setContentText(info);
            otaDialog.setConfirmText(getString(R.string.resume));
            otaDialog.setSubConfirmText(getString(R.string.not_now));
            otaDialog.setShowClose(true);

            otaDialog.setCallback(
                    new AlertDialogFragment.Callback() {
                        @Override
                        public void onConfirm() {
                            // Both choices write an empty string under KEY_RESUME_OTA_MAC,
                            // replacing the stored value; only confirm then opens the OTA screen.
                            PacketBuilder.putString(NewDashboardActivity.this,
                                    "KEY_RESUME_OTA_MAC","");
                            otaDialog.dismiss();
                            otaDialog = null;

                            openOtaActivity();
                        }

                        @Override
                        public void onSubConfirm() {
                            PacketBuilder.putString(NewDashboardActivity.this,
                                    "KEY_RESUME_OTA_MAC","");
                            otaDialog.dismiss();
                            otaDialog = null;
                        }
                    });
            otaDialog.show(getSupportFragmentManager(), "otaResume");
        }
    }

    /**
     * Has no close icon, so the user must pick retry, which reopens the OTA screen, or close; both
     * free otaDialog for the next prompt.
     */
    public void showOtaFailDialog() {
        if (otaDialog == null) {
            otaDialog = new AlertDialogFragment();
            otaDialog.setTitle(getString(R.string.update_unsuccess));
            otaDialog.setContentText(getString(R.string.problem_upgrading));
            otaDialog.setConfirmText(getString(R.string.retry));
            otaDialog.setSubConfirmText(getString(R.string.close));
            otaDialog.setShowClose(false);

            otaDialog.setCallback(
                    new AlertDialogFragment.Callback() {
                        @Override
                        public void onConfirm() {
                            otaDialog.dismiss();
                            otaDialog = null;

                            openOtaActivity();
                        }

                        @Override
                        public void onSubConfirm() {
                            otaDialog.dismiss();
                            otaDialog = null;
                        }
                    });

            otaDialog.show(getSupportFragmentManager(), "otaFail");
        }
    }

    /**
     * Both buttons only dismiss the dialog and clear otaDialog, so the next OTA dialog can appear.
     */
    public void showOtaSuccessDialog() {
        if (otaDialog == null) {
            otaDialog = new AlertDialogFragment();
            otaDialog.setTitle(getString(R.string.update_success));
            otaDialog.setContentText(getString(R.string.you_all_all_set));
            otaDialog.setConfirmText(getString(R.string.let_us_rock));
            otaDialog.setSubConfirmText(getString(R.string.cancel));
            otaDialog.setShowClose(false);

            otaDialog.setCallback(
                    new AlertDialogFragment.Callback() {
                        @Override
                        public void onConfirm() {
                            otaDialog.dismiss();
                            otaDialog = null;
                        }

                        @Override
                        public void onSubConfirm() {
                            otaDialog.dismiss();
                            otaDialog = null;
                        }
                    });

            otaDialog.show(getSupportFragmentManager(), "otaSuccess");
        }
    }

    private void openOtaActivity() {
        Intent openOtaActivityIntent = new Intent(this, OTAActivity.class);
        startActivity(openOtaActivityIntent);
    }

    /**
     * Only an intent whose KEY_FROM_WHERE extra equals "FROM_OTA", in any letter case, resets the
     * OTA controller and then refreshes it. A null intent, a missing extra or a controller not yet
     * created does nothing.
     */
    private void handleOtaIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String fromWhere = intent.getStringExtra("KEY_FROM_WHERE");
        if ("FROM_OTA".equalsIgnoreCase(fromWhere)) {
            if (otaController != null) {
                otaController.reset();
                otaController.refresh();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Back sends the user to the launcher instead of finishing. Because super is not called, the
     * dashboard stays in its task and is resumed when the app is opened again.
     */
    @Override
    public void onBackPressed() {
        // go to the home screen instead of closing the dashboard
        Intent launchNextIntent = new Intent(Intent.ACTION_MAIN);
        launchNextIntent.addCategory(Intent.CATEGORY_HOME);
        launchNextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(launchNextIntent);
    }

    /**
     * Gets the prompt type for the product and records the dashboard showing before the type is
     * checked, so the showing is recorded even when the type is RATING_NONE, where no dialog
     * appears.
     */
    private void showRatingDialog(String productId) {
        final RatingPrompt ratingPrompt = RatingManager.getInstance().getPrompt(productId);
        RatingManager.getInstance().markShown(productId,"dashboard");
        if (ratingPrompt != RatingPrompt.RATING_NONE) {
            // The second button's label depends on the prompt type: RATING_WITH_NOT_NOW shows 'not
            // now' and any other shown type shows 'never'. The same test chooses which action is
            // tracked when that button is pressed.
            DialogUtils.showTwoButtonDialog(
                    this,
                    getString(R.string.rating_label_title, getString(com.wang.avi.R.string.app_name)),
                    getString(R.string.rating_label_subtitle),
                    getString(R.string.rating_button_title_rate_us),
                    getString(
                            ratingPrompt == RatingPrompt.RATING_WITH_NOT_NOW
                                    ? R.string.not_now
                                    : R.string.rating_button_title_never),
                    new ClickAction() {
                        @Override
                        public void onAction() {
                            RatingManager.getInstance().trackAction(RatingAction.ACTION_RATE_US);
                            try {
                                // Tries the Play Store app's market URI first. If no activity can
                                // handle it, ActivityNotFoundException falls back to the same
                                // store page over https in a browser.
                                Uri uri =
                                        Uri.parse("market://details?id=" + getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                Uri uri =
                                        Uri.parse(
                                                "https://play.google.com/store/apps/details?id="
                                                        + getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(goToMarket);
                            }
                        }
                    },
                    new ClickAction() {
                        @Override
                        public void onAction() {
                            if (ratingPrompt == RatingPrompt.RATING_WITH_NOT_NOW) {
                                RatingManager.getInstance().trackAction(RatingAction.ACTION_NOT_NOW);
                            } else {
                                RatingManager.getInstance().trackAction(RatingAction.ACTION_NEVER);
                            }
                        }
                    });
        }
    }

}
