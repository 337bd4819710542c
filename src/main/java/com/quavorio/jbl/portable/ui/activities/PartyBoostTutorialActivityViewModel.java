/*
 * Holds no state for the tutorial screen and leaves both lifecycle hooks empty.
 */
package com.quavorio.jbl.portable.ui.activities;

import com.quavorio.jbl.portable.BaseViewModel;

public class PartyBoostTutorialActivityViewModel extends BaseViewModel {

    public PartyBoostTutorialActivityViewModel() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

}
