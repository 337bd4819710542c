/*
 * Plays a two-ring wave animation over an inflated panel layout. init inflates the layout into
 * this view, hides both rings and loads their two animations with a shared linear interpolator, so
 * the rings move at a constant speed. The first ring's visibility doubles as the running flag:
 * isDoingWave reads it, and startWave and stopWave each act only from the opposite state, so a
 * repeated start or stop does nothing.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.quavorio.ble.jbllink.R;

public class WavePanel extends RelativeLayout {

    private View waveCircle1;
    private View waveCircle2;

    private Animation anim1;
    private Animation anim2;
    private AnimationSet mAnimSet;

    public WavePanel(Context context) {
        super(context);
        init();
    }

    public WavePanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WavePanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WavePanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with this view as the parent makes the ring views children, so the
        // findViewById calls below can reach them.
        RelativeLayout.inflate(getContext(), R.layout.layout_device_panel, this);
        waveCircle1 = findViewById(R.id.device_panel_wave_cicel_1);
        waveCircle2 = findViewById(R.id.device_panel_wave_cicle_2);
        waveCircle1.setVisibility(View.INVISIBLE);
        waveCircle2.setVisibility(View.INVISIBLE);

        anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_device_wave1);
        anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_device_wave2);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        anim1.setInterpolator(linearInterpolator);
        anim2.setInterpolator(linearInterpolator);

    }

    public boolean isDoingWave() {

        // Only the first ring is checked, because startWave and stopWave show and hide both rings
        // together.
        return waveCircle1.getVisibility() == View.VISIBLE;
    }

    public void startWave() {
        // This guard stops a second call from restarting animations that are already running.
        if (waveCircle1.getVisibility() == View.INVISIBLE) {
            waveCircle1.setVisibility(View.VISIBLE);
            waveCircle2.setVisibility(View.VISIBLE);
            waveCircle1.startAnimation(anim1);
            waveCircle2.startAnimation(anim2);
        }


    }

    public void stopWave() {
        if (waveCircle1.getVisibility() == View.VISIBLE) {
            waveCircle1.clearAnimation();
            waveCircle2.clearAnimation();
            // Cancelling and resetting each animation returns it to its start, so the next
            // startWave begins afresh instead of resuming.
            anim1.cancel();
            anim1.reset();
            waveCircle1.setVisibility(View.INVISIBLE);
            anim2.cancel();
            anim2.reset();
            waveCircle2.setVisibility(View.INVISIBLE);
        }
    }

}
