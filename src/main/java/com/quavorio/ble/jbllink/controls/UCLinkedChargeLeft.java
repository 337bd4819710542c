/*
 * UCLinkedCharge variant whose every constructor, after the superclass constructor returns, calls
 * the inherited init with the uc_linked_charge_left layout, so the view's content comes from that
 * layout.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.quavorio.ble.jbllink.R;

public class UCLinkedChargeLeft extends UCLinkedCharge {

    public UCLinkedChargeLeft(Context context) {
        super(context);

        init(context, R.layout.uc_linked_charge_left);
    }

    public UCLinkedChargeLeft(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, R.layout.uc_linked_charge_left);
    }

    public UCLinkedChargeLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, R.layout.uc_linked_charge_left);
    }
    
}
