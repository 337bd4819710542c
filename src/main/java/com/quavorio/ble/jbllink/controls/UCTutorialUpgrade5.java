/*
 * Tutorial page that inflates uc_tutorial_upgrade5, wires the start area to startAction and turns
 * the EULA string into one clickable span. The span (Clickable) forwards taps to clickListener,
 * which starts EulaActivity from the saved context. The EULA text is left INVISIBLE, so the link
 * exists but is not shown. Taps on the start area do something only once startAction has been
 * assigned.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.interfaces.ClickAction;
import com.quavorio.jblconnectplus.ui.activities.EulaActivity;

public class UCTutorialUpgrade5 extends FrameLayout implements android.view.View.OnClickListener
{
	FrameLayout flStart;
	public ClickAction startAction;
	private TextView mEULATv;
	private Context mContext;

	public UCTutorialUpgrade5(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public UCTutorialUpgrade5(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public UCTutorialUpgrade5(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		// Saved first because Clickable.updateDrawState and clickListener both read mContext
		// whenever the span draws or is tapped.
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.uc_tutorial_upgrade5, this);

		mEULATv = (TextView)findViewById(R.id.eula_tv);
		String eulaStr = getResources().getString(R.string.eula_string);
		SpannableString spanStr = new SpannableString(eulaStr);
		// The span covers index 0 to the full length, so the whole string is one link.
		// clickListener is already non-null here, because field initializers run before the
		// constructor body calls init.
		spanStr.setSpan(new Clickable(clickListener), 0, eulaStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mEULATv.setText(spanStr);
		// Without LinkMovementMethod the TextView would not route touches to the ClickableSpan.
		mEULATv.setMovementMethod(LinkMovementMethod.getInstance());
		// INVISIBLE keeps the text's space in the layout while hiding it.
		mEULATv.setVisibility(View.INVISIBLE);

		flStart = (FrameLayout)findViewById(R.id.flStart);
		flStart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == flStart)
		{
			if (startAction != null)
			{
				startAction.perform();
			}
		}
	}

	/**
	 * Inner (non-static) class so it can reach mContext; it delegates taps to the listener passed
	 * in.
	 */
	class Clickable extends ClickableSpan
	{
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l)
		{
			mListener = l;
		}

		@Override
		public void onClick(View v)
		{
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			// Replaces the default link look with white text from resources, underlined.
			ds.setColor(mContext.getResources().getColor(R.color.white));
			ds.setUnderlineText(true);
		}
	}

	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mContext, EulaActivity.class);
			mContext.startActivity(intent);
		}
	};
}
