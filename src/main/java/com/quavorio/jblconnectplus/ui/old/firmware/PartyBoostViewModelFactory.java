package com.quavorio.jblconnectplus.ui.old.firmware;

import androidx.lifecycle.ViewModelProvider;

/** Makes the PartyBoost screen's view model (it takes no arguments). */
public class PartyBoostViewModelFactory extends ViewModelProvider.NewInstanceFactory {
}
