/*
 * Closes the help screen when Bluetooth is off and sends the user to the product list when the
 * main device's audio link drops. It does this by posting status strings to pageStatus, which
 * HelpActivity.onChanged handles. Bluetooth state is checked on every resume and on each
 * enable-state change.
 */
package com.quavorio.jbl.portable.ui.activities;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.jbl.portable.BaseViewModel;

public class HelpActivityViewModel extends BaseViewModel {

    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";
    public static final String PAGE_GOTO_PRODUCT_LIST = "PAGE_GOTO_PRODUCT_LIST";


    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = (FragmentActivity) activityWeakReference.get();
        // With the activity already gone there is no screen left to close, so the Bluetooth check
        // is skipped.
        if (activity == null) return;

        if (!isBtEnabled()) {
            finishSelf();
        }
    }

    private void finishSelf() {
        smartPostValue(pageStatus, PAGE_FINISH_SELF);
    }

    @Override
    public void onBtEnabled(boolean enable) {
        super.onBtEnabled(enable);
        if (!enable) {
            finishSelf();
        }
    }

    @Override
    public void onA2DPConnected(String address, boolean connected) {
        super.onA2DPConnected(address, connected);
        // Only a disconnect of the main device counts, matched case-insensitively against either
        // its MAC or its BLE address. Connects and other devices are ignored, and mainDevice must
        // be non-null here.
        if (!connected && (address.equalsIgnoreCase(mainDevice.getDeviceMAC()) || address.equalsIgnoreCase(mainDevice.getBleAddress())))
            smartPostValue(pageStatus, PAGE_GOTO_PRODUCT_LIST);
    }
}
