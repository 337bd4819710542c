/*
 * Static tutorial page: each constructor calls init, which inflates its layout into this frame
 * layout.
 */
package com.quavorio.ble.jbllink.uc.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quavorio.ble.jbllink.R;

public class UCTutorialSwitch4 extends FrameLayout {
  public UCTutorialSwitch4(Context context) {
    super(context);
    init(context);
  }

  public UCTutorialSwitch4(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public UCTutorialSwitch4(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    // Using this view as the root attaches the inflated layout at once, with no further setup.
    LayoutInflater.from(context).inflate(R.layout.uc_tutorial_switch4, this);
  }
}
