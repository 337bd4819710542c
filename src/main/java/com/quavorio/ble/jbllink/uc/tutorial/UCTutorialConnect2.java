/*
 * Custom frame layout that inflates a tutorial page into itself and fills its pairing text view
 * with HTML-formatted text from a string resource. Inline images in that text are all drawn with
 * one white button drawable. All three constructors funnel into init, so the view is set up the
 * same way whether it is built in code or inflated from XML.
 */
package com.quavorio.ble.jbllink.uc.tutorial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;

public class UCTutorialConnect2 extends FrameLayout {

  TextView tvPairSpeaker;

  public UCTutorialConnect2(Context context) {
    super(context);
    init(context);
  }

  public UCTutorialConnect2(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public UCTutorialConnect2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.uc_tutorial_connect2, this);

    tvPairSpeaker = findViewById(R.id.tvPairSpeaker);

    // The ImageGetter ignores its source argument, so every img tag in the resource shows the same
    // drawable; passing null as the tag handler leaves unknown tags to the default parsing.
    Spanned spanned = Html.fromHtml(getResources().getString(R.string.tutorial_how_to_pair_speaker), new Html.ImageGetter() {
      @SuppressWarnings("deprecation")
      @Override
      public Drawable getDrawable(String source) {
        Drawable d = getResources().getDrawable(R.drawable.link_button_white);
        // The bounds are set to the drawable's intrinsic size so the inline image has a non-empty
        // area to draw in and keeps its natural dimensions.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
      }
    }, null);
    tvPairSpeaker.setText(spanned);
  }
}
