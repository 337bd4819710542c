/*
 * Gates entry to the product list behind two consent checkboxes. onCreate turns the whole EULA and
 * privacy messages into clickable spans that open EulaActivity and PrivacyPolicyActivity. It also
 * wires each surrounding layout to toggle its checkbox. One shared checked-change listener enables
 * the next button, at full opacity, only while both boxes are checked; the button starts disabled
 * and dimmed. Pressing next records the agreement in PreferenceStore, opens ProductListActivity
 * with a slide transition and finishes this screen. Pressing back ends the process.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jbl.portable.utils.Clickable;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.jblconnectplus.ui.customviews.CustomFontTextView;

/*
 * Shows the EULA (end user license agreement) and privacy policy, which must both be accepted.
 */
public class LegalInformationActivity extends AppCompatActivity {

    private CustomFontTextView eulaTextView, privacyTextView;
    private CheckBox eulaBox, privacyBox;
    private TextView nextButton;
    private LinearLayout eulaLayout, privacyLayout;

    /*
     *  This method makes content of legal information like EULA and Privacy-Policy 
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_information);

        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.orange_dark_FF5201), false);

        eulaTextView = (CustomFontTextView) findViewById(R.id.eula_text);
        String eulaFullText = getResources().getString(R.string.eula_msg);
        SpannableString ss = new SpannableString(eulaFullText);
        int endPosition = eulaFullText.length();
        // The span runs from 0 to the string's full length, so every character of the message is a
        // link; a 20-character message gets a span from 0 to 20.
        ss.setSpan(new Clickable(eulaClickListener, getResources().getColor(R.color.white)), 0, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the span would not reach eulaClickListener; the
        // transparent highlight suppresses the pressed color.
        eulaTextView.setMovementMethod(LinkMovementMethod.getInstance());
        eulaTextView.setHighlightColor(Color.TRANSPARENT);
        eulaTextView.setText(ss);

        privacyTextView = (CustomFontTextView) findViewById(R.id.privacy_text);
        String privacyFullText = this.getResources().getString(R.string.privacy_msg);
        SpannableString ss1 = new SpannableString(privacyFullText);
        int endPosition1 = privacyFullText.length();
        // Same full-length span as the EULA message, but its clicks open the privacy policy screen
        // instead.
        ss1.setSpan(new Clickable(privacyClickListener, getResources().getColor(R.color.white)), 0, endPosition1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setHighlightColor(Color.TRANSPARENT);
        privacyTextView.setText(ss1);

        eulaBox = (CheckBox) findViewById(R.id.eula_box);
        eulaBox.setOnCheckedChangeListener(checkedChangeListener);

        privacyBox = (CheckBox) findViewById(R.id.privacy_box);
        privacyBox.setOnCheckedChangeListener(checkedChangeListener);

        nextButton = (TextView) findViewById(R.id.next_action_button);
        nextButton.setOnClickListener(nextClickListener);
        // The button stays disabled at alpha 105 of 255, about 41 percent opacity, until
        // checkedChangeListener sees both boxes checked.
        nextButton.setEnabled(false);
        nextButton.getBackground().setAlpha(105);

        eulaLayout = (LinearLayout) findViewById(R.id.eula_layout);
        eulaLayout.setOnClickListener(eulaLayoutListener);

        privacyLayout = (LinearLayout) findViewById(R.id.privacy_layout);
        privacyLayout.setOnClickListener(privacyLayoutListener);
    }

    private View.OnClickListener eulaLayoutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Toggling through setChecked fires checkedChangeListener, so tapping the row updates
            // the next button just as tapping the box does.
            if (eulaBox.isChecked())
                eulaBox.setChecked(false);
            else
                eulaBox.setChecked(true);
        }
    };

    private View.OnClickListener privacyLayoutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (privacyBox.isChecked())
                privacyBox.setChecked(false);
            else
                privacyBox.setChecked(true);
        }
    };

    /**
     * Both boxes share this listener. It ignores which box changed and its new value, and re-reads
     * both so the button matches the pair after every change.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // For example, checking EULA and then privacy enables the button; unchecking either
            // one afterwards disables and dims it again.
            if (eulaBox.isChecked() && privacyBox.isChecked()) {
                nextButton.setEnabled(true);
                nextButton.getBackground().setAlpha(255);
            } else {
                nextButton.setEnabled(false);
                nextButton.getBackground().setAlpha(105);
            }
        }
    };

    private View.OnClickListener eulaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LegalInformationActivity.this, EulaActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener privacyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LegalInformationActivity.this, PrivacyPolicyActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("legaltest", "set true");
            // Acceptance is stored under the key legal_info_agreed before navigation; this is the
            // only path in this class that writes it.
            PreferenceStore.putBoolean("legal_info_agreed", true, LegalInformationActivity.this);
            Intent intent = new Intent(LegalInformationActivity.this, ProductListActivity.class);
            startActivity(intent);
            // overridePendingTransition is called right after startActivity so the slide animation
            // applies to that transition.
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            // Finishing removes this screen, so going back from the product list does not return
            // here.
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // The default back handling runs first; only then is the process ended.
        super.onBackPressed();

        // Leaving without accepting terminates the app.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
