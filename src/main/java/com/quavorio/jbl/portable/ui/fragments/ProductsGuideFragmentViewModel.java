/*
 * Lifecycle hooks for the products guide view model; both do nothing.
 */
package com.quavorio.jbl.portable.ui.fragments;

import com.quavorio.jbl.portable.BaseViewModel;

public class ProductsGuideFragmentViewModel extends BaseViewModel {

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }


}
