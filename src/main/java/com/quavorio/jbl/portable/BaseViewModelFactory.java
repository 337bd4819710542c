package com.quavorio.jbl.portable;

import androidx.lifecycle.ViewModelProvider;

/**
 * Creates the screens' view models through their no-argument constructors.
 */
public class BaseViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private static final BaseViewModelFactory INSTANCE = new BaseViewModelFactory();

    public static BaseViewModelFactory getInstance() {
        return INSTANCE;
    }
}
