/*
 * An empty view model that only calls the base constructor.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import com.quavorio.jbl.portable.BaseViewModel;

public class ExtremeUpgradeFailViewModel extends BaseViewModel {


    public ExtremeUpgradeFailViewModel() {
        super();
    }
}
