/*
 * Snaps a RecyclerView to the nearest child in the same way as LinearSnapHelper, except that while
 * the public flag mNoNeedToScroll is set, each snap distance is zero and no settling scroll
 * happens.
 */
package com.quavorio.jbl.portable.ui.activities.editpattern;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardLinearSnapHelper extends LinearSnapHelper {

  public boolean mNoNeedToScroll = false;

  @Override
  public int[] calculateDistanceToFinalSnap(
      RecyclerView.LayoutManager layoutManager, View targetView) {
    if (mNoNeedToScroll) {
      // Zero offsets on both axes make the target view count as already snapped.
      return new int[] {0, 0};
    } else {
      return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }
  }
}
