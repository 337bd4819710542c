/*
 * Shows the app's dialogs and keeps static references to three of them: the upgrade prompt, the
 * upgrade result and the ambient-sound download prompt. Each show method first hides the previous
 * copy, so at most one of each kind is tracked. The dismiss actions, and the hide methods, clear
 * those references. The Pulse 2 dialogs and the help dialog are created and left untracked, so
 * dismissAll does not close them.
 */
package com.quavorio.ble.jbllink.utils;

import android.app.Activity;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.fragments.dialogs.DeviceUpgradeDialogFragment;
import com.quavorio.ble.jbllink.fragments.dialogs.MyMessageDialogFragment;
import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.pulse2.CaptureColorDialogFragment;
import com.quavorio.ble.jbllink.pulse2.ShakeDeviceDialogFragment;
import com.quavorio.ble.jbllink.pulse2.SoundToDeviceDialogFragment;

import androidx.fragment.app.FragmentActivity;

public class DialogFragmentHelper {
	/**
	 * Null when no upgrade prompt is tracked; set by showDeviceUpgradeDialogFragment.
	 */
	public static DeviceUpgradeDialogFragment deviceUpgradeDialogFragment = null;
	public static MyMessageDialogFragment upgradeStateDilaogFragment = null;
	public static MyMessageDialogFragment downloadAmbientSoundDilaogFragment = null;

	public static void showDeviceUpgradeDialogFragment(
			final Activity activity, int deviceType, String upgradgeTime,
			boolean enableOKButton, MyAction okAction) {
		// Closes any earlier prompt first, so the new one replaces it rather than stacking.
		hideDeviceUpgradeDialogFragment();
		deviceUpgradeDialogFragment = new DeviceUpgradeDialogFragment();
		deviceUpgradeDialogFragment.okAction = okAction;
		// Clears the reference when the user dismisses the dialog, so the hide and update methods
		// then do nothing.
		deviceUpgradeDialogFragment.dismissAction = new MyAction() {
			public void OnAction() {
				deviceUpgradeDialogFragment = null;
			};
		};
		deviceUpgradeDialogFragment.deviceType = deviceType;
		deviceUpgradeDialogFragment.upgradgeTime = upgradgeTime;
		deviceUpgradeDialogFragment.bEnableOKButton = enableOKButton;
		// Uses the framework fragment manager, while the Pulse 2 dialogs below use the support
		// manager.
		deviceUpgradeDialogFragment.show(activity.getFragmentManager(), null);
	}

	public static void hideDeviceUpgradeDialogFragment() {
		if (deviceUpgradeDialogFragment != null) {
			try {
				// Any exception from dismiss is ignored, and the reference is still cleared below.
				deviceUpgradeDialogFragment.dismiss();
			} catch (Exception ex) {

			}
			deviceUpgradeDialogFragment = null;
		}
	}

	/**
	 * Does nothing when no upgrade prompt is tracked.
	 */
	public static void updateDeviceUpgradeDialogFragmentOKButtonState(
			boolean enableOKButton) {
		if (deviceUpgradeDialogFragment != null)
			deviceUpgradeDialogFragment.enableOKButton(enableOKButton);
	}

	public static void hideUpgradeStateDialogFragment() {
		if (upgradeStateDilaogFragment != null) {
			try {
				upgradeStateDilaogFragment.dismiss();
			} catch (Exception ex) {

			}
			upgradeStateDilaogFragment = null;
		}
	}

	public static void showUpgradeStateDialogFragment(final Activity activity,
			boolean upgradeSuccess) {
		hideUpgradeStateDialogFragment();
		upgradeStateDilaogFragment = new MyMessageDialogFragment(activity);
		upgradeStateDilaogFragment.dismissAction = new MyAction() {
			public void OnAction() {
				upgradeStateDilaogFragment = null;
			};
		};
		// Title, message and image all depend on upgradeSuccess, so one flag selects the success
		// or the failure set.
		String title = upgradeSuccess ? activity
				.getString(R.string.upgrade_successful) : activity
				.getString(R.string.upgrade_failed);
		String msg = upgradeSuccess ? activity
				.getString(R.string.upgrade_successful_tips) : activity
				.getString(R.string.upgrade_failed_tips);
		int ivUpdateResult = upgradeSuccess ? R.drawable.dg_upgrade_success
				: R.drawable.dg_upgrade_fail;
		upgradeStateDilaogFragment
				.showDialogWithOneButtonAndImg(title, msg, ivUpdateResult);
	}

	public static void showShakeDeviceDialogFragment(Activity activity) {
		ShakeDeviceDialogFragment dlg = new ShakeDeviceDialogFragment();
		// The activity must be a FragmentActivity, or this cast throws ClassCastException.
		dlg.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
	}

	public static void showBlowDeviceDialogFragment(Activity activity) {
		SoundToDeviceDialogFragment dlg = new SoundToDeviceDialogFragment();
		dlg.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
	}

	public static void showCaptureColorDiloagFragment(Activity activity) {
		CaptureColorDialogFragment dlg = new CaptureColorDialogFragment();
		dlg.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
	}

	/**
	 * Closes only the three tracked dialogs.
	 */
	public static void dismissAll() {
		hideDeviceUpgradeDialogFragment();
		hideUpgradeStateDialogFragment();
		hideDownloadAmbientSoundDialogFragment();
	}

	/** For a speaker without a firmware update here. */
	public static void showHelpDialog(Activity activity) {
		// Untracked: it is not stored, so no hide method can close it.
		new MyMessageDialogFragment(activity).showDialogWithOneButton(null, activity.getString(R.string.jbllink_help_message));
	}

	public static void hideDownloadAmbientSoundDialogFragment() {

		if (downloadAmbientSoundDilaogFragment != null) {
			try {
				downloadAmbientSoundDilaogFragment.dismiss();
			} catch (Exception ex) {

			}
			downloadAmbientSoundDilaogFragment = null;
		}
	}

	public static void showDownloadAmbientSoundDialogFragment(
			Activity activity, MyAction okAction) {

		// Closes any earlier prompt first, so at most one is tracked.
		hideDownloadAmbientSoundDialogFragment();

		downloadAmbientSoundDilaogFragment = new MyMessageDialogFragment(
				activity);

		String ok = activity.getString(R.string.ok);
		String cancel = activity.getString(R.string.cancel);
		String title = activity.getString(R.string.ambient_sounds);
		String message = activity
				.getString(R.string.ambient_sounds_description);
		// No dismissAction is set, so the reference stays set until
		// hideDownloadAmbientSoundDialogFragment or dismissAll runs.
		downloadAmbientSoundDilaogFragment.okAction = okAction;
		downloadAmbientSoundDilaogFragment.bEnableOKButton = true;
		downloadAmbientSoundDilaogFragment.showDialog(title, message, ok,
				cancel);
	}
}
