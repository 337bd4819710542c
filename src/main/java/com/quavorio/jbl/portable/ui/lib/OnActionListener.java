/*
 * Callback that receives the kind of click event an action produced.
 */
package com.quavorio.jbl.portable.ui.lib;

import com.quavorio.jbl.portable.model.ClickEventType;

public interface OnActionListener {
    void onAction(ClickEventType clickEventType);
}
