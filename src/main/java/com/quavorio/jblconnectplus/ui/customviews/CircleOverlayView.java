/*
 * Darkens everything over its children except a circular window in the centre. dispatchDraw draws
 * the children first and then a cached bitmap built by createWindowFrame. onLayout discards the
 * bitmap so the next draw rebuilds it. The bitmap is sized from the screen minus the camera footer
 * and status bar rather than from the view, and the hole uses the same dimension resources that
 * CircleCamera reads.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.common.DensityUtils;

public class CircleOverlayView extends LinearLayout {

	public CircleOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleOverlayView(Context context) {
		super(context);
	}

	/**
	 * Darkened frame with a transparent circle, drawn over the children.
	 */
	private Bitmap bitmap;

	/**
	 * The hole radius is this value plus strokeWidth below.
	 */
	int radius = getResources().getDimensionPixelSize(
			R.dimen.camera_circle_radius);
	/**
	 * A quarter of the ring stroke, using integer division after the cast, so a 10 px stroke gives
	 * 2.
	 */
	int strokeWidth = (int) getResources().getDimension(
			R.dimen.camera_circle_stroke_width) / 4;

	@TargetApi(21)
	public CircleOverlayView(Context context, AttributeSet attrs, int defStyle,
			int theme) {
		super(context, attrs, defStyle, theme);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the overlay covers them.
		super.dispatchDraw(canvas);
		if (bitmap == null) {
			createWindowFrame();
		}
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	/**
	 * Creates the Bitmap and Canvas and draws the frame into it.
	 */
	protected void createWindowFrame() {
		int width = StatusBarUtils.getScreenSize(getContext()).width;
		// Example: a 2000 px tall screen with a 300 px footer and a 60 px status bar gives a 1640
		// px tall frame.
		int height = StatusBarUtils.getScreenSize(getContext()).height - getResources().getDimensionPixelSize(R.dimen.camera_footer_height) - DensityUtils.getStatusBarHeight(getContext());
		if (height < 0) {
			return;
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas osCanvas = new Canvas(bitmap);

		RectF outerRectangle = new RectF(0, 0, width, height);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(android.R.color.black));
		// Alpha 102 of 255, about 40 percent black.
		paint.setAlpha(102);
		osCanvas.drawRect(outerRectangle, paint);

		paint.setColor(Color.TRANSPARENT);
		// SRC_OUT with a transparent source clears every pixel the circle covers, leaving a fully
		// transparent hole.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		osCanvas.drawCircle(width / 2.0f, height / 2.0f, radius+strokeWidth, paint);

	}

	/**
	 * Drops the frame after a layout change so it is rebuilt on the next draw.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Cleared after every layout pass, changed or not, so the frame is re-created on the next
		// dispatchDraw.
		bitmap = null;

	}

	@Override
	public boolean isInEditMode() {
		// Always reports edit mode, whatever the runtime.
		return true;
	}
}
