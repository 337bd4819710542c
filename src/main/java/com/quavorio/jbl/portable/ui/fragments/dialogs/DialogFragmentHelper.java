/*
 * Static helpers that create dialog fragments and show them on a given activity's support fragment
 * manager. The shake, sound and colour-capture dialogs are shown with no tag, and no reference to
 * them is kept. The ambient-sound download dialog is instead held in a shared static field, so a
 * later call can dismiss it. Showing it first dismisses any earlier instance, so at most one is
 * tracked.
 */
package com.quavorio.jbl.portable.ui.fragments.dialogs;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.pulse2.CaptureColorDialogFragment;
import com.quavorio.ble.jbllink.pulse2.MyMessageDialogFragment;
import com.quavorio.ble.jbllink.pulse2.ShakeDeviceDialogFragment;
import com.quavorio.ble.jbllink.pulse2.SoundToDeviceDialogFragment;
import com.quavorio.jbl.portable.R;

public class DialogFragmentHelper {

    public static void showShakeDeviceDialogFragment(FragmentActivity fa) {
        ShakeDeviceDialogFragment shakeDeviceDialogFragment = new ShakeDeviceDialogFragment();
        shakeDeviceDialogFragment.show(fa.getSupportFragmentManager(), null);
    }

    public static void showBlowDeviceDialogFragment(FragmentActivity fa) {
        SoundToDeviceDialogFragment shakeDeviceDialogFragment = new SoundToDeviceDialogFragment();
        shakeDeviceDialogFragment.show(fa.getSupportFragmentManager(), null);
    }

    public static void showCaptureColorDialogFragment(FragmentActivity fa) {
        CaptureColorDialogFragment captureColorDialogFragment = new CaptureColorDialogFragment();
        captureColorDialogFragment.show(fa.getSupportFragmentManager(), null);
    }

    /**
     * Shared by all callers. It is non-null only between a show call and the next hide call.
     */
    public static MyMessageDialogFragment downloadAmbientSoundDialogFragment;

    public static void hideDownloadAmbientSoundDialogFragment() {
        if (downloadAmbientSoundDialogFragment != null) {
            // Any exception thrown by dismiss is swallowed, so the field below is still cleared.
            try {
                downloadAmbientSoundDialogFragment.dismiss();
            } catch (Exception e) {
            }
            downloadAmbientSoundDialogFragment = null;
        }
    }

    public static void showDownloadAmbientSoundDialogFragment(FragmentActivity fa, final MyAction okAction) {
        // Dismisses the previous dialog before its reference is overwritten, so it cannot be left
        // on screen with no handle to hide it.
        hideDownloadAmbientSoundDialogFragment();
        downloadAmbientSoundDialogFragment = new MyMessageDialogFragment(fa);
        String sPosMsg = fa.getString(R.string.ok);
        String sNegMsg = fa.getString(R.string.cancel);
        String title = fa.getString(R.string.ambient_sounds);
        String content = fa.getString(R.string.ambient_sounds_description);
        // The caller's action is handed straight to the dialog, and the flag below turns its OK
        // button on before the dialog is shown.
        downloadAmbientSoundDialogFragment.okAction = okAction;
        downloadAmbientSoundDialogFragment.bEnableOKButton = true;
        downloadAmbientSoundDialogFragment.showDialog(title, content, sPosMsg, sNegMsg);
    }
}
