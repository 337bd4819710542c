/*
 * Holds one shared factory that builds any ViewModel class by reflection through its declared
 * no-argument constructor.
 */
package com.quavorio.jbl.portable;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Creates the screens' view models through their no-argument constructors.
 */
public class BaseViewModelFactory implements ViewModelProvider.Factory {

    private static final BaseViewModelFactory INSTANCE = new BaseViewModelFactory();

    public static BaseViewModelFactory getInstance() {
        return INSTANCE;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            return modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A class with no such constructor, an abstract class, an inaccessible constructor or
            // one that throws all end up here, with the cause kept.
            throw new IllegalArgumentException("cannot create " + modelClass, e);
        }
    }
}
