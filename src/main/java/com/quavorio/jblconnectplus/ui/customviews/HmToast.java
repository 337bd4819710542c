/*
 * Shows a long-duration toast that uses a custom layout to display the given message, placed at
 * the bottom and stretched across the full screen width.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.quavorio.ble.jbllink.R;

public class HmToast {
  public static void show(@NonNull Context context, String message){
    Toast toast = new Toast(context.getApplicationContext());
    View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.hm_toast_layout, null);
    TextView tv_content = view.findViewById(R.id.tv_content);
    tv_content.setText(message);
    toast.setView(view);
    // The cast requires tv_content's parent in hm_toast_layout to be a RelativeLayout. Its width
    // is set to the screen width in pixels so the text spans the whole toast.
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
    layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
    toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL,0,0);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.show();
  }
}
