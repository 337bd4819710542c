/*
 * View model for PairTutorialFragment; its onResume and onPause hooks do nothing.
 */
package com.quavorio.jbl.portable.ui.fragments;

import com.quavorio.jbl.portable.BaseViewModel;

public class PairTutorialFragmentViewModel extends BaseViewModel {
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
