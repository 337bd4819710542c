/*
 * An animation that moves a ProgressBar from one value to another and changes its colour by range.
 * Each frame interpolates between from and to, truncates the result to an int percent, and swaps
 * in a red, orange or green progress drawable. The constructor loads those three drawables once.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import com.quavorio.ble.jbllink.R;

public class HarmanProgressBarAnimation extends Animation {

  private ProgressBar progressBar;
  private float from;
  private float to;
  private Resources res;
  private Drawable redProgress;
  private Drawable orangeProgress;
  private Drawable greenProgress;
  private Rect progressBounds;

  public HarmanProgressBarAnimation(Context context,ProgressBar progressBar, float from, float to) {
    super();
    this.progressBar = progressBar;
    this.from = from;
    this.to = to;

    res =context.getResources();
    redProgress = res.getDrawable(R.drawable.progressbar_red);
    orangeProgress = res.getDrawable(R.drawable.progressbar_orange);
    greenProgress = res.getDrawable(R.drawable.progressbar_green);
    // The bounds of the bar's current drawable are captured once and reapplied after each swap, so
    // a new drawable keeps that size.
    progressBounds = progressBar.getProgressDrawable().getBounds();
  }

  private  void setBatteryStatusColor(int progress,ProgressBar progressBar) {
    // Up to 15 is red, 16 to 30 is orange, and above 30 is green. For example, going from 10 to
    // 50, an interpolated time of 0.5 gives 30, which is orange.
    if(progress <= 15) {
      progressBar.setProgressDrawable(redProgress);
    } else if(progress > 15 && progress <= 30) {
      progressBar.setProgressDrawable(orangeProgress);
    }else if(progress > 30){
      progressBar.setProgressDrawable(greenProgress);
    }
       progressBar.getProgressDrawable().setBounds(progressBounds);
    // The maximum is set back to 100 on every frame, so the values act as percentages.
    progressBar.setMax(100);
    progressBar.setProgress(progress);
  }


  @Override
  protected void applyTransformation(float interpolatedTime, Transformation transformation) {
    super.applyTransformation(interpolatedTime, transformation);
    float value = from + (to - from) * interpolatedTime;
    setBatteryStatusColor((int) value,progressBar);
  }

  /**
   * from and to are read on every frame, so new endpoints take effect from the next frame, even in
   * the middle of a run.
   */
  public void updateValue(float from, float to) {
     this.from = from;
     this.to = to;

  }

}
