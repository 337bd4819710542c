/*
 * Holds no state for the open-source screen; both lifecycle hooks do nothing.
 */
package com.quavorio.jbl.portable.ui.activities;

import com.quavorio.jbl.portable.BaseViewModel;

public class OpenSourceActivityViewModel extends BaseViewModel {
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
