/*
 * Five-segment battery level display in which each segment is an ImageView holding an
 * AnimationDrawable. A level change first resets all five segments to frame 0, then selects frame
 * 1 on the segments up to the level. Optionally the top selected segment's drawable is started as
 * an animation, which adBattery tracks until stopAnimation. Level 6 selects all five segments but
 * never animates.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavorio.ble.jbllink.R;

public class UCBatteryIndicator extends LinearLayout {
    ImageView ivBattery5, ivBattery4, ivBattery3, ivBattery2, ivBattery1;
    /**
     * Current level, 1 until a level is set; setBatteryIndicator(int, boolean) stores negative
     * values as 0.
     */
    int batteryIndicator = 1;
    AnimationDrawable adBattery5, adBattery4, adBattery3, adBattery2, adBattery1;
    /**
     * Drawable of the segment that is currently animating, or null; GetIsAnimationStarted reports
     * whether it is set.
     */
    AnimationDrawable adBattery = null;

    public UCBatteryIndicator(Context context) {
        super(context);
        init(context);
    }

    public UCBatteryIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UCBatteryIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void clearBatteryIndicator(){
        adBattery1.stop();
        adBattery1.selectDrawable(0);

        adBattery2.stop();
        adBattery2.selectDrawable(0);

        adBattery3.stop();
        adBattery3.selectDrawable(0);

        adBattery4.stop();
        adBattery4.selectDrawable(0);

        adBattery5.stop();
        adBattery5.selectDrawable(0);
    }

    /**
     * Levels 0 and 1 select the first segment only, 2 to 4 select that many, and every other
     * value, including 5, 6 and above, selects all five. It only selects frames and neither stops
     * nor clears anything.
     */
    private void setBatteryIndicator(int batteryIndicator){
        if (batteryIndicator == 0){
            adBattery1.selectDrawable(1);
        } else if (batteryIndicator == 1){
            adBattery1.selectDrawable(1);
        } else if (batteryIndicator == 2){
            adBattery1.selectDrawable(1);
            adBattery2.selectDrawable(1);
        } else if (batteryIndicator == 3){
            adBattery1.selectDrawable(1);
            adBattery2.selectDrawable(1);
            adBattery3.selectDrawable(1);
        } else if (batteryIndicator == 4){
            adBattery1.selectDrawable(1);
            adBattery2.selectDrawable(1);
            adBattery3.selectDrawable(1);
            adBattery4.selectDrawable(1);
        } else{
            adBattery1.selectDrawable(1);
            adBattery2.selectDrawable(1);
            adBattery3.selectDrawable(1);
            adBattery4.selectDrawable(1);
            adBattery5.selectDrawable(1);
        }
    }

    private void showAnimation(ImageView ivShow){
        clearBatteryIndicator();

        setBatteryIndicator(batteryIndicator);

        if (batteryIndicator != 6) {
            adBattery = (AnimationDrawable)ivShow.getDrawable();
            adBattery.start();
        }
    }

    public boolean GetIsAnimationStarted(){
        return adBattery != null;
    }
    
    public void startAnimation(){
        // Picks the highest selected segment: level 0 or 1 gives the first, 2 to 4 give that
        // segment, and 5 and above give the fifth.
        ImageView ivShow = ivBattery1;
        if (batteryIndicator <= 1)
            ivShow = ivBattery1;
        else if (batteryIndicator == 2)
            ivShow = ivBattery2;
        else if (batteryIndicator == 3)
            ivShow = ivBattery3;
        else if (batteryIndicator == 4)
            ivShow = ivBattery4;
        else
            ivShow = ivBattery5;
        
        showAnimation(ivShow);
    }
    
    public void stopAnimation(){
        if (adBattery != null) {
            adBattery.stop();
            // Stopping leaves the segment on whatever frame it had reached, so the level is
            // applied again to put the selected segments back on frame 1.
            setBatteryIndicator(batteryIndicator);
        }
        
        adBattery = null;
    }
    
    /**
     * Example: bi = 3 with show true stores 3, clears all, selects segments 1 to 3, then
     * startAnimation clears and selects them again and starts segment 3's drawable. bi = -2 is
     * stored as 0 and selects only segment 1.
     */
    public void setBatteryIndicator(int bi, boolean show) {
        if (bi <= 0)
            bi = 0;
        batteryIndicator = bi;

        clearBatteryIndicator();
        
        setBatteryIndicator(batteryIndicator);

        if (batteryIndicator == 6)
            show = false;

        if (show){
            startAnimation();
        }
    }

    private void init(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.uc_battery_indicator, this);

        ivBattery5 = (ImageView) findViewById(R.id.ivBattery5);
        ivBattery4 = (ImageView) findViewById(R.id.ivBattery4);
        ivBattery3 = (ImageView) findViewById(R.id.ivBattery3);
        ivBattery2 = (ImageView) findViewById(R.id.ivBattery2);
        ivBattery1 = (ImageView) findViewById(R.id.ivBattery1);

        // Each cast needs the matching image in uc_battery_indicator to be an AnimationDrawable.
        adBattery5 = (AnimationDrawable)ivBattery5.getDrawable();
        adBattery4 = (AnimationDrawable)ivBattery4.getDrawable();
        adBattery3 = (AnimationDrawable)ivBattery3.getDrawable();
        adBattery2 = (AnimationDrawable)ivBattery2.getDrawable();
        adBattery1 = (AnimationDrawable)ivBattery1.getDrawable();
    }
}
