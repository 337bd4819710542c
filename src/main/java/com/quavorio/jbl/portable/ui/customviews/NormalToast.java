/*
 * Shows a long-duration toast built from normal_toast_layout, with the given text in tv_content,
 * placed at the bottom of the screen and raised 10 dp.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavorio.jbl.portable.R;

public class NormalToast {

    public static  void show(Context mContext, String content){
        // The toast and its view are built from the application context, so no activity is held.
        Toast toast = new Toast(mContext.getApplicationContext());
        View view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.normal_toast_layout, null);

        TextView tv = view.findViewById(R.id.tv_content);
        tv.setText(content);

        toast.setView(view);
        //setGravity(int gravity,int xOffset,int yOffset)方法，改变toast显示的位置，包括它的方向  gravity toast显示的位置
        int offsetY = (int) (10 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        toast.setGravity(Gravity.BOTTOM, 0, offsetY);// xOffset、yOffset表示在x轴和y轴上toast显示位置的偏移量
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
