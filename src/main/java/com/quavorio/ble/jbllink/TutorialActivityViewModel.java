/*
 * View model for the tutorial screen; both lifecycle hooks do nothing.
 */
package com.quavorio.ble.jbllink;

import com.quavorio.jbl.portable.BaseViewModel;

public class TutorialActivityViewModel extends BaseViewModel {

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
