/*
 * Runs the app's main screen: a ViewPager2 with swiping turned off shows a home page, a party
 * boost page and an info page, and the bottom RadioGroup picks which one is current. onCreate
 * builds the views, then the adapter, then fills the shared fragmentList that the adapter reads
 * directly. When onChanged gets a show or hide status for party boost, updateBottomUI rebuilds
 * that list and attaches a new adapter. A main-looper Handler shows a party tooltip two seconds
 * after start and hides it ten seconds after start, unless a Wi-Fi device dialog is up. The music
 * cast icon opens a dialog of A2DP devices taken from the home fragment, and cast state reported
 * back shows or hides the icon.
 */
package com.quavorio.jbl.portable.ui.activities.maintab;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseFragment;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.storage.SPHelper;
import com.quavorio.jbl.portable.ui.activities.IMusicCastListener;
import com.quavorio.jbl.portable.ui.activities.maintab.musiccast.HmMusicCastDialogFragment;
import com.quavorio.jbl.portable.ui.activities.maintab.partyboost.PartyBoostFragment;
import com.quavorio.jbl.portable.ui.activities.maintab.partyboost.PartyModeSupportedType;
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView;
import com.quavorio.jbl.portable.ui.fragments.GrantLocationServiceFragment;
import com.quavorio.jbl.portable.ui.fragments.TurnOnBluetoothFragment;
import com.quavorio.jbl.portable.ui.fragments.permission.AccessPermissionFragment;
import com.quavorio.jbl.portable.utils.AmbientSoundHelper;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.jbl.portable.utils.lang.LocaleLangConfigUtil;
import com.quavorio.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MainTabActivity extends BaseActivity<MainTabViewModel> implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, IMusicCastListener {

    private static final String TAG = "MainTabActivity";
    private ConstraintLayout layoutTitleBar;
    private RadioButton portableRadioButton;
    private RadioButton infoRadioButton;
    private RadioButton pbRadioButton;
    private CardView groupMultipleContainer;
    private ImageView ivArrowUp;
    private BroadcastReceiver bluetoothStateReceiver;
    private ViewPager2 viewPager;
    private RadioGroup radioGroup;
    /**
     * Static, so every instance shares it; it starts true and only the Bluetooth state receiver
     * changes it, to true on STATE_ON and false on STATE_OFF.
     */
    static Boolean isBluetoothOn = true;

    private CustomFontTextView titleTextView;

    private PartyBoostFragment partyBoostFragment;

    private List<BaseFragment> fragmentList = new ArrayList<>();
    private HomeFragment homeFragment;

    private InfoFragment infoFragment;
    private TabFragmentAdapter fragmentAdapter;
    private TextView tvPartyTip;
    private ImageView musicCastImageView;
    /**
     * True while the party boost page sits at position 1 of fragmentList; the position of the info
     * page in onCheckedChanged and the title in setTitleTextView both depend on it.
     */
    private Boolean isNewPartyUIShowing = false;
    /**
     * Page position last picked through the radio group; updateCastView only changes the cast icon
     * while it is 0.
     */
    int index;
    /**
     * Message codes for the tooltip; the handler's switch uses the literals 101 and 102, so these
     * values must stay equal to those cases.
     */
    private static int MSG_SHOW_TOOLTIP = 101;
    private static int MSG_HIDE_TOOLTIP = 102;
    private HmMusicCastDialogFragment hmMusicCastDialogFragment = null;
    /**
     * Last cast state reported by the dialog or listener; setMusicCastStatus applies it again when
     * the home tab is picked.
     */
    private Boolean musicCastStatus = false;
    /**
     * Mirrors the home fragment's Wi-Fi dialog LiveData; while it is true, showPartyToolTip
     * schedules nothing.
     */
    Boolean wifiDialogEnabled = false;
    /**
     * Bound to the main looper so the view changes run on the UI thread; returning true marks
     * every message as handled.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper(), msg -> {
        switch (msg.what) {
            case 101:
                // The tooltip shows only until the party boost tab has been opened once, because
                // onCheckedChanged sets USER_GUIDE_LINE to true there.
                if (!JBLConnectPreferences.getBoolean("USER_GUIDE_LINE", this)) {
                    groupMultipleContainer.setVisibility(View.VISIBLE);
                    ivArrowUp.setVisibility(View.VISIBLE);
                    setZoomOutAnimation(groupMultipleContainer);
                    setZoomOutAnimation(ivArrowUp);
                }
                break;

            case 102:
                groupMultipleContainer.setVisibility(View.GONE);
                ivArrowUp.setVisibility(View.GONE);
                break;

            default:
        }

        return true;
    });

    /**
     * Brings this screen forward from any context; FLAG_ACTIVITY_NEW_TASK is what lets a context
     * that is not an activity start it.
     */
    public static void backToMainTabActivity(Context context) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected MainTabViewModel createViewModel() {


        // Scoped to this activity's ViewModelStore, so a configuration change gets back the same
        // view model instance.
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(MainTabViewModel.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so that inflated layouts pick up strings
        // in the chosen locale.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));

        ScreenUtil.setStatusBarColor(this, getWindow(), getColor(R.color.orange_dark_FF5201), false);
        setContentView(R.layout.activity_main_tab);
        initView();
        showPartyToolTip();

    }


    private void initView() {


        layoutTitleBar = findViewById(R.id.layout_title_bar);
        titleTextView = findViewById(R.id.font_text_title);
        musicCastImageView = findViewById(R.id.iv_music_cast);
        radioGroup = findViewById(R.id.radio_group);
        portableRadioButton = findViewById(R.id.rb_portable);
        infoRadioButton = findViewById(R.id.rb_info);
        pbRadioButton = findViewById(R.id.pbRadioButton);
        groupMultipleContainer = findViewById(R.id.groupMultipleContainer);
        ivArrowUp = findViewById(R.id.ivArrowUp);
        viewPager = findViewById(R.id.view_pager);
        tvPartyTip = findViewById(R.id.tv_party_tip);

        //Disable swipe
        viewPager.setUserInputEnabled(false);
        // The adapter must exist before initFragment runs, since initFragment fills the same list
        // and then calls notifyDataSetChanged on this adapter.
        setViewPagerAdapter();
        // A limit of 3 keeps all three pages alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        initFragment();

        radioGroup.setOnCheckedChangeListener(this::onCheckedChanged);
        musicCastImageView.setOnClickListener(this);
    }

    /**
     * Removing pending messages before sending restarts both timers instead of stacking them. The
     * show message fires at 2000 ms and the hide at 10000 ms, so the tooltip stays up for about
     * eight seconds.
     */
    public void showPartyToolTip() {
        if(!wifiDialogEnabled) {
            mainHandler.removeMessages(MSG_SHOW_TOOLTIP);
            mainHandler.sendEmptyMessageDelayed(MSG_SHOW_TOOLTIP, 2000);
            mainHandler.removeMessages(MSG_HIDE_TOOLTIP);
            mainHandler.sendEmptyMessageDelayed(MSG_HIDE_TOOLTIP, 10000);
        }
    }

    /**
     * Hides the tooltip at once and cancels a pending show; a hide message that is still queued
     * later only sets GONE again.
     */
    public void removePartyToolTip(){
        mainHandler.sendEmptyMessage(MSG_HIDE_TOOLTIP);
        mainHandler.removeMessages(MSG_SHOW_TOOLTIP);
    }

    /**
     * Plays the fade_in animation on the given view.
     */
    private void setZoomOutAnimation(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
    }

    /**
     * The adapter keeps a reference to fragmentList itself, so later edits to that list reach the
     * pager once notifyDataSetChanged is called.
     */
    private void setViewPagerAdapter() {
        // Initialize the adapter
        fragmentAdapter = new TabFragmentAdapter(this, fragmentList);
        viewPager.setAdapter(fragmentAdapter);
    }

    /**
     * Adds pages in position order: home at 0, party boost at 1, info at 2. The radio buttons map
     * onto these positions. The observer keeps wifiDialogEnabled current and clears the tooltip
     * when the dialog appears.
     */
    private void initFragment() {
        homeFragment = new HomeFragment();
        homeFragment.isWifiDeviceDialogDisplayed().observe(this, wifiEnabled -> {
            wifiDialogEnabled = wifiEnabled;
            if(wifiEnabled){
                removePartyToolTip();
            }
        });
        fragmentList.add(homeFragment);

        partyBoostFragment = new PartyBoostFragment();
        SPHelper.getString(this, "key_new_party_boost_ui_status", null);
        pbRadioButton.setVisibility(View.VISIBLE);
        fragmentList.add(partyBoostFragment);
        isNewPartyUIShowing = true;
        infoFragment = new InfoFragment();
        fragmentList.add(infoFragment);
        fragmentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // A null base is passed straight through; otherwise the base is wrapped in a
        // locale-adjusted context so resources resolve in the app's language.
        if (newBase == null) {
            super.attachBaseContext(newBase);
        } else {
            LocaleLangConfigUtil config = LocaleLangConfigUtil.INSTANCE;
            super.attachBaseContext(config.changeAppLang(newBase));
        }
    }

    @Override
    public void onChanged(Object data) {

        // Compared with ==, so this matches only when the view model posts these same constant
        // String objects.
        if (data == MainTabViewModel.PAGE_SHOW_PARTY_BOOST_UI_TAB) {
            Logger.d(TAG, "PAGE_SHOW_PARTY_BOOST_UI_TAB called");
            // A show request rebuilds only when the tab is absent; a hide request always rebuilds.
            if (!isNewPartyUIShowing)
                updateBottomUI(true);

        } else if (data == MainTabViewModel.PAGE_HIDE_PARTY_BOOST_UI_TAB) {
            Logger.d(TAG, "PAGE_HIDE_PARTY_BOOST_UI_TAB called");
            updateBottomUI(false);

        } else if (data == MainTabViewModel.PAGE_TURN_ON_BT_FRAGMENT) {
            musicCastImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Detaching the adapter first makes ViewPager2 drop its old pages. The list is then refilled
     * as home, optional party boost, then info, and a fresh adapter is attached. Example: isAdded
     * false gives [home, info], so info moves from position 2 to 1. isNewPartyUIShowing becomes
     * false, so onCheckedChanged and setTitleTextView then map info to 1. The preference is
     * written true whether isAdded is true or false.
     */
    private void updateBottomUI(boolean isAdded) {
        viewPager.setAdapter(null);
        fragmentList.clear();
        fragmentList.add(homeFragment);
        if (isAdded)
            fragmentList.add(partyBoostFragment);
        fragmentList.add(infoFragment);
        setViewPagerAdapter();
        pbRadioButton.setVisibility(isAdded ? View.VISIBLE : View.GONE);
        fragmentAdapter.notifyDataSetChanged();
        isNewPartyUIShowing = isAdded;
        JBLConnectPreferences.setBoolean("key_new_party_boost_ui_enabled", true, this);
    }

    /**
     * Never finishes the activity; it moves the task to the background. When a Bluetooth or
     * location prompt fragment fills the container and the home page is current,
     * homeFragment.onResume is called directly first.
     */
    @Override
    public void onBackPressed() {
        Logger.d(TAG, "onBackPressed called");
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if ((fragment instanceof TurnOnBluetoothFragment || fragment instanceof GrantLocationServiceFragment) && viewPager.getCurrentItem() == 0)
            if (homeFragment != null) {
                homeFragment.onResume();
            }

        moveTaskToBack(true);
        Logger.d(TAG, "onBackPressed moveTaskToBack called");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sets the tip text again on each resume so it follows the current language.
        if (tvPartyTip.getVisibility() == View.VISIBLE) {
            tvPartyTip.setText(getString(R.string.group_multiple_party_together));
        }

        // Drop the receiver of an earlier resume before registering a new one
        if (bluetoothStateReceiver != null) {
            unregisterReceiver(bluetoothStateReceiver);
        }

        // To handle the Bt toggle On/Off
        bluetoothStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing extra yields ERROR, which matches neither branch, as do the
                    // turning-on and turning-off states, so in those cases the flag keeps its old
                    // value.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON) {
                        MainTabActivity.isBluetoothOn = true;
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        MainTabActivity.isBluetoothOn = false;

                    }
                }
            }
        };

        // Register the receiver
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // A new receiver is registered on each resume; it is unregistered at the start of the next
        // onResume or in onDestroy.
        registerReceiver(bluetoothStateReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy , so clear the Sound Pool res");
        // Frees the sound resources held by the AmbientSoundHelper singleton.
        AmbientSoundHelper.Companion.getInstance().release();
        unregisterReceiver(bluetoothStateReceiver);
        super.onDestroy();
    }

    /**
     * Applies the saved cast state to the icon; the home branch of onCheckedChanged calls it
     * because the info branch hides the icon.
     */
    private void setMusicCastStatus() {
        if (musicCastStatus) {
            Logger.d(TAG, "setMusicCastStatus Visible");
            musicCastImageView.setVisibility(View.VISIBLE);
        } else {
            Logger.d(TAG, "setMusicCastStatus Gone");
            musicCastImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reset first and then set per branch; the value stays in the field for later
        // updateCastView calls.
        index = 0;
        if (checkedId == portableRadioButton.getId()) {
            index = 0;
            viewPager.setCurrentItem(index, false);
            setTitleTextView();
            layoutTitleBar.setVisibility(View.VISIBLE);
            // The view model uses postValue, so observers see this change on a later main-thread
            // pass, not during this call.
            viewModel.setShowPBGroup(false);
            setBackGround(false);
            setMusicCastStatus();
        } else if (checkedId == pbRadioButton.getId()) {
            index = 1;
            viewPager.setCurrentItem(index, false);
            setTitleTextView();
            layoutTitleBar.setVisibility(View.GONE);
            viewModel.setShowPBGroup(true);
            JBLConnectPreferences.setBoolean("USER_GUIDE_LINE", true, this);
            // The counter is stored as a string: empty (never clicked) becomes "1", and any other
            // value becomes "2", so from the second visit on it stays at "2".
            String isPartyBoostClicked = JBLConnectPreferences.getValueFromKey("party_boost_click_count", this, "");

            if (!isPartyBoostClicked.isEmpty()) {
                JBLConnectPreferences.setValueWithKey("party_boost_click_count", this, "2");
            } else {
                JBLConnectPreferences.setValueWithKey("party_boost_click_count", this, "1");
            }
            viewModel.logPartyBoostEventAction("enter_party_page", null, PartyModeSupportedType.NONE);

            // Opening this tab hides a visible tooltip at once; the USER_GUIDE_LINE flag set above
            // keeps it from showing later.
            if (groupMultipleContainer.getVisibility() == View.VISIBLE) {
                groupMultipleContainer.setVisibility(View.GONE);
                ivArrowUp.setVisibility(View.GONE);
            }


        } else {
            // The info page is at position 2 when the party boost page exists and at position 1
            // when it does not.
            if (isNewPartyUIShowing) index = 2;
            else
                index = 1;
            viewPager.setCurrentItem(index, false);
            setTitleTextView();
            layoutTitleBar.setVisibility(View.VISIBLE);
            viewModel.setShowPBGroup(false);
            setBackGround(false);
            musicCastImageView.setVisibility(View.GONE);
        }
        // index is the page just shown, so only that page is refreshed, and only if it implements
        // LanguageChangeListener and is attached (getContext non-null).
        BaseFragment fragment = fragmentList.get(index);
        if (fragment instanceof LanguageChangeListener) {
            if (fragment.getContext() != null) ((LanguageChangeListener) fragment).onRefresh();
        }
    }

    /**
     * Party boost colors apply only when showPBTab is true and page 1 is current; otherwise the
     * radio group background is cleared and the status bar gets the default orange.
     * onCheckedChanged always passes false.
     */
    public void setBackGround(boolean showPBTab) {
        if (!showPBTab || viewPager.getCurrentItem() != 1) {
            radioGroup.setBackground(null);
            ScreenUtil.setStatusBarColor(this, getWindow(), getColor(R.color.orange_dark_FF5201), false);
        } else {
            radioGroup.setBackgroundColor(ContextCompat.getColor(this, R.color.color_FFF69421));
            ScreenUtil.setStatusBarColor(this, getWindow(), getColor(R.color.color_FFE35C22), false);
        }
    }

    public void showAboutScreen() {
        // performClick checks the info button, which fires onCheckedChanged and switches the pager
        // to the info page.
        infoRadioButton.performClick();
    }

    public int getCurrentIndex() {
        return viewPager.getCurrentItem();
    }

    public interface LanguageChangeListener {
        void onRefresh();
    }

    /**
     * Serves pages from the shared list by position; createFragment returns the stored instance
     * and does not build a new one.
     */
    private class TabFragmentAdapter extends FragmentStateAdapter {
        private List<BaseFragment> fragmentList;

        public TabFragmentAdapter(FragmentActivity fragmentActivity, List<BaseFragment> fragmentList) {
            super(fragmentActivity);
            this.fragmentList = fragmentList;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }
    }

    public void setFirstDeviceMacAddress(String macAddress) {
        // Handed to the view model, which posts it to its LiveData.
        viewModel.setFirstDeviceMAcAddress(macAddress);
    }

    public void setRadioGroupBackground() {
        // Acts only when the party boost page exists and is current; otherwise the colors are left
        // as they are.
        if (isNewPartyUIShowing && viewPager.getCurrentItem() == 1) {
            ScreenUtil.setStatusBarColor(this, getWindow(), getColor(R.color.color_FFE35C22), false);
            radioGroup.setBackground(ContextCompat.getDrawable(this, R.color.color_FFF69421));
        }
    }

    /**
     * Picks the title from the current page; position 1 shows the about title when there is no
     * party boost page.
     */
    public void setTitleTextView() {
        if (viewPager.getCurrentItem() == 0) {
            titleTextView.setText(R.string.my_products);
        } else if (isNewPartyUIShowing && viewPager.getCurrentItem() == 1) {
            titleTextView.setText(R.string.party_together);
        } else {
            titleTextView.setText(R.string.about);
        }
    }

    /**
     * The field allows only one dialog at a time; dismissCastDialog clears it. The device list
     * keeps only devices that have A2DP connected and LE Audio not connected.
     */
    private void displayMusicCastDialog() {
        if (hmMusicCastDialogFragment == null) {
            viewModel.logMusicCastEvents("tap_music_casting_entrance", null);
            hmMusicCastDialogFragment = new HmMusicCastDialogFragment(homeFragment.allListedDevices.stream().filter(device -> device.isA2dpConnected() && !device.isLeAudioConnected()).collect(Collectors.toList()));
            hmMusicCastDialogFragment.setListener(new HmMusicCastDialogFragment.DialogListener() {
                @Override
                public void logMusicCastEvent(String action) {
                    viewModel.logMusicCastEvents("select_a2dp_device", action);
                }

                @Override
                public void updateCastStatus(boolean isEnable) {
                    Logger.d(TAG, "hmMusicCastDialogFragment updateCastStatus");
                    updateCastView(isEnable);
                }

                @Override
                public void dismissDialog() {
                    Logger.d(TAG, "hmMusicCastDialogFragment dismissDialog");
                    dismissCastDialog();
                }
            });
            hmMusicCastDialogFragment.show(getSupportFragmentManager(), "musicCastDialog");
        }

    }

    /**
     * Always stores the state, but changes the icon only when the last picked tab is home (index
     * 0); disabling also closes the dialog.
     */
    private void updateCastView(boolean isEnable) {
        musicCastStatus = isEnable;
        if (index == 0 && musicCastImageView != null) {
            Logger.d(TAG, "updateCastView called and isEnabled = " + isEnable);
            if (isEnable) {
                musicCastImageView.setVisibility(View.VISIBLE);
            } else {
                musicCastImageView.setVisibility(View.GONE);
                dismissCastDialog();
            }
        }
    }

    private void dismissCastDialog() {
        if (hmMusicCastDialogFragment != null) {
            Logger.d(TAG, "hmMusicCastDialogFragment.dismiss() called");
            hmMusicCastDialogFragment.dismiss();
            // Clearing the field lets displayMusicCastDialog build a new dialog on the next click.
            hmMusicCastDialogFragment = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_music_cast) {
            Logger.d(TAG, "displayMusicCastDialog");
            // The dialog opens only when the home fragment is attached and its adapter holds at
            // least one item.
            if (homeFragment != null && homeFragment.isAdded() && homeFragment.mAdapter != null && homeFragment.mAdapter.getItemCount() > 0)
                displayMusicCastDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Results are passed on only to these two fragment types when they fill R.id.container.
        if (fragment instanceof GrantLocationServiceFragment || fragment instanceof AccessPermissionFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof GrantLocationServiceFragment || fragment instanceof AccessPermissionFragment) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * These IMusicCastListener callbacks take the same paths as the dialog's own listener.
     */
    @Override
    public void castStatus(boolean enabled) {
        updateCastView(enabled);
    }

    @Override
    public void dismissDialog() {
        dismissCastDialog();
    }
}
