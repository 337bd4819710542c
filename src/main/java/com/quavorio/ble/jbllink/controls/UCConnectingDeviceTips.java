/*
 * Inflates uc_connecting_ble_tips into this view and sets the tips text of the nested
 * UCPairBluetoothTips to the discovering_speaker string.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quavorio.ble.jbllink.R;

public class UCConnectingDeviceTips extends LinearLayout {
    UCPairBluetoothTips ucPairBluetoothTips;
    
    public UCConnectingDeviceTips(Context context) {
        super(context);
        init(context);
    }

    public UCConnectingDeviceTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UCConnectingDeviceTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout and returns this view itself, so
        // the cast to LinearLayout holds and the lookup searches the newly added children.
        LinearLayout rl = (LinearLayout)layoutInflater.inflate(R.layout.uc_connecting_ble_tips, this);

        ucPairBluetoothTips = (UCPairBluetoothTips)rl.findViewById(R.id.ucPairBluetoothTips);
        ucPairBluetoothTips.tvTips.setText(R.string.discovering_speaker);
    }
}
