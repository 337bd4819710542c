/*
 * Subclass of UCLinkedDevice that adds no behavior; each constructor only forwards to the matching
 * superclass constructor, and the Left and Right subclasses choose a layout through init.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;

public class UCLinkedCharge extends UCLinkedDevice {

    public UCLinkedCharge(Context context) {
        super(context);
    }

    public UCLinkedCharge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UCLinkedCharge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
