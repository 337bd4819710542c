/*
 * Tutorial page with a start button and a licence text link. The whole licence string becomes one
 * clickable span that opens EulaActivity through clickListener, though the text view is hidden
 * once setup ends. Tapping flStart runs startAction, which the host assigns. Each constructor
 * calls init, which also keeps the context so the span can launch the activity and read its
 * colour.
 */
package com.quavorio.ble.jbllink.uc.tutorial;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.ui.activities.EulaActivity;

public class UCTutorialUpgrade5 extends FrameLayout implements View.OnClickListener {

  FrameLayout flStart;
  private TextView mEULATv;
  private Context mContext;
  /**
   * Assigned from outside after construction; while it is null, taps on the start button do
   * nothing.
   */
  public  MyAction startAction;

  public UCTutorialUpgrade5(Context context) {
    super(context);
    init(context);
  }

  public UCTutorialUpgrade5(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public UCTutorialUpgrade5(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    mContext = context;

    LayoutInflater.from(context).inflate(R.layout.uc_tutorial_upgrade5, this);
    mEULATv = (TextView) findViewById(R.id.eula_tv);
    String eulaStr = getResources().getString(R.string.eula_string);

    SpannableString eulaSpannableStr = new SpannableString(eulaStr);
    int strSize = eulaStr.length();
    // The span runs from 0 to the string's length, so the entire text acts as a single link.
    eulaSpannableStr.setSpan(new Clickable(clickListener), 0, strSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    mEULATv.setText(eulaSpannableStr);
    // LinkMovementMethod routes touches on the text to the ClickableSpan; without it the span
    // would be drawn but never receive clicks.
    mEULATv.setMovementMethod(LinkMovementMethod.getInstance());
    // INVISIBLE hides the link but keeps its space in the layout.
    mEULATv.setVisibility(View.INVISIBLE);

    flStart = (FrameLayout) findViewById(R.id.flStart);
    flStart.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Only flStart is registered with this listener in init, and this check ties the action to
    // that one view.
    if (v == flStart) {
      if (startAction != null) {
        startAction.OnAction();
      }
    }
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      mContext.startActivity(new Intent(mContext, EulaActivity.class));
    }
  };
  /**
   * Declared as an inner class so it can reach mContext; it replaces the default link look with
   * white, underlined text.
   */
  class Clickable extends ClickableSpan{

    private final View.OnClickListener  mListener;

    public Clickable(View.OnClickListener listener) {
      mListener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
      mListener.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
      ds.setColor(mContext.getResources().getColor(R.color.white));
      ds.setUnderlineText(true);
    }
  }
}
