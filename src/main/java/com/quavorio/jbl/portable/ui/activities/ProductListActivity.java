/*
 * Acts as the home screen that finds speakers and lets the user pick one to connect to. onCreate
 * starts the SDK, shows DiscoveryFragment and builds the list, then observes HomeViewModel's
 * device list. When devices appear while discovery is showing, a 5 second delayed task either
 * opens a lone device automatically or closes discovery and shows the list. Opening a connectable
 * device starts ConnectingActivity. The navigated flag keeps the automatic open to one per visit
 * and is reset in onResume and onNewIntent. Page events from the view model arrive as strings in
 * onChanged.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.ui.activities.maintab.HomeViewModel;
import com.quavorio.jbl.portable.ui.activities.maintab.ProductRecyclerAdapter;
import com.quavorio.jblconnectplus.reskin.DisplayUtils;
import com.quavorio.jblconnectplus.ui.customviews.UpgradeDialog;
import com.quavorio.jbl.portable.ui.fragments.DiscoveryFragment;
import com.quavorio.jbl.portable.ui.fragments.GrantLocationServiceFragment;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.device.HmDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProductListActivity extends BaseActivity<HomeViewModel>
    implements View.OnClickListener {

  /**
   * Set by the delayed auto-open through getAndSet, so only the first task that sees a single
   * device opens it.
   */
  private AtomicBoolean navigated = new AtomicBoolean(false);
  private int revealCenterX;
  private int revealCenterY;
  private TextView titleText;
  private TextView chooseText;
  private TextView notListText;
  private RecyclerView recyclerView;
  private Context context;
  private View selectedView = null;
  /**
   * Runs the 5 second discovery delay and is cleared in onDestroy so no pending task runs after
   * the activity is gone.
   */
  private Handler handler = new Handler();
  private List<HmDevice> devices;
  private ProductRecyclerAdapter adapter;
  private int selectedIndex;
  private HmDevice selectedDevice = null;

  private boolean revealed;
  private UpgradeDialog upgradeDialog;

  /**
   * Devices that are not connectable are ignored silently.
   */
  private void openDevice(HmDevice device) {
    if (device.isConnectable()) {
      startConnecting(device);
    }
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK is needed because the given context may not be an activity.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, ProductListActivity.class);
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private void onItemClick(int position, View view) {
    // Rejects positions that are not below the current list size before reading the device.
    if (adapter != null && adapter.getDeviceList() != null && position < adapter.getDeviceList().size()) {
      selectedIndex = position;
      selectedView = view;
      openDevice(adapter.getDeviceList().get(position));
    }
  }

  private void refreshView() {
    DisplayUtils.applyLocale(ProductListActivity.this, DisplayUtils.getLocale(ProductListActivity.this));
    titleText.setText(R.string.discovered_speaker);
    chooseText.setText(R.string.please_choose);
    notListText.setText(R.string.not_list);

    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  private void showDevices(List<HmDevice> list) {
    // With nothing to show, the screen falls back to discovery without animation, and back is
    // allowed.
    if (list == null || list.isEmpty() || adapter == null) {
      showDiscoveryFragment(false, false);

    } else {
      devices = list;
      adapter.refresh(list);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Reuses a DiscoveryFragment already registered under its tag, replacing its arguments with the
   * UnableToBack flag. Only a reused instance is told to restart discovery. A newly created one is
   * only placed in the container.
   */
  private void showDiscoveryFragment(boolean reanimate, boolean unableToBack) {
    Bundle args = new Bundle();
    args.putBoolean("UnableToBack", unableToBack);

    DiscoveryFragment existingFragment = null;
    boolean findInFragmentManager = true;
    Fragment discoveryFragment = getSupportFragmentManager().findFragmentByTag("DiscoveryFragment");
    if (discoveryFragment == null) {
      findInFragmentManager = false;
      discoveryFragment = new DiscoveryFragment();
    }

    discoveryFragment.setArguments(args);

    if (reanimate) {
      viewModel.replaceFragmentWithAnimation(
          discoveryFragment,
          "DiscoveryFragment",
          true,
          R.animator.fadin,
          R.animator.fadeout,
          R.animator.fadin,
          R.animator.fadeout);
    } else {
      viewModel.replaceFragmentNoAnimation(discoveryFragment, "DiscoveryFragment", true);
    }

    if (findInFragmentManager) {
      existingFragment = (DiscoveryFragment) discoveryFragment;
      existingFragment.restartDiscovery();
    }
  }

  private void showUpgradeDialog() {
    String filePath = viewModel.getUpgradeUrl();
    // The dialog is created once and reused, while its URL is refreshed from the view model on
    // every call.
    if (upgradeDialog == null) {
      upgradeDialog = new UpgradeDialog(this);
    }
    upgradeDialog.setUrl(filePath);
    upgradeDialog.showDialog();
  }

  private void startConnecting(HmDevice device) {
    Intent intent = new Intent(getApplicationContext(), ConnectingActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    selectedDevice = device;
    // The application context is used, so the intent carries FLAG_ACTIVITY_NEW_TASK. The selected
    // device goes to ConnectingActivity together with that intent.
    ConnectingActivity.startConnectingActivity(getApplicationContext(), intent, device);
  }

  private void initView() {
    titleText = findViewById(R.id.tv_product_list_title);
    chooseText = findViewById(R.id.please_choose);
    notListText = findViewById(R.id.not_list);
    notListText.setOnClickListener(this);

    findViewById(R.id.image_view_white_menu).setOnClickListener(this);
    recyclerView = findViewById(R.id.recycler_view_dashboard);
    adapter = new ProductRecyclerAdapter(this);
    // Starting with an empty list keeps getDeviceList non-null before the first real update.
    adapter.refresh(new ArrayList<>());
    adapter.setSelectedListener(
        ((device, isAutoConnect) -> {
          onItemClick(adapter.getDeviceList().indexOf(device), null);
        }));
    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);

    ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
    if (viewTreeObserver.isAlive()) {
      viewTreeObserver.addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              // Removed on the first layout pass, so this runs at most once. If the list has no
              // rows then, no reveal point is recorded.
              recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              if (!revealed && recyclerView.getChildCount() > 0) {
                View contentView = recyclerView.getChildAt(0);
                if (contentView != null) {
                  View revealView =
                      contentView.findViewById(R.id.image_view_item_connected_before_device_icon);
                  Logger.log(
                      "ProductListActivity",
                      " grid view global reveal and revealView is  "
                          + (revealView == null)
                          + " null");
                  final int[] location = new int[2];
                  revealView.getLocationInWindow(location);
                  // The reveal point is the icon's center in window coordinates. For example, an
                  // icon at (100, 400) sized 80 by 60 gives (140, 430).
                  revealCenterX = location[0] + revealView.getWidth() / 2;
                  revealCenterY = location[1] + revealView.getHeight() / 2;
                  revealed = true;
                }
              }
            }
          });
    }
  }

  @Override
  protected HomeViewModel createViewModel() {
    return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance())
        .get(HomeViewModel.class);
  }

  /**
   * Takes a color resource ID and resolves it to a color before applying it.
   */
  public void setStatusBarColor(int statusBarColor) {
    StatusBarUtils.setStatusBarColor(
        getApplicationContext(),
        getWindow(),
        ContextCompat.getColor(getApplicationContext(), statusBarColor),
        false);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are forwarded only when GrantLocationServiceFragment is the fragment currently in
    // the container.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
    if (fragment instanceof GrantLocationServiceFragment) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    // Back sends the whole task to the background instead of finishing this screen.
    moveTaskToBack(true);
  }

  @Override
  public void onChanged(Object event) {
    if ("PAGE_UPGRADE_DIALOG".equals(event)) {
      showUpgradeDialog();
    } else if ("PAGE_DISCOVERY_FRAGMENT".equals(event)) {
      // Discovery requested by the view model fades in, and back is disabled.
      showDiscoveryFragment(true, true);
    } else if ("PAGE_DASHBOARD".equals(event)) {
      // Uses the list last shown by showDevices, not the view model's current value.
      if (devices != null && devices.size() > 0) {
        openDevice(devices.get(0));
      }
    } else if ("PAGE_TURN_ON_BT_FRAGMENT".equals(event)) {
      showTurnBluetoothFragment();
    } else if ("PAGE_GRANT_LOCATION_SERVICE_FRAGMENT".equals(event)) {
      showGrantLocationService();
    } else if ("PAGE_A2DP_STATUS".equals(event)) {
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onClick(View view) {
    int i = view.getId();
    Intent intent = null;
    if (i == R.id.not_list) {
      intent = new Intent(this, ProductsGuideActivity.class);

    } else if (i == R.id.image_view_white_menu) {
      intent = new Intent(this, com.quavorio.jbl.portable.ui.activities.InfoActivity.class);
    } else {
      // Clicks on any other view start nothing.
      return;
    }
    startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log("ProductListActivity", "onCreate");
    DisplayUtils.applyLocale(ProductListActivity.this, DisplayUtils.getLocale(ProductListActivity.this));

    // The SDK is set up before the layout and before any device list is observed.
    viewModel.enSureHmSdkInit(getApplicationContext());
    setBluetoothCheckEnabled(false);

    setContentView(R.layout.activity_product_list);
    setStatusBarColor(R.color.jbl_grey_bg_2);
    context = this;
    showDiscoveryFragment(false, false);
    // initView runs before the observer is attached, because the observer uses recyclerView and
    // the adapter.
    initView();
    ((HomeViewModel) viewModel).deviceList().observe(this, new DeviceListObserver());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    Logger.log("ProductListActivity", "  lan test onNewIntent");
    super.onNewIntent(intent);
    // setIntent makes getIntent return this newer intent.
    setIntent(intent);
    refreshView();
    navigated.set(false);
    // If discovery is still showing when devices already exist, it is closed and the list appears
    // at once, without the 5 second wait.
    if (((HomeViewModel) viewModel).deviceList().getValue().size() == 0) {
      showDiscoveryFragment(false, false);
    } else {
      Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

      if (fragment instanceof DiscoveryFragment) {
        ((DiscoveryFragment) fragment).finishDiscovery();
        dismissFragment();
        setStatusBarColor(R.color.jbl_grey_bg_2);
        recyclerView.setVisibility(View.VISIBLE);
        showDevices(((HomeViewModel) viewModel).deviceList().getValue());
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
    if (fragment instanceof GrantLocationServiceFragment) {
      fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.log("ProductListActivity", "  lan test onResume");
    refreshView();
    navigated.set(false);

    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    if (activityManager != null) {
      // Reads only the top task. If another activity is on top, the rest of this onResume,
      // including the Bluetooth check, is skipped.
      List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(1);
      if ((!(appTasks.isEmpty()))
          && (!appTasks.get(0).topActivity.getClassName().equalsIgnoreCase(getComponentName().getClassName()))) {
        Logger.log("ProductListActivity", " topActivity is not current activity, ignore this onResume");
        return;
      }
    }

    if (!viewModel.isBtEnabled()) {
      showTurnBluetoothFragment();
    }
  }

  @Override
  protected void onDestroy() {
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  private class DeviceListObserver implements Observer<List<HmDevice>> {

    @Override
    public void onChanged(List<HmDevice> devices) {
      // Each change that arrives while discovery is showing posts its own delayed task.
      if (devices.size() > 0) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof DiscoveryFragment) {
          handler.postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  // After the delay, the view model's current list is read again. For example, if
                  // two devices arrive but only one remains 5 seconds later, that one is opened.
                  // If both remain, discovery closes and the list captured at change time is
                  // shown.
                  if (((HomeViewModel) viewModel).deviceList().getValue().size() == 1) {
                    boolean goDashboard = !navigated.getAndSet(true);
                    if (goDashboard) {
                      openDevice(((HomeViewModel) viewModel).deviceList().getValue().iterator().next());
                    }
                  } else {
                    ((DiscoveryFragment) fragment).finishDiscovery();
                    dismissFragment();
                    setStatusBarColor(R.color.jbl_grey_bg_2);
                    recyclerView.setVisibility(View.VISIBLE);
                    showDevices(devices);
                  }
                }
              },
              5000);
        } else {
          // When discovery is not showing, the list is shown immediately.
          dismissFragment();
          setStatusBarColor(R.color.jbl_grey_bg_2);
          recyclerView.setVisibility(View.VISIBLE);
          showDevices(devices);
        }
      } else {
        // An empty list hides the rows but does not bring discovery back.
        recyclerView.setVisibility(View.INVISIBLE);
      }
    }
  }
}
