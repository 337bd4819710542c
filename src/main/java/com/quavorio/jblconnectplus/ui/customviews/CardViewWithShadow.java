/*
 * Lays out its children like a RelativeLayout over a rounded, shadowed background that it paints
 * itself. initView reads colour, radius and padding attributes, puts a blur-sized shadow layer on
 * the paint and sets padding to content padding plus the blur, so children stay inside the card.
 * onDraw insets the card by the blur on every side to leave room for the shadow. The setters
 * change the paint, padding or radius and redraw.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.quavorio.ble.jbllink.R;

public class CardViewWithShadow extends RelativeLayout {

	private int cardBackgroundColor;
	private float cardCornerRadius;
	private float cardElevation;
	private float contentPadding;
	private float contentPaddingBottom;
	private float contentPaddingLeft;
	private float contentPaddingRight;
	private float contentPaddingTop;
	float cornerRadius;

	private Paint paint;

	float shadowX;
	float shadowY;
	float shadowBlur;

	private float dip2px(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public CardViewWithShadow(Context context) {
		super(context);
		initView(null);
	}

	public CardViewWithShadow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public CardViewWithShadow(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(attrs);
	}

	public CardViewWithShadow(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		// Dimension defaults are raw pixels, not dp.
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CardViewWithShadow);
		// The default background is a translucent black, the same colour the shadow uses.
		cardBackgroundColor = a.getColor(R.styleable.CardViewWithShadow_scCardBackgroundColor, Color.parseColor("#19000000"));
		cardCornerRadius = a.getDimension(R.styleable.CardViewWithShadow_scCardCornerRadius, 12);
		cardElevation = a.getDimension(R.styleable.CardViewWithShadow_scCardElevation, 12);
		contentPadding = a.getDimension(R.styleable.CardViewWithShadow_scContentPadding, 0);
		contentPaddingBottom = a.getDimension(R.styleable.CardViewWithShadow_scContentPaddingBottom, 12);
		contentPaddingLeft = a.getDimension(R.styleable.CardViewWithShadow_scContentPaddingLeft, 12);
		contentPaddingRight = a.getDimension(R.styleable.CardViewWithShadow_scContentPaddingRight, 12);
		contentPaddingTop = a.getDimension(R.styleable.CardViewWithShadow_scContentPaddingTop, 12);
		a.recycle();
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(cardBackgroundColor);
		shadowX = dip2px(0);
		shadowY = dip2px(0);
		// Blur radius of 7 dp truncated to whole pixels; it also serves as the card's inset and as
		// extra padding.
		shadowBlur = (int) dip2px(7);
		cornerRadius = cardCornerRadius;
		// Both shadow offsets are zero, so the shadow spreads evenly around the card.
		paint.setShadowLayer(shadowBlur, shadowX, shadowY, Color.parseColor("#19000000"));
		
		// ViewGroups skip onDraw unless this is cleared, and the card is painted there.
		setWillNotDraw(false);
		
		// A nonzero contentPadding overrides all four per-side values. Example at density 2: the
		// blur is 14 px, so the default per-side padding of 12 becomes 26 px.
		if( contentPadding == 0){
			setPadding(contentPaddingLeft+ shadowBlur, contentPaddingTop + shadowBlur, 
					contentPaddingRight + shadowBlur, contentPaddingBottom + shadowBlur);
		}else{
			setPadding(contentPadding+ shadowBlur, contentPadding + shadowBlur, 
					contentPadding + shadowBlur, contentPadding + shadowBlur);
		}

	}
	
	/**
	 * Truncates each float padding to int before passing it to View.setPadding.
	 */
	private void setPadding(float left, float top, float right, float bottom){
		setPadding( (int) left, (int)top, (int)right, (int)bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Painted in onDraw, so it lies under the children; the rectangle is inset by shadowBlur
		// so the blurred shadow fits inside the view bounds.
		canvas.drawRoundRect(
				shadowBlur,
				shadowBlur,
				canvas.getWidth() - shadowBlur, canvas.getHeight() - shadowBlur , 
				cornerRadius, cornerRadius, 
				paint);
	}
	
	public void setCardBackgroundColor(int cardBackgroundColor) {
		this.cardBackgroundColor = cardBackgroundColor;
		paint.setColor(cardBackgroundColor);
		invalidate();
	}

	/**
	 * Always uses per-side values, so after this call a uniform contentPadding from XML no longer
	 * applies.
	 */
	public void setContentPadding(int left, int top, int right, int bottom) {
		contentPaddingLeft = left;
		contentPaddingTop = top;
		contentPaddingRight = right;
		contentPaddingBottom = bottom;
		setPadding(contentPaddingLeft + shadowBlur, contentPaddingTop + shadowBlur,
				contentPaddingRight + shadowBlur, contentPaddingBottom + shadowBlur);
		invalidate();
	}

	/**
	 * Radius in pixels; it replaces the attribute's corner radius for drawing.
	 */
	public void setRadius(int radius) {
		cornerRadius = radius;
		invalidate();
	}

}
