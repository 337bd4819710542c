/*
 * Lets the user choose between party and stereo linking of two speakers and, in stereo, swap which
 * speaker plays the left channel. onCreate tints the status bar, binds the views, and schedules a
 * measurement of the gaps between the two speaker images and between their name labels.
 * switchChannel uses those gaps to slide each pair into the other's place. The activity registers
 * itself on the shared EventBus in onResume, unregisters in onDestroy, and closes when a
 * DISMISS_POPUP event arrives.
 */
package com.quavorio.jblconnectplus.ui.activities;

import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.logging.Logger;

public class CardPartyboostActivity extends AppCompatActivity implements View.OnClickListener, DeviceEventListener {
    private final static String TAG = CardPartyboostActivity.class.getSimpleName();

    View partyLayout;
    ImageView partyIcon;
    View stereoLayout;
    ImageView stereoIcon;
    ImageView switchChannelImage;
    /**
     * Which channel the switch image shows; it starts at left and flips on every swap.
     */
    private boolean leftChannel = true;
    ImageView leftSpeakerImage;
    ImageView rightSpeakerImage;
    TextView leftNameText;
    TextView rightNameText;

    /**
     * Signed horizontal distances, measured once after layout. Each swap moves the views by them
     * and then negates them, so the next swap moves the views back.
     */
    private float speakerSpacing;
    private float leftNameSpacing;
    private float rightNameSpacing;
    /**
     * True while the left speaker's slide runs; switchChannel ignores taps until that slide ends
     * or is cancelled.
     */
    private boolean animating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_partyboost);
        StatusBarUtils.setStatusBarColor(this,getWindow(), ContextCompat.getColor(this, R.color.white), true);
        initView();
        initState();
        measureSpeakerOffsets();
    }

    private void initState() {

    }


    /**
     * Registers on each resume, while the only unregister call is in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerSelf();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    private void gotoDashboard() {
        Logger.log(TAG, "gotoDashboard");
        Intent mainIntent = new Intent(this, NewDashboardActivity.class);
        startActivity(mainIntent);
    }

    // Measured after a short delay so the views have been laid out
    private void measureSpeakerOffsets(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // speakerSpacing is the right image's x minus the left's. The label gaps use left
                // edges and right edges separately: labels at 40..120 and 200..300 give
                // leftNameSpacing 160 and rightNameSpacing 180. Until this runs, every gap is 0,
                // so a swap moves nothing.
                float x1 = leftSpeakerImage.getX();
                float x2 = rightSpeakerImage.getX();
                speakerSpacing = x2 - x1;
                leftNameSpacing = rightNameText.getX() - leftNameText.getX();
                rightNameSpacing = rightNameText.getRight() - leftNameText.getRight();
            }
        },100);
    }
    private void switchChannel(){
        // The flag is set and cleared only by the left speaker's animation listener; the other
        // three slides are started alongside it without a listener.
        if(animating) return;
        leftSpeakerImage.animate().translationXBy(speakerSpacing).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The right speaker moves by the opposite amount, so the two images trade places.
        rightSpeakerImage.animate().translationXBy(-speakerSpacing);

        // Negating after each move makes the next call reverse it: with a gap of 200, the first
        // swap moves left +200 and right −200, and the second moves them −200 and +200, back to
        // the start.
        speakerSpacing = -speakerSpacing;
        // The left label moves by the left-edge gap and the right label back by the right-edge
        // gap. With the numbers above, the left label's x goes 40→200 and the right label's right
        // edge goes 300→120, so each lands where the other began even when the labels differ in
        // width.
        leftNameText.animate().translationXBy(leftNameSpacing);
        leftNameSpacing = -leftNameSpacing;
        rightNameText.animate().translationXBy(-rightNameSpacing);
        rightNameSpacing = -rightNameSpacing;
        leftChannel = !leftChannel;
        // The image follows the new channel: switch_l for left, switch_r for right.
        if(leftChannel)
            switchChannelImage.setImageResource(R.drawable.switch_l);
        else
            switchChannelImage.setImageResource(R.drawable.switch_r);
    }

    private void initView(){
        // All tappable views send their taps to this activity's onClick: close, channel switch,
        // and the two mode layouts.
        findViewById(R.id.close).setOnClickListener(this);

        leftNameText = findViewById(R.id.name_left_spk);
        rightNameText = findViewById(R.id.name_right_spk);
        leftSpeakerImage = findViewById(R.id.left_spk);
        rightSpeakerImage = findViewById(R.id.right_spk);
        switchChannelImage = findViewById(R.id.switch_ch);
        switchChannelImage.setOnClickListener(this);

        partyLayout = findViewById(R.id.party_layout);
        stereoLayout = findViewById(R.id.stereo_layout);
        partyLayout.setOnClickListener(this);
        stereoLayout.setOnClickListener(this);
        partyIcon = findViewById(R.id.party_iv);
        stereoIcon = findViewById(R.id.stereo_iv);
    }

    public void registerSelf() {
        registerListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Party: its layout gets the highlight background and its icon, stereo's are cleared,
            // and the channel switch is hidden but keeps its space (INVISIBLE). The stereo case
            // mirrors this and shows the switch.
            case R.id.party_layout:
                partyLayout.setBackgroundResource(R.drawable.rectangle_party_stereo);
                partyIcon.setVisibility(View.VISIBLE);
                stereoLayout.setBackgroundResource(0);
                stereoIcon.setVisibility(View.GONE);
                switchChannelImage.setVisibility(View.INVISIBLE);
                break;
            case R.id.stereo_layout:
                partyLayout.setBackgroundResource(0);
                partyIcon.setVisibility(View.GONE);
                stereoLayout.setBackgroundResource(R.drawable.rectangle_party_stereo);
                stereoIcon.setVisibility(View.VISIBLE);
                switchChannelImage.setVisibility(View.VISIBLE);
                break;
            case R.id.switch_ch:
                switchChannel();
                break;
            case R.id.close:
                finishAfterTransition();
                break;
            default:break;
        }
    }

    /**
     * Implements DeviceEventListener by registering the given listener with the EventBus
     * singleton; registerSelf passes this activity.
     */
    @Override
    public void registerListener(DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }

    @Override
    public void onDeviceEvent(DeviceEvent event) {
        Logger.log(TAG, event.getType().toString());
        // Every event type is logged, but only DISMISS_POPUP has an effect: it closes the screen.
        switch (event.getType()) {
            case DISMISS_POPUP:
                finishAfterTransition();
                break;
            default:
                break;
        }
    }
}
