/*
 * Shows and changes how the main speaker and its linked speakers play together, as either a party
 * group or a stereo pair. The status returned by PartyBoostManager is stored in currentStatus,
 * which decides which of the three speaker-count pages is visible and which tab and channel icon
 * are highlighted. Clicks on the two tabs and on the switch, PartyBoostManager callbacks and
 * EventBus device events all lead back to that status or to the switch. The switch writes a
 * one-byte command to the main device and sets its role, and two handler messages are used to
 * redraw the switch later. onCreate must read hideNearby, bind the views and attach the fragments
 * before the first refreshStatus, because that call uses all three.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.constants.BorderDimens;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus;
import com.quavorio.jblconnectplus.engine.managers.AudioModeManager;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.logging.Logger;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.util.PartyBoostManager;
import com.quavorio.jblconnectplus.reskin.HelpActivity;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.jblconnectplus.ui.customviews.HmToast;
import com.quavorio.jblconnectplus.ui.fragments.AlertDialogFragment;
import com.quavorio.jblconnectplus.ui.fragments.BasePartyFragment;
import com.quavorio.jblconnectplus.ui.fragments.NearbyFragment;
import com.quavorio.jblconnectplus.ui.fragments.PBMoreSpeakersFragment;
import com.quavorio.jblconnectplus.ui.fragments.PBOneSpeakerFragment;
import com.quavorio.jblconnectplus.ui.fragments.PBTwoSpeakersFragment;
import com.quavorio.jbl.portable.ui.fragments.StereoIntroductionDialogFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click handler for its own views, as a device event listener registered with
 * EventBus, and as a PartyBoostManager listener.
 */
public class MainPartyboostActivity extends AppCompatActivity
        implements View.OnClickListener, DeviceEventListener, PartyBoostManager.PartyBoostListener {

    public static final String TAG = MainPartyboostActivity.class.getSimpleName();
    /**
     * Set from the intent extra in onCreate and never changed afterwards. When it is true, the
     * nearby list and the help button are hidden, the switch is hidden and drawn as on, the stereo
     * introduction is never shown, and a role change to NORMAL closes the screen.
     */
    private boolean hideNearby =  false;
    /**
     * This field is non-null only while one of the three popups is showing. Each show method does
     * nothing while the field is set, and each callback clears it, so at most one popup is open at
     * a time.
     */
    private AlertDialogFragment alertDialog;
    private View partyLayout;
    private View stereoLayout;
    private ImageView partyIcon;
    private ImageView stereoIcon;
    /**
     * The three page fragments are looked up in findFragments; showOneFragment, showTwoFragment
     * and showMoreFragment each hide the other two pages.
     */
    private BasePartyFragment pbOneFragment;
    private BasePartyFragment pbTwoFragment;
    private BasePartyFragment pbMoreFragment;
    private NearbyFragment nearbyFragment;
    private View nearbyContainer;

    private ViewGroup partyStereoLayout;

    private ImageView switchPartyboost;
    private View pbOnLayout;
    private View pbOffLayout;
    private TextView pbOffText;
    /**
     * Holds -1 until onCreate stores the open time; onDestroy subtracts it to record how long the
     * screen was used.
     */
    private long startTime = -1;
    /**
     * Local copy of the switch state. It starts as true, is set from the device role in onCreate,
     * is flipped on each click, is flipped back when the write fails, and is replaced by message
     * 2023.
     */
    private boolean switchOn = true;
    /**
     * The main device, read once in onCreate. When it is null, clicks on the switch are ignored
     * and the switch is never redrawn from a role.
     */
    JBLDeviceModel device = null;
    /**
     * Kept so that an introduction dialog that is still added can be dismissed before a new one is
     * shown.
     */
    StereoIntroductionDialogFragment stereoIntroFragment;

    // 2022: re-enable the switch after a click; 2023: apply a delayed switch state.
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2022:
                    Logger.d(TAG, " alpla test 1.0 ");
                    switchPartyboost.setEnabled(true);
                    break;
                case 2023:
                    // msg.obj is the boxed Boolean placed there by sendStatusDelayed; the cast
                    // unboxes it before the switch is redrawn.
                    switchOn = (boolean)msg.obj;
                    updateSwitch(switchOn);
                    break;
            }
        }
    };


    /**
     * Offers to leave stereo for party mode. The content text names the single channel in use.
     * Confirm switches to party mode and refreshes the page; the second button only closes the
     * popup.
     */
    private void showAutoPopForStereo() {
        if (alertDialog == null) {
            alertDialog = new AlertDialogFragment();
            alertDialog.setTitleText(getString(R.string.no_speaker_discovered));
            // getChannelString gives the left or right label only for stereo_only_left and
            // stereo_only_right, and an empty string for any other status, including null.
            alertDialog.setContentText(getString(R.string.no_speaker_discovered_content_stereo,
                                 getChannelString()));
            alertDialog.setConfirmText(getString(R.string.switch_party));
            alertDialog.setSubConfirmText(getString(R.string.stay_stereo));
            alertDialog.setSubConfirmVisible(true);
            alertDialog.setCallback(new AlertDialogFragment.Callback() {
                @Override
                public void onConfirm() {
                    PartyBoostManager.getInstance().switchToParty();
                    refreshStatus();
                    alertDialog.dismiss();
                    // Clearing the field after dismiss lets the next popup be created; without
                    // this, every later show call would return without showing anything.
                    alertDialog = null;
                }

                @Override
                public void onSubConfirm() {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            });
            alertDialog.show(getSupportFragmentManager(), "autoPopForStereo1");
        }
    }

    private SpeakerPartyBoostStatus currentStatus;

    /**
     * Does nothing when currentStatus is already one of the four party statuses, so tapping the
     * party tab while in party mode sends no command. Any other status, including null, switches
     * to party mode and refreshes the screen.
     */
    private void handlePartyMode() {
        if (currentStatus == SpeakerPartyBoostStatus.party_one_speaker || currentStatus == SpeakerPartyBoostStatus.party_two_diff_speakers
                || currentStatus == SpeakerPartyBoostStatus.party_two_same_speakers || currentStatus == SpeakerPartyBoostStatus.party_more_speakers) {
            return;
        }

        PartyBoostManager.getInstance().switchToParty();
        refreshStatus();
    }

    /**
     * party_one_speaker and party_two_same_speakers switch straight to stereo.
     * party_two_diff_speakers and party_more_speakers open the explanation popup instead. A status
     * that is already stereo, or null, does nothing.
     */
    private void handleStereoMode() {
        if (currentStatus == SpeakerPartyBoostStatus.party_one_speaker) {
            PartyBoostManager.getInstance().switchToStereo();
            refreshStatus();
        } else if (currentStatus == SpeakerPartyBoostStatus.party_two_diff_speakers || currentStatus == SpeakerPartyBoostStatus.party_more_speakers) {
            showParty2DiffPopup();
        } else if (currentStatus == SpeakerPartyBoostStatus.party_two_same_speakers) {
            PartyBoostManager.getInstance().switchToStereo();
            refreshStatus();
        }
    }

    private void showDifferentModelsToast() {
        HmToast.show(this, getString(R.string.different_models_detected));
    }

    /**
     * Adds the slave count to the number of possible devices, and counts a null map as zero. For
     * example, 1 slave and 2 possible devices give 3.
     */
    private int countSpeakers() {
        int slaveCount   = DeviceManager.getInstance().getSlaveCount();
        Map<String, JBLDeviceModel> possibleList = DeviceManager.getInstance().getPossibleDevices();
        if (possibleList == null) return slaveCount;

        return slaveCount + possibleList.size();
    }

    private String getChannelString() {
        Logger.d(TAG, "autoPopForStereoOneSpeaker getChannelStr currentStatus == " + currentStatus);
        if (currentStatus == null)
            return "";
        if (currentStatus == SpeakerPartyBoostStatus.stereo_only_left)
            return getString(R.string.left_ch);
        else if (currentStatus == SpeakerPartyBoostStatus.stereo_only_right)
            return getString(R.string.right_ch);
        else
            return "";
    }

    /**
     * Maps the count to an analytics label: 1 gives "single", 2 gives "double", and 3 or more
     * gives "multiple". A count of 0 or below falls through to "single".
     */
    private String speakerCountLabel() {
        int count = countSpeakers();
        if (count == 1) {
            return "single";
        } else if (count == 2) {
            return "double";
        } else if (count >= 3) {
            return "multiple";
        }
        return "single";
    }

    /**
     * Must run before refreshStatus, because updateIcons and updateSwitch use the views bound
     * here.
     */
    private void initView() {
        findViewById(R.id.close).setOnClickListener(this);
        partyLayout = findViewById(R.id.party_layout);
        stereoLayout = findViewById(R.id.stereo_layout);
        partyLayout.setOnClickListener(this);
        stereoLayout.setOnClickListener(this);
        findViewById(R.id.image_view_settings_back).setOnClickListener(this);

        partyIcon = findViewById(R.id.party_iv);
        stereoIcon = findViewById(R.id.stereo_iv);
        nearbyContainer = findViewById(R.id.nearby_container);
        partyStereoLayout = findViewById(R.id.party_stereo_layout);

        // INVISIBLE keeps the space these views take in the layout, so the rest of the screen does
        // not shift.
        if (hideNearby) {
            nearbyContainer.setVisibility(View.INVISIBLE);
            findViewById(R.id.image_view_settings_back).setVisibility(View.INVISIBLE);
        }

        switchPartyboost = findViewById(R.id.switch_partyboost);
        pbOnLayout = findViewById(R.id.pb_on_layout);
        pbOffLayout = findViewById(R.id.pb_off_layout);
        pbOffText = findViewById(R.id.pb_off_tv);
        // Takes the first entry of the string array and replaces the matched text. The backslash
        // makes the plus sign in the pattern match a literal plus instead of acting as a
        // quantifier.
        pbOffText.setText(getResources().getStringArray(R.array.tutorial_sub_title_array)[0].replaceAll("JBL Connect\\+", "PartyBoost"));

        switchPartyboost.setOnClickListener(this);
    }


    private void openHelp() {
        Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * The nearby fragment serves as a marker that all four fragments exist. After the activity is
     * recreated, the fragment manager has already restored them, so they are not added twice.
     */
    private void findFragments() {
        // The layout holds only the pages' containers: the pages go in on the first start.
        if (getSupportFragmentManager().findFragmentById(R.id.nearby_fragment) == null) {
            // commitNow adds the fragments at once, so the findFragmentById calls below find them
            // in the same pass.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pbone_fragment, new PBOneSpeakerFragment())
                    .add(R.id.pbtwo_fragment, new PBTwoSpeakersFragment())
                    .add(R.id.pbmore_fragment, new PBMoreSpeakersFragment(), PBMoreSpeakersFragment.TAG)
                    .add(R.id.nearby_fragment, new NearbyFragment(), NearbyFragment.TAG)
                    .commitNow();
        }
        // The casts require the three page containers to hold BasePartyFragment instances and the
        // nearby container to hold a NearbyFragment.
        pbOneFragment = (BasePartyFragment) getSupportFragmentManager().findFragmentById(R.id.pbone_fragment);
        pbTwoFragment = (BasePartyFragment) getSupportFragmentManager().findFragmentById(R.id.pbtwo_fragment);
        pbMoreFragment = (BasePartyFragment) getSupportFragmentManager().findFragmentById(R.id.pbmore_fragment);
        nearbyFragment = (NearbyFragment) getSupportFragmentManager().findFragmentById(R.id.nearby_fragment);
    }

    /**
     * Stores a freshly computed status, then updates the icons, then picks the page.
     * showFragmentFor switches on the enum, and a switch on a null enum throws
     * NullPointerException, so computeStatus must return a value here. updateIcons alone would
     * accept null.
     */
    private void refreshStatus() {
        currentStatus = PartyBoostManager.getInstance().computeStatus();
        updateIcons(currentStatus);
        showFragmentFor(currentStatus);
    }


    private void showMoreThan2Toast() {
        HmToast.show(this, getString(R.string.more_than_2_speakers_dected));
    }

    /**
     * Offers to leave party mode for stereo. Confirm keeps party mode and only closes the popup;
     * the second button switches to stereo and refreshes the screen.
     */
    private void showParty1ToStereoPopup() {
        if (alertDialog == null) {
            alertDialog = new AlertDialogFragment();
            alertDialog.setTitleText(getString(R.string.no_speaker_discovered));
            alertDialog.setContentText(getString(R.string.no_speaker_discovered_content));
            alertDialog.setConfirmText(getString(R.string.stay_in_party));
            alertDialog.setSubConfirmText(getString(R.string.switch_stereo));
            alertDialog.setSubConfirmVisible(true);
            alertDialog.setCallback(new AlertDialogFragment.Callback() {
                @Override
                public void onConfirm() {
                    alertDialog.dismiss();
                    alertDialog = null;
                }

                @Override
                public void onSubConfirm() {
                    PartyBoostManager.getInstance().switchToStereo();
                    refreshStatus();
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            });
            alertDialog.show(getSupportFragmentManager(), "party1ToStereo");
        }
    }

    /**
     * Opened by handleStereoMode when the speakers are different models or more than two. It has a
     * single visible button, and both callbacks only close the popup and clear the field.
     */
    private void showParty2DiffPopup() {
        if (alertDialog == null) {
            alertDialog = new AlertDialogFragment();
            alertDialog.setTitleText(getString(R.string.dashboard_modes_tutorial_capital_stereo_text));
            alertDialog.setContentText(getString(R.string.use_same_two));
            alertDialog.setConfirmText(getString(R.string.got_it));
            alertDialog.setSubConfirmVisible(false);
            alertDialog.setCallback(new AlertDialogFragment.Callback() {
                @Override
                public void onConfirm() {
                    alertDialog.dismiss();
                    alertDialog = null;
                }

                @Override
                public void onSubConfirm() {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            });
            alertDialog.show(getSupportFragmentManager(), "party2DiffToStereo");
        }
    }

    /**
     * Highlights the party tab and hides the stereo icon; updateIcons may make that icon visible
     * again right after this call.
     */
    private void showPartyLayout() {
        partyLayout.setBackgroundResource(R.drawable.rectangle_party_stereo);
        partyIcon.setVisibility(View.VISIBLE);
        stereoLayout.setBackgroundResource(0);
        stereoIcon.setVisibility(View.GONE);
    }

    /**
     * Makes the stereo icon visible, so the stereo branches of updateIcons only need to set its
     * image.
     */
    private void showStereoLayout() {
        partyLayout.setBackgroundResource(0);
        partyIcon.setVisibility(View.GONE);
        stereoLayout.setBackgroundResource(R.drawable.rectangle_party_stereo);
        stereoIcon.setVisibility(View.VISIBLE);
    }


    /**
     * Queues message 2023 to run 2000 ms later. The boolean is boxed into msg.obj, and
     * handleMessage then stores it in switchOn.
     */
    private void sendStatusDelayed(boolean status) {
        Message msg = handler.obtainMessage(2023);
        msg.obj = status;
        handler.sendMessageDelayed(msg, 2000L);
    }

    /**
     * While hideNearby is set, the argument is ignored: the switch is hidden and the on-state
     * panel is shown. Otherwise the alpha goes back to 1.0, which undoes the 0.3 dimming from a
     * click. Enabling the switch again is left to message 2022.
     */
    private void updateSwitch(boolean onOrOff) {
        if (hideNearby) {
            switchPartyboost.setVisibility(View.GONE);
            switchPartyboost.setImageResource(R.drawable.switch_on_partyboost);
            pbOffLayout.setVisibility(View.INVISIBLE);
            pbOnLayout.setVisibility(View.VISIBLE);
        } else {
            switchPartyboost.setAlpha(1.0f);
            if (onOrOff) {
                switchPartyboost.setImageResource(R.drawable.switch_on_partyboost);
                Logger.d(TAG, " alpla test setImageResource on ");
                pbOffLayout.setVisibility(View.INVISIBLE);
                pbOnLayout.setVisibility(View.VISIBLE);
            } else {
                switchPartyboost.setImageResource(R.drawable.switch_off_partyboost);
                Logger.d(TAG, " alpla test setImageResource off ");
                pbOffLayout.setVisibility(View.VISIBLE);
                pbOnLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The status is passed on every call, but the transaction and onFragmentShown run only when
     * the page is not visible. This way, repeated refreshes in the same mode do not redo the swap.
     */
    private void showMoreFragment(SpeakerPartyBoostStatus currentStatus) {
        Logger.d(TAG, "mPBMoreSpeakersFragment isVisible() = " + pbMoreFragment.isVisible() + " , isHidden() = " + pbMoreFragment.isHidden());
        pbMoreFragment.setStatus(currentStatus);
        if (!pbMoreFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(pbTwoFragment)
                    .hide(pbOneFragment)
                    .show(pbMoreFragment)
                    .commit();
            pbMoreFragment.onFragmentShown();
        }
    }

    /**
     * Same pattern as showMoreFragment for the one-speaker page, which also serves the two
     * single-channel stereo statuses.
     */
    private void showOneFragment(SpeakerPartyBoostStatus currentStatus) {
        Logger.d(TAG, "mPBOneSpeakerFragment isVisible() = " + pbOneFragment.isVisible() + " , isHidden() = " + pbOneFragment.isHidden());
        pbOneFragment.setStatus(currentStatus);
        if (!pbOneFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(pbTwoFragment)
                    .hide(pbMoreFragment)
                    .show(pbOneFragment)
                    .commit();
            pbOneFragment.onFragmentShown();
        }
    }

    /**
     * Same pattern for the two-speaker page; the first time this page is shown, the stereo
     * introduction may also be opened.
     */
    private void showTwoFragment(SpeakerPartyBoostStatus currentStatus) {
        Logger.d(TAG, "mPBTwoSpeakersFragment isVisible() = " + pbTwoFragment.isVisible() + " , isHidden() = " + pbTwoFragment.isHidden());
        pbTwoFragment.setStatus(currentStatus);
        if (!pbTwoFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(pbOneFragment)
                    .hide(pbMoreFragment)
                    .show(pbTwoFragment)
                    .commit();
            pbTwoFragment.onFragmentShown();
            // The shown flag is kept by PartyBoostManager and set right after the dialog opens, so
            // the introduction appears once. It is skipped entirely while hideNearby is set.
            if (!PartyBoostManager.getInstance().isStereoIntroShown() && !hideNearby) {
                showStereoIntroduction();
                PartyBoostManager.getInstance().setStereoIntroShown(true);
            }
        }
    }

    /**
     * Dismisses an introduction dialog that is still added before creating a new one, so two
     * copies are never stacked.
     */
    private void showStereoIntroduction() {
        if(stereoIntroFragment != null && stereoIntroFragment.isAdded()) {
            stereoIntroFragment.dismiss();
            stereoIntroFragment = null;
        }
        stereoIntroFragment = new StereoIntroductionDialogFragment();
        stereoIntroFragment.show(getSupportFragmentManager(), "showStereoIntroduction");
    }

    /**
     * The one-speaker page covers party_one_speaker and the two single-channel stereo statuses.
     * The more page covers all multi-speaker party statuses. The two-speaker page covers both
     * stereo pair orders. Any status not listed leaves the current page as it is.
     */
    public void showFragmentFor(SpeakerPartyBoostStatus currentStatus) {
        switch (currentStatus) {
            case party_one_speaker:
            case stereo_only_left:
            case stereo_only_right:
                showOneFragment(currentStatus);
                break;
            case party_two_same_speakers:
            case party_two_diff_speakers:
            case party_more_speakers:
                showMoreFragment(currentStatus);
                break;
            case stereo_left_right:
            case stereo_right_left:
                showTwoFragment(currentStatus);
                break;
        }
    }

    /**
     * The party statuses highlight the party tab. Different-model and more-speaker groups show an
     * info icon on the stereo side. The stereo statuses choose the L or R image. For example,
     * stereo_right_left highlights the stereo tab with stereo_r. A null status changes nothing.
     */
    public void updateIcons(SpeakerPartyBoostStatus status) {
        if (status == null) {
            return;
        }
        if (status == SpeakerPartyBoostStatus.party_one_speaker) {
            showPartyLayout();
            stereoIcon.setVisibility(View.GONE);
        } else if (status == SpeakerPartyBoostStatus.stereo_only_left) {
            showStereoLayout();
            stereoIcon.setImageResource(R.drawable.stereo_l);
        } else if (status == SpeakerPartyBoostStatus.stereo_only_right) {
            showStereoLayout();
            stereoIcon.setImageResource(R.drawable.stereo_r);
        } else if (status == SpeakerPartyBoostStatus.party_two_same_speakers) {
            showPartyLayout();
            stereoIcon.setVisibility(View.GONE);
        } else if (status == SpeakerPartyBoostStatus.party_two_diff_speakers) {
            showPartyLayout();
            stereoIcon.setVisibility(View.VISIBLE);
            stereoIcon.setImageResource(R.drawable.stereo_info);
        } else if (status == SpeakerPartyBoostStatus.stereo_left_right) {
            showStereoLayout();
            stereoIcon.setImageResource(R.drawable.stereo_l);
        } else if (status == SpeakerPartyBoostStatus.stereo_right_left) {
            showStereoLayout();
            stereoIcon.setImageResource(R.drawable.stereo_r);
        } else if (status == SpeakerPartyBoostStatus.party_more_speakers) {
            showPartyLayout();
            stereoIcon.setVisibility(View.VISIBLE);
            stereoIcon.setImageResource(R.drawable.stereo_info);
        }
    }

    @Override
    public void onClick(View v) {
        Map<String, String> attributes;
        switch (v.getId()) {
            case R.id.close:
                attributes = new HashMap<>();
                // The label is computed twice, once for the event and once for the user property,
                // and both use the speaker count at the moment of the click.
                attributes.put("total_device_count", speakerCountLabel());
                Analytics.logEvent("partyboost_speaker_count", attributes);
                Analytics.setProperty("partyboost_total_device_count", speakerCountLabel());
                finishAfterTransition();
                break;
            case R.id.image_view_settings_back:
                Analytics.logEvent("partyboost_help");
                openHelp();
                break;
            case R.id.party_layout:
                // PartyBoost Tab.
                Analytics.logEvent("partyboost_party");

                // One usage is recorded per tap, even when handlePartyMode returns early because
                // party mode is already active.
                AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.PARTY, 1);
                handlePartyMode();
                break;
            case R.id.stereo_layout:
                // Stereo Tab.
                Analytics.logEvent("partyboost_stereo");
                AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.STEREO, 1);
                handleStereoMode();
                break;
            case R.id.switch_partyboost:
                    // With no main device, the click is dropped before the switch is disabled, so
                    // the switch stays usable.
                    if (device == null) {
                        break;
                    }
                    // The switch is disabled and dimmed until message 2022 enables it again after
                    // 1200 ms. The alpha is restored only by a later updateSwitch call.
                    switchPartyboost.setEnabled(false);
                    switchPartyboost.setAlpha(0.3f);
                    Logger.d(TAG, " alpla test 0.3 ");
                    switchOn = !switchOn;
                    handler.sendEmptyMessageDelayed(2022, 1200L);
                    // The command is built from the new switchOn value, one byte that differs for
                    // on and off, and getCommand reads it back for the write just below, so the
                    // two calls must stay in this order.
                    CommandCodes.setCommand(CommandCodes.PARTYBOOST_SWITCH, switchOn ? new byte[]{0x01} : new byte[]{0x00});
                    // The device role changes only when the write reports success. On failure
                    // switchOn is flipped back and the switch is redrawn.
                    if (device.writeCharacteristic(CommandCodes.getCommand())) {
                        if (switchOn) {
                            // Switching on marks the device as BROADCASTER; switching off marks it
                            // as NORMAL.
                            device.setRole(DeviceRole.BROADCASTER);
                        } else {
                            device.setRole(DeviceRole.NORMAL);
                        }
                    } else {
                        // Reverting switchOn and redrawing puts the image back and resets the
                        // alpha, but the switch stays disabled until message 2022 arrives.
                        switchOn = !switchOn;
                        updateSwitch(switchOn);
                    }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hideNearby is read before initView, which uses it. findFragments runs before
        // refreshStatus, which needs the pages. The listener is added before the first refresh.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_partyboost);
        StatusBarUtils.setStatusBarColor(this, getWindow(),
                ContextCompat.getColor(this, R.color.white), true);
        device = DeviceManager.getInstance().getMainDevice();
        Intent intent = getIntent();
        if (intent != null) {
            hideNearby = intent.getBooleanExtra(BorderDimens.EXTRA_HIDE_NEARBY, false);
        }

        ConnectionManager.getInstance().prepare();
        initView();
        findFragments();
        PartyBoostManager.getInstance().addListener(this);
        refreshStatus();
        Logger.d(TAG, "autoPopForStereoOneSpeaker 1");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Logger.d(TAG, "autoPopForStereoOneSpeaker 2 currentStatus = " + currentStatus);
                if (currentStatus == SpeakerPartyBoostStatus.stereo_only_left || currentStatus == SpeakerPartyBoostStatus.stereo_only_right) {
                    Logger.d(TAG, "autoPopForStereoOneSpeaker 3 currentStatus = " + currentStatus);
                    if (isFinishing() || isDestroyed()) {
                        Logger.d(TAG, "autoPopForStereoOneSpeaker  4 isFinishing() || isDestroyed() currentStatus = " + currentStatus);
                        return;
                    }
                }
            }

        }, 10000L);
        // Stored once here; onDestroy uses it to compute the duration.
        startTime = System.currentTimeMillis();


        // The role NORMAL means off and any other role means on. When the device is null, switchOn
        // stays true and the switch keeps the image from the layout.
        if (device != null) {
            if (device.getRole() == DeviceRole.NORMAL) {
                switchOn = false;
            } else {
                switchOn = true;
            }
            updateSwitch(switchOn);
        }

    }


    @Override
    protected void onDestroy() {
        // Removes this activity from both PartyBoostManager and EventBus. Integer division gives
        // whole minutes, so 150000 ms becomes 150 s and then 2 minutes; any session under 60 s
        // records 0.
        super.onDestroy();
        PartyBoostManager.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);
        long time = (System.currentTimeMillis() - startTime) /1000/60;
        AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.AppDurationJBLConnect, (int) time);
    }

    @Override
    protected void onResume() {
        // Registers with EventBus on every resume, but unregisters only in onDestroy.
        super.onResume();
        registerEngineListener();
    }

    public void registerEngineListener() {
        registerListener(this);
    }

    /**
     * Forwards the given listener to EventBus; registerEngineListener passes this activity.
     */
    @Override
    public void registerListener(DeviceEventListener eventListener) {
        EventBus.getInstance().register(eventListener);
    }

    @Override
    public void onNothingDiscovered() {
    }

    @Override
    public void onStereoOneSpeaker() {
        showDifferentModelsToast();
        PartyBoostManager.getInstance().switchToParty();
        currentStatus = PartyBoostManager.getInstance().getStatus();
        Logger.d(TAG, " click switch autoSwitch stereoOneSpeakerAutoParty currentStatus == " + currentStatus);
        updateIcons(currentStatus);
        showFragmentFor(currentStatus);
    }

    @Override
    public void onStereoTwoSpeakers() {
        showMoreThan2Toast();
        PartyBoostManager.getInstance().switchToParty();
        currentStatus = PartyBoostManager.getInstance().getStatus();
        Logger.d(TAG, " click switch autoSwitch stereoTwoSpeakerAutoParty currentStatus == " + currentStatus);
        updateIcons(currentStatus);
        showFragmentFor(currentStatus);
    }

    @Override
    public void onDeviceEvent(DeviceEvent deviceEvent) {
        if (nearbyFragment != null)
            nearbyFragment.onDiscoveryEvent(deviceEvent);
        switch (deviceEvent.getType()) {
            case A2DP_DISCONNECTED:
            case BLUETOOTH_NOT_ENABLED:
                // Opens the product list only when no connected device is left; this activity is
                // not finished here.
                if (!DeviceManager.getInstance().hasConnectedDevice()) {
                    startActivity(new Intent(this, ProductListActivity.class));
                }
                break;
            case LINK_SYSTEM_CHANGED:
                // The work is posted to the UI thread because it touches views, fragments and the
                // handler.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JBLDeviceModel jblDeviceModel = DeviceManager.getInstance().getMainDevice();
                        if (jblDeviceModel != null) {
                            // While hideNearby is set, any role other than NORMAL refreshes the
                            // screen, and NORMAL closes it.
                            if (hideNearby) {
                                if (jblDeviceModel.getRole() != DeviceRole.NORMAL) {
                                    refreshStatus();
                                } else {
                                    finishAfterTransition();
                                }
                            } else {
                                // Any role other than NORMAL refreshes now and turns the switch on
                                // 2000 ms later; NORMAL only turns the switch off after the same
                                // delay.
                                if (jblDeviceModel.getRole() != DeviceRole.NORMAL) {
                                    refreshStatus();
                                    sendStatusDelayed(true);
                                } else {
                                    sendStatusDelayed(false);
                                }
                            }
                        }

                    }
                });
                break;
            case NEAR_BY_SPEAKER_SEND_SUCCESS:
                refreshStatus();
                break;
            // Only the one-speaker and two-speaker pages are reinitialised for a channel command;
            // the more page is left as it is.
            case SET_CHANNEL_SEND_OUT:
                Logger.d(TAG, "  click switch initTabAndFragment ");
                if (pbOneFragment != null) {
                    pbOneFragment.initTabAndFragment();
                }
                if (pbTwoFragment != null) {
                    pbTwoFragment.initTabAndFragment();
                }
                break;
            default:
                break;

        }
    }
}
