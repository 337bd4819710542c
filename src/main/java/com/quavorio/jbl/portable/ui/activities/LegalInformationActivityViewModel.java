/*
 * View model for the welcome screen; its resume and pause hooks do nothing.
 */
package com.quavorio.jbl.portable.ui.activities;

import com.quavorio.jbl.portable.BaseViewModel;

public class LegalInformationActivityViewModel extends BaseViewModel {

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
