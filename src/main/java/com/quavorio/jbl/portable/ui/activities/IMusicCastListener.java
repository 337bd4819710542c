/*
 * Callbacks for a cast flow: one to dismiss its dialog and one to report whether the cast
 * succeeded.
 */
package com.quavorio.jbl.portable.ui.activities;

public interface IMusicCastListener {
    void dismissDialog();

    void castStatus(boolean isSuccess);
}
