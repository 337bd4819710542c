/*
 * Draws one anti-aliased filled circle centred in the view, red until setColor changes it, with a
 * radius read from a dimension resource; each of the three constructors repeats the same paint and
 * radius setup.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.quavorio.ble.jbllink.R;

public class CircleSelectedColor extends View {
	Paint paint;
	/**
	 * Pixel radius from the dimension resource, cast to int so any fractional size is truncated.
	 */
	int radius;

	public CircleSelectedColor(Context context) {
		super(context);

		paint = new Paint();
		paint.setColor(Color.RED);

		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		radius = (int) getResources().getDimension(R.dimen.camera_moving_circle_radius);
	}

	public int getRadius() {
		return radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The centre uses float halves, so an odd canvas width such as 101 puts the centre at
		// 50.5.
		canvas.drawCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, radius, paint);
	}

	public void setColor(int color) {
		paint.setColor(color);
		// Without invalidate, the new paint colour would only show on a redraw triggered by
		// something else.
		invalidate();
	}

	public CircleSelectedColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.RED);

		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		radius = (int) getResources().getDimension(R.dimen.camera_moving_circle_radius);
	}

	public CircleSelectedColor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setColor(Color.RED);

		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		radius = (int) getResources().getDimension(R.dimen.camera_moving_circle_radius);
	}

}
