/*
 * Shows a long-duration toast built from a custom layout, holding the given text and placed near
 * the bottom of the screen.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.quavorio.ble.jbllink.R;

public class NormalToast{
    public NormalToast(){
    }

    public static void show(@NonNull Context context, String tips){
        // The application context is used so the toast does not hold on to an activity.
        Toast toast = new Toast(context.getApplicationContext());
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.normal_toast_layout,null);
        TextView textView = view.findViewById(R.id.tv_content);
        textView.setText(tips);
        toast.setView(view);
        // Converts 10dp to pixels with rounding. For example, at density 2.0 this gives 10*2+0.5 =
        // 20.5, which is cast to 20 px; multiplying by 1 does not change the value.
        toast.setGravity(Gravity.BOTTOM,0,(int) (10*context.getResources().getDisplayMetrics().density + 0.5f)*1);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
