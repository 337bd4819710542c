package com.quavorio.jblconnectplus.lightcontrol.contract;

import android.os.Bundle;

/** Keeps the light-show screen's state and closes it. */
public interface Presenter {
    void restoreState(Bundle savedInstanceState);

    /** A listener closes the screen after it has run; null closes nothing. */
    void setCloseListener(CloseListener listener);

    interface CloseListener {
        void onClosed();
    }
}
