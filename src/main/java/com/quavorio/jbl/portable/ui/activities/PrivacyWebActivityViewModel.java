/*
 * Holds no state for the privacy web screen.
 */
package com.quavorio.jbl.portable.ui.activities;

import com.quavorio.jbl.portable.BaseViewModel;

public class PrivacyWebActivityViewModel extends BaseViewModel {
    public PrivacyWebActivityViewModel() {
    }

}
