/*
 * Shows one speaker by inflating a layout that holds the speaker image, a ring frame, a master
 * animation and a light icon, then switching their visibility. setFrameLayoutVisibility either
 * shows the frame at once or fades it out over 500 ms. It keeps the running fade in fadeOut so
 * that a later show can stop it. setIsMaster stores the flag that setSpeakerForeground reads for
 * the light icon.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import androidx.core.content.ContextCompat;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.core.types.FeatureType;
import com.quavorio.jblconnectplus.core.features.ProductFeatures;

public class CircularSpeakerFrameLayout extends LinearLayout
{
	private ImageView currentImageView;
	private ImageView frameImageView;
	private FrameLayout frameLayout;
	private ImageView masterAnimation;
	private Context mContext;
	private ImageView lightIconImageView;
	private boolean isMaster;

	public ImageView getCurrentImageView() {
		return currentImageView;
	}

	public float getCustomWidth() {
		return currentImageView.getWidth();
	}

	public ImageView getMasterAnimation() {
		return masterAnimation;
	}

	public boolean isMaster()
	{
		return isMaster;
	}

	public CircularSpeakerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircularSpeakerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.circular_speaker_frame_layout, this);
		currentImageView = (ImageView) findViewById(R.id.ivDevice);
		frameImageView = (ImageView) findViewById(R.id.frame_image_view);
		frameLayout = (FrameLayout) findViewById(R.id.frame_animation_layout);
		masterAnimation  = (ImageView) findViewById(R.id.master_animation);
		lightIconImageView  = (ImageView) findViewById(R.id.light_icon_imageView);
		// A LinearLayout skips onDraw by default, so this flag is needed for onDraw to be called
		// at all.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		invalidate();
	}

	/**
	 * Cleared after the first show, so the frame's minimum width is read from the drawable only
	 * once.
	 */
	private boolean firstTime = true;
	private ObjectAnimator fadeOut;

	public void setFrameLayoutVisibility(boolean toAppear) {
		if(toAppear) {
			if (fadeOut != null) {
				// Cancelling also fires the listener's onAnimationEnd, which hides the frame, so
				// visibility and alpha are reset after this call rather than before it.
				fadeOut.cancel();
			}
			frameImageView.setVisibility(View.VISIBLE);
			frameImageView.setAlpha(1);
			if(firstTime) {
				frameImageView.setMinimumWidth(ContextCompat.getDrawable(mContext, R.drawable.circles_back).getMinimumHeight());
				firstTime = false;
			}
		}else{
			// Each hide builds a new animator kept in fadeOut for a later show to cancel;
			// INVISIBLE at the end keeps the frame's layout space.
			fadeOut = ObjectAnimator.ofFloat(frameImageView, "alpha", 1f, 0f);
			fadeOut.setDuration(500);
			fadeOut.start();
			fadeOut.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					frameImageView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
		}
	}

	public void setMasterAnimation(ImageView makerAnimation) {
		this.masterAnimation = makerAnimation;
	}

	public void setSpeakerForeground(String connectedPeerName){

		// The name must match a drawable resource name in the app package, because the image is
		// looked up with getIdentifier.
		currentImageView.setImageResource(getResources().getIdentifier(connectedPeerName, "drawable",
				JBLConnectBaseApplication.getAppContext().getPackageName()));

		// Call setIsMaster first; the light icon is shown only for a master whose device has
		// BRIGHTNESS, and it is hidden for a non-master.
		if(isMaster) {
			// The feature check uses the main device's product id from DeviceManager, not
			// connectedPeerName; a master without BRIGHTNESS leaves the icon's visibility as it
			// was.
			if (ProductFeatures.isSupported(DeviceManager.getInstance().getMainDevice().getProductId(),FeatureType.BRIGHTNESS)) {
				lightIconImageView.setVisibility(VISIBLE);
			}
		} else {
			lightIconImageView.setVisibility(GONE);
		}
	}

	public void setIsMaster(boolean master)
	{
		isMaster=master;
		// Passing true does not show masterAnimation; only false changes its visibility.
		if (!isMaster) {
			masterAnimation.setVisibility(View.GONE);
		}
	}

}
