/*
 * Each of the three standard view constructors hands its arguments straight to RecyclerView, so
 * building the view in code and inflating it from XML, with or without a default style attribute,
 * give the same list view.
 */
package com.quavorio.jbl.portable.ui.activities.editpattern;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class SpeedRecyclerView extends RecyclerView {

  private static final int FLING_MAX_VELOCITY = 3000;
  private static final float FLING_SCALE_DOWN_FACTOR = 0.9f;

  public SpeedRecyclerView(Context context) {
    super(context);
  }

  /**
   * Android calls this constructor when it inflates the view from an XML layout.
   */
  public SpeedRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SpeedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
