/*
 * Shows the firmware-update introduction page for the connected main device and decides whether an
 * update may start. onCreate binds the views, fills the current version, new version, size/date
 * and release-note texts from the device's remote OTA config, and then greys out or enables the
 * upgrade button from battery and product checks; onResume and the "PAGE_STATUS_CHARGING"
 * view-model event run that check again. A tap on upgrade passes through a linked-mode warning, a
 * local test page, a confirmation dialog for some products, and then either a connection switch in
 * the view model or a direct start of OTAActivity. The view model answers through onChanged with
 * string events, and its isConnecting flag is read by onBackPressed and cleared in onDestroy.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.event.HMEvent;
import com.quavorio.jbl.portable.event.HMEventBus;
import com.quavorio.jbl.portable.reskin.ActivityLifecycleMgr;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.debug.UpgradingDebugActivity;
import com.quavorio.jbl.portable.ui.fragments.HmAcceptableDialogFragment;
import com.quavorio.jbl.portable.ui.fragments.HmDialogFragment;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.utils.AuraCastStatus;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.DeviceUtils;
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager;

import java.util.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * [OTA_introduction_page]
 */
public class OTAInfoActivity extends BaseActivity<OTAInfoActivityViewModel> implements View.OnClickListener {

    private static final String TAG = "OTAInfoActivity";
    /**
     * Intent extra key read in onNewIntent: a true value closes this page when a new intent
     * reaches it.
     */
    public static final String EXIT_FLAG = "EXIT_FLAG";
    private TextView upgradeTv;
    private ProgressBar updateProgressBar;
    private ViewGroup contentLayout;
    private View closeView;
    private TextView current_version;
    private TextView new_version;
    private TextView size_date;
    private TextView release_note;
    private TextView upgradeChargingHintTv;
    /**
     * Also serves as a guard: while it is non-null, further taps do not build a second linked-mode
     * dialog. Its confirm callback resets it to null.
     */
    private HmDialogFragment hmDialogFragment;
    /**
     * A new dialog is built on each upgrade tap for a Charge 3 TWS product. Both dialog buttons
     * dismiss it and set this back to null.
     */
    private HmAcceptableDialogFragment twsOtaDialog;

    /**
     * Inflated on first use from a ViewStub and left null for other devices.
     */
    private View upgradeOptionLayout;

    @Override
    protected OTAInfoActivityViewModel createViewModel() {
        // The view model comes from this activity's own store through the shared factory, so the
        // same instance is returned for as long as that store lives.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this.getViewModelStore(), BaseViewModelFactory.getInstance());
        return viewModelProvider.get(OTAInfoActivityViewModel.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the language has been
        // switched.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_ota_info);
        // Almost every later step reads mainDevice, so the page closes before any view is bound
        // when there is none.
        if (mainDevice == null) {
            finish();
            return;
        }
        // Gives the title bar a top margin equal to the system-bar top inset. Returning CONSUMED
        // keeps the title bar's children from receiving those insets again.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.titleBar),
                (v, insets) -> {
                    Insets statusBars =
                            insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    ViewGroup.MarginLayoutParams mlp =
                            (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    mlp.topMargin = statusBars.top;
                    return WindowInsetsCompat.CONSUMED;
                }
        );
        // Same approach for the bottom layout: its bottom margin is set to the system-bar bottom
        // inset.
        ViewCompat.setOnApplyWindowInsetsListener(    //avoid overlapping
                findViewById(R.id.upgrade_info_bottom_layout),
                (v, insets) -> {
                    Insets navigationBars =
                            insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    ViewGroup.MarginLayoutParams mlp =
                            (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    mlp.bottomMargin = navigationBars.bottom;
                    return WindowInsetsCompat.CONSUMED;
                });
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        closeView = findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(this);
        }
        upgradeTv = findViewById(R.id.upgrade);
        updateProgressBar = findViewById(R.id.update_progress);

        upgradeChargingHintTv = findViewById(R.id.upgrade_charging_hint_tv);
        contentLayout = findViewById(R.id.upgrade_info_content_layout);
        // Dims the button to half opacity while it is pressed or dragged and restores it on
        // release or cancel. Returning false lets the event go on, so the click listener still
        // fires.
        upgradeTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        view.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1f);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        if (upgradeTv != null) {
            upgradeTv.setOnClickListener(this);
        }
        current_version = findViewById(R.id.current_version);
        new_version = findViewById(R.id.new_version);
        size_date = findViewById(R.id.size_date);
        release_note = findViewById(R.id.release_note);

        initExtremeUpgradeOptionLayout();

        initData();
        // Sets the first state of the upgrade button. onResume runs the same check again.
        changeButtonAccordingToBatteryStatus();
    }

    // Xtreme 3 on firmware 0.1.3.0 gets an extra option to upgrade manually
    private void initExtremeUpgradeOptionLayout() {
        // The null check on the firmware string comes before startsWith.
        if (DeviceUtils.isXtreme3Pid(mainDevice.getDevicePid()) && mainDevice.getFirmwareVer() != null
                && mainDevice.getFirmwareVer().startsWith("0.1.3.0")) {
            // A ViewStub can be inflated only once, so the inflated view is kept and reused on
            // later calls.
            if (upgradeOptionLayout == null) {
                upgradeOptionLayout = ((ViewStub) findViewById(R.id.view_stub_upgrade_option)).inflate();
            }
            // onClick handles this view under the id layout_extreme_upgrade_option and opens
            // ExtremeUpgradeFailActivity.
            upgradeOptionLayout.setOnClickListener(this::onClick);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(EXIT_FLAG, false)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The battery state may have changed while the page was hidden, so the button state is
        // checked again.
        changeButtonAccordingToBatteryStatus();
    }

    /**
     * get new version of current product
     */
    private String getNewVersion() {
        // Returns null when there is no remote config or its version is empty; otherwise it
        // returns the config version. initData calls this up to three times.
        String version = null;
        if (mainDevice.getRemoteOTAConfig() != null) {
            if (TextUtils.isEmpty(DeviceUtils.getConfigVersion(mainDevice))) {
                return null;
            } else {
                version = DeviceUtils.getConfigVersion(mainDevice);
            }
        }
        return version;
    }

    /**
     * get size from remoteConfig
     */
    private String getSize() {
        // Returns the config's file size as a decimal string, for example 2048 becomes "2048". It
        // returns null when there is no config or the size is 0.
        if (mainDevice.getRemoteOTAConfig() != null) {
            if (mainDevice.getRemoteOTAConfig().getFirmwareFileSize() == 0) {
                return null;
            } else {
                return String.valueOf(mainDevice.getRemoteOTAConfig().getFirmwareFileSize());
            }
        }

        return null;
    }

    /**
     * format firmware update date to
     * date pattern
     */
    private String formatDate() {
        // Returns an empty string when there is no config, the size is 0 or the date is null. The
        // English pattern gives a three-letter month, a two-digit day, a comma with no space, and
        // a four-digit year.
        String formattedDate = "";
        if (mainDevice.getRemoteOTAConfig() != null) {
            if (mainDevice.getRemoteOTAConfig().getFirmwareFileSize() == 0) {
                return formattedDate;
            } else {
                Date date = mainDevice.getRemoteOTAConfig().getFirmwareUpdateDate();
                if (date == null) {
                    return formattedDate;
                } else {
                    formattedDate = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH).format(date);
                }

            }
        }
        return formattedDate;
    }

    /**
     * get release note of fw package
     */
    private String formatReleaseNote() {
        // A zero size counts as "no package" here too. A null or empty whats-new text becomes "",
        // so the view always gets a non-null string.
        String releaseNote = "";
        if (mainDevice.getRemoteOTAConfig() != null) {
            if (mainDevice.getRemoteOTAConfig().getFirmwareFileSize() == 0) {
                return releaseNote;
            } else {
                releaseNote = mainDevice.getRemoteOTAConfig().getWhatsNewContent();
                if (TextUtils.isEmpty(releaseNote)) {
                    return "";
                }
            }
        }
        return releaseNote;
    }

    private void initData() {
        String currentVersion = "";
        // An empty current version sends the user back to the main tab and closes this page.
        if (!TextUtils.isEmpty(mainDevice.getFirmwareVer())) {
            currentVersion = getString(R.string.current_firmware_version) + ": " + mainDevice.getFirmwareVer();
            current_version.setText(currentVersion);
        } else {
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
        }

        // Only a non-empty version is shown, with a "V" prefix: "1.2.3" becomes "<label>: V1.2.3".
        if (!TextUtils.isEmpty(getNewVersion())) {
            Logger.d(TAG, " new firmware version is " + getNewVersion());
            new_version.setText((getString(R.string.new_software_version) + ": " + "V" + getNewVersion()));
        }

        // The size/date line is set only when a date could be formatted. The size goes in as the
        // first format argument of size_date.
        if (!TextUtils.isEmpty(formatDate())) {
            size_date.setText(getString(R.string.size_date, getSize(), formatDate()));
        }

        String note = formatReleaseNote();
        release_note.setText(note);
    }

    @Override
    protected void onDestroy() {
        ((OTAInfoActivityViewModel) viewModel).isConnecting = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored for a product with RADIO_SUPPORT while the view model reports
        // isConnecting. This matches doUpgrade hiding the close button during the connection
        // switch.
        if (mainDevice != null && DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT") &&
                ((OTAInfoActivityViewModel) viewModel).isConnecting) {
            return;
        }
        // Removes this page from the lifecycle manager before the default back handling finishes
        // it.
        ActivityLifecycleMgr.getInstance().remove(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // Finishes with the exit transition and also removes the page from the lifecycle
            // manager, the same as a back press.
            finishAfterTransition();
            ActivityLifecycleMgr.getInstance().remove(this);
        } else if (id == R.id.upgrade) {
            if (mainDevice != null) {
                //设备处于组网状态且不是TWS产品时，需先提示用户退出组网
                if (mainDevice.getRole() != DeviceRole.NORMAL && !DeviceUtils.isTwsProduct(mainDevice)) {
                    showPartyBoostAlertDialog();
                } else {
                    // The "ota_start" event is posted before upgrade(), including when upgrade()
                    // goes on to the local test page.
                    HMEventBus.getDefault().post(new HMEvent("ota_start"));
                    upgrade();
                }
            } else {
                // Without a device there is nothing to upgrade, so the page closes.
                finish();
            }
        } else if (id == R.id.layout_extreme_upgrade_option) {
            startActivity(new Intent(this, ExtremeUpgradeFailActivity.class));
        }
    }


    private void upgrade() {
        // 本地OTA测试打开以后点击更新跳转 UpgradingDebugActivity
        if (JBLConnectPreferences.isLocalOtaTestEnabled(getApplicationContext())) {
            Logger.d(TAG, "isLoopTest");
            Intent intent = new Intent(getApplicationContext(), UpgradingDebugActivity.class);
            // The device's connect address goes under the same "KEY_DEVICE_HOLDER" key that the
            // OTAActivity intents use.
            intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
            startActivity(intent);
            return;
        }
        //Charge 3 TWS product asks the user to confirm before upgrading
        if (DeviceUtils.isTwsProduct(mainDevice) && DeviceUtils.isCharge3Pid(mainDevice.getDevicePid())) {
            twsOtaDialog = new HmAcceptableDialogFragment();
            twsOtaDialog.setListener(new HmAcceptableDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {
                    // Confirm starts the upgrade and then drops the dialog. Cancel only drops it.
                    doUpgrade();
                    twsOtaDialog.dismiss();
                    twsOtaDialog = null;
                }

                @Override
                public void onCancel() {
                    twsOtaDialog.dismiss();
                    twsOtaDialog = null;
                }
            });
            twsOtaDialog.show(getSupportFragmentManager(), "twsOta");
        } else {
            doUpgrade();
        }

    }

    private void doUpgrade() {
        // For products with RADIO_SUPPORT, the spinner replaces the upgrade and close buttons and
        // switchConnectionBrEdr is called. OTAActivity is opened later, when the view model sends
        // "START_OTA_ACTIVITY" to onChanged.
        if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT")) {
            updateProgressBar.setVisibility(View.VISIBLE);
            upgradeTv.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
            viewModel.switchConnectionBrEdr();
            return;
        }
        // Other products open OTAActivity directly and record the OTA trigger in analytics.
        Intent intent = new Intent(OTAInfoActivity.this, OTAActivity.class);
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        startActivity(intent);

        SADataAnalyticManager.getInstance().logOtaTriggered();
    }

    /**
     * The branches are tested in order. Each of the first three greys the button, shows a hint and
     * disables it; the last branch enables it. runOnUiThread runs each block at once when already
     * on the main thread and posts it otherwise.
     */
    private void changeButtonAccordingToBatteryStatus() {
        if (mainDevice == null) {
            return;
        }

        if (mainDevice.getBatteryInfo() == null || mainDevice.getRemoteOTAConfig() == null
                || (DeviceUtils.isFlip6Pid(mainDevice.getDevicePid())
                && ("0.4.7.0".equalsIgnoreCase(mainDevice.getFirmwareVer())
                || "0.4.8.1".equalsIgnoreCase(mainDevice.getFirmwareVer()))
                && !mainDevice.getBatteryInfo().isMasterCharging())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "upgrade charging hint enabled for isFlip6Pid");
                    upgradeTv.setBackgroundResource(R.drawable.rectangle_with_round_corner_gray_left_light_right_deep);
                    upgradeChargingHintTv.setVisibility(View.VISIBLE);
                    upgradeChargingHintTv.setText(R.string.speaker_unplugged_msg);
                    upgradeChargingHintTv.setTextSize(16f);
                    findViewById(R.id.update_gray).setVisibility(View.VISIBLE);
                    findViewById(R.id.shadowLayout).setVisibility(View.GONE);
                    upgradeTv.setEnabled(false);
                }
            });
        } else if (DeviceUtils.isVimicroOrActionsProduct(mainDevice) && !mainDevice.getBatteryInfo().isMasterCharging()
                && mainDevice.getBatteryInfo().getMasterLevel() < 30) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "upgrade charging hint enabled for isVimicroProduct");
                    upgradeTv.setBackgroundResource(R.drawable.rectangle_with_round_corner_gray_left_light_right_deep);
                    upgradeChargingHintTv.setVisibility(View.VISIBLE);
                    upgradeChargingHintTv.setTextSize(16f);
                    upgradeChargingHintTv.setText(R.string.upgrade_speaker_tips_2);
                    findViewById(R.id.update_gray).setVisibility(View.VISIBLE);
                    findViewById(R.id.shadowLayout).setVisibility(View.GONE);
                    upgradeTv.setEnabled(false);
                }
            });
        } else if ((DeviceUtils.isConnectPlusProduct(mainDevice) || DeviceUtils.isTwsProduct(mainDevice)) && !mainDevice.getBatteryInfo().isMasterCharging()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "upgrade charging hint enabled for TWS");
                    upgradeTv.setBackgroundResource(R.drawable.rectangle_with_round_corner_gray_left_light_right_deep);
                    upgradeChargingHintTv.setVisibility(View.VISIBLE);
                    upgradeChargingHintTv.setText(R.string.speaker_unplugged_msg);
                    upgradeChargingHintTv.setTextSize(16f);
                    findViewById(R.id.update_gray).setVisibility(View.VISIBLE);
                    findViewById(R.id.shadowLayout).setVisibility(View.GONE);
                    upgradeTv.setEnabled(false);

                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.shadowLayout).setVisibility(View.VISIBLE);
                    upgradeTv.setBackgroundResource(R.drawable.rectangle_with_round_corner_left_red_right_orange);
                    findViewById(R.id.update_gray).setVisibility(View.GONE);
                    // Products with RADIO_SUPPORT get a smaller 12sp warning about a speaker
                    // reboot if the update is interrupted. For others the hint is set INVISIBLE,
                    // which keeps its space in the layout.
                    if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT")) {
                        upgradeChargingHintTv.setVisibility(View.VISIBLE);
                        upgradeChargingHintTv.setText(R.string.if_the_app_is_closed_or_update_process_is_being_interrupted_the_speaker_will_reboot);
                        upgradeChargingHintTv.setTextSize(12f);
                    } else {
                        upgradeChargingHintTv.setVisibility(View.INVISIBLE);
                    }
                    upgradeTv.setEnabled(true);
                }
            });

        }
    }

    public void showPartyBoostAlertDialog() {
        if (hmDialogFragment == null) {
            hmDialogFragment = new HmDialogFragment();
            // The dialog names Auracast when the device is in Auracast status or has
            // NON_PARTY_BOOST_SUPPORT, and PartyBoost otherwise. QCC and CSR products get the
            // Connect+ text, and other products get no title or message set.
            if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
                if (mainDevice.getAuraCastStatus() == AuraCastStatus.AURACAST ||
                        DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "NON_PARTY_BOOST_SUPPORT")) {
                    hmDialogFragment.setTitleText(String.format(getString(R.string.partyboost_mode_turn_off_hint_title), getString(R.string.auracast)));
                    hmDialogFragment.setMessageText(String.format(getString(R.string.partyboost_mode_turn_off_hint_message), getString(R.string.auracast)));
                } else {
                    hmDialogFragment.setTitleText(String.format(getString(R.string.partyboost_mode_turn_off_hint_title), getString(R.string.partyboost)));
                    hmDialogFragment.setMessageText(String.format(getString(R.string.partyboost_mode_turn_off_hint_message), getString(R.string.partyboost)));
                }
            }  else if(DeviceUtils.isQccProduct(mainDevice) || DeviceUtils.isCsrProduct(mainDevice)){
                hmDialogFragment.setTitleText(String.format(getString(R.string.partyboost_mode_turn_off_hint_title), getString(R.string.connect_plus_title_one_content)));
                hmDialogFragment.setMessageText(String.format(getString(R.string.partyboost_mode_turn_off_hint_message), getString(R.string.connect_plus_title_one_content)));
            }
            hmDialogFragment.setComfirmText(getString(R.string.got_it));
            // A single-button dialog: the secondary callback does nothing.
            hmDialogFragment.setSubComfirmShow(false);
            hmDialogFragment.setListener(new HmDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {
                    hmDialogFragment.dismiss();
                    hmDialogFragment = null;
                }

                @Override
                public void onSubConfirm() {
                }
            });
            hmDialogFragment.show(getSupportFragmentManager(), "otaInLinkedMode");
        }
    }


    @Override
    public void onChanged(Object o) {
        // Handles the view model's string events. "PAGE_FINISH_SELF" closes the page,
        // "PAGE_STATUS_CHARGING" checks the button again, "START_OTA_ACTIVITY" repeats the
        // non-radio path of doUpgrade, and "PAGE_GO_PRODUCT_LIST" returns to the main tab. Any
        // other value is ignored.
        if ("PAGE_FINISH_SELF".equals(o)) {
            Logger.d(TAG, "onChanged PAGE_FINISH_SELF");
            finish();
        } else if ("PAGE_STATUS_CHARGING".equals(o)) {
            changeButtonAccordingToBatteryStatus();
        } else if ("START_OTA_ACTIVITY".equals(o)) {
            Intent intent = new Intent(OTAInfoActivity.this, OTAActivity.class);
            intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
            startActivity(intent);
            SADataAnalyticManager.getInstance().logOtaTriggered();
        } else if ("PAGE_GO_PRODUCT_LIST".equals(o)) {
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
        }
    }

}
