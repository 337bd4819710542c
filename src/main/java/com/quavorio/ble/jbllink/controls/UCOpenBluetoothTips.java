/*
 * Builds a panel with a single text view showing the string asking to turn Bluetooth on; the child
 * is added in the layout-inflation constructor, the only one defined.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;

/**
 * Tip panel asking the user to turn Bluetooth on.
 */
public class UCOpenBluetoothTips extends LinearLayout {
    public UCOpenBluetoothTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView tvTips = new TextView(context);
        tvTips.setText(R.string.jbllink_open_bluetooth);
        addView(tvTips);
    }
}
