package com.quavorio.ble.jbllink;

import com.quavorio.jbl.portable.BaseViewModel;

/**
 * The Pulse2 info screen's view model; it holds no state.
 */
public class Pulse2ViewModel extends BaseViewModel {

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
