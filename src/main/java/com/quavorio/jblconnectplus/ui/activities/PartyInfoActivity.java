/*
 * Shows one help page chosen by the integer "type" extra. onCreate sets the title from a string
 * resource. For types 2 to 4 it also fills the body TextView with a SpannableString built by one
 * of the three set...Text helpers, which need contentText assigned in onCreate before they run.
 * Two of those helpers attach Clickable spans whose listeners start other help activities. Types 5
 * and 6 set only the title, and any other value, including the -1 default, leaves the layout's
 * text as inflated.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.utils.Clickable;
import com.quavorio.jbl.portable.ui.activities.StereoModeTutorialActivity;

public class PartyInfoActivity extends Activity {

	/**
	 * Used by setNotEnterPartyText; each click starts the compatibility screen on top of this one,
	 * so back returns here.
	 */
	private View.OnClickListener speakerCompatibilityListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PartyInfoActivity.this,SpeakerCompatibilityActivity.class);
            PartyInfoActivity.this.startActivity(intent);

        }
    };

    /**
     * Attached to the "Party mode tutorial" phrase in setNotEnterPartyText.
     */
    private View.OnClickListener partyModeTutorialListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PartyInfoActivity.this,PartyModeTutorialActivity.class);
            PartyInfoActivity.this.startActivity(intent);

        }
    };

    /**
     * Attached to the "Stereo mode tutorial" phrase; it launches the StereoModeTutorialActivity
     * imported from the portable package, not the class of that name in this package.
     */
    private View.OnClickListener stereoModeTutorialListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PartyInfoActivity.this,StereoModeTutorialActivity.class);
            PartyInfoActivity.this.startActivity(intent);

        }
    };

    /**
     * Draws the same party boost drawable over two characters of exit_stereo_mode, so the string
     * must be long enough to hold both positions.
     */
    private void setExitStereoText() {
        //Put the party boost icon in place of the character before "will" and at index 5.
        SpannableString formattedString =  new SpannableString(this.getString(R.string.exit_stereo_mode));
        // Each position needs its own ImageSpan instance, because setting an already placed span
        // object on a Spannable moves it instead of adding a second one.
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.partyboost_inactive2, ImageSpan.ALIGN_BOTTOM);
        // The range 5..6 covers exactly one character, the one at index 5, which the icon is drawn
        // in place of.
        formattedString.setSpan(imageSpan, 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The offset comes from a second fetch of the same resource, so it lines up with
        // formattedString.
        int willStartIndex = this.getString(R.string.exit_stereo_mode).indexOf("will");
        ImageSpan willSpan = new ImageSpan(this, R.drawable.partyboost_inactive2, ImageSpan.ALIGN_BOTTOM);
        // The icon goes two characters before the word: if "will" starts at 20, index 18 is
        // replaced and the space at 19 stays between icon and word.
        formattedString.setSpan(willSpan, willStartIndex - 2, willStartIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(formattedString);
    }

    /**
     * Turns two phrases of not_enter_party_msg into tappable links; the phrases are located by
     * their exact English text.
     */
    private void setNotEnterPartyText() {
        //Making "Speaker Compatibility/Party mode tutorial" as clickable.

        String text = getResources().getString(R.string.not_enter_party_msg);
        SpannableString formattedString =  new SpannableString(text);

        int startIndex = text.indexOf("Speaker Compatibility");
        // 21 is the length of "Speaker Compatibility", so the span covers the whole phrase.
        int endIndex = startIndex+21;
        formattedString.setSpan(new Clickable(speakerCompatibilityListener,getResources().getColor(R.color.black)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = text.indexOf("Party mode tutorial");
        // 19 is the length of "Party mode tutorial".
        endIndex = startIndex+19;
        formattedString.setSpan(new Clickable(partyModeTutorialListener,getResources().getColor(R.color.black)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes taps on the text to the clickable spans; without it the spans
        // render but never receive clicks.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // A fully transparent highlight, so tapping a link does not flash a selection colour.
        contentText.setHighlightColor(Color.parseColor("#00000000"));
        contentText.setText(formattedString);

    }

    private void setNotEnterStereoText() {
        //Making "Stereo mode tutorial" as clickable.

        String text = getResources().getString(R.string.not_enter_stereo_msg);
        SpannableString formattedString =  new SpannableString(text);

        int startIndex = text.indexOf("Stereo mode tutorial");
        // 20 is the length of "Stereo mode tutorial".
        int endIndex = startIndex+20;
        formattedString.setSpan(new Clickable(stereoModeTutorialListener,getResources().getColor(R.color.black)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setHighlightColor(Color.parseColor("#00000000"));
        contentText.setText(formattedString);

    }

    /**
     * Assigned in onCreate; all three set...Text helpers write into it.
     */
    private TextView contentText;
    private TextView titleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_party_info);


        contentText = (TextView)this.findViewById(R.id.content);
        titleText = (TextView)this.findViewById(R.id.title);
        this.findViewById(R.id.image_view_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyInfoActivity.this.finish();
            }
        });
        // A missing extra yields -1, which matches no case.
        int type = this.getIntent().getIntExtra("type",-1);
        switch (type){
            // ProductHelpActivity sends 2 to 5 here; case 6 is handled as well.
            case 2 :

                titleText.setText(this.getString(R.string.not_enter_party));
                setNotEnterPartyText();
                break;

            case 3 :
                titleText.setText(this.getString(R.string.not_enter_stereo));

                setNotEnterStereoText();
                break;

            case 4 :
                titleText.setText(this.getString(R.string.exit_party_stereo));
                setExitStereoText();
                break;

            case 5 :
                titleText.setText(this.getString(R.string.speakerphone_function_define));
                break;
                
            case 6 :
            	titleText.setText(this.getString(R.string.online_user_manual));
            	break;
        }
    }
}
