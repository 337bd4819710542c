/*
 * Button that loads an OpenSans font from the app's assets according to the XML textStyle value,
 * and gives touch feedback by dimming and shrinking itself while pressed. The two- and
 * three-argument constructors read textStyle, map it to an asset file name and set the resulting
 * typeface. onTouchEvent changes alpha and scale first, then hands the event to the normal button
 * handling.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class AppButton extends AppCompatButton {
    public static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private static final String TAG = CustomFontTextView.class.getSimpleName();
    private static final int DEFAULT_TEXT_STYLE = 4;
    private Context mContext;

    /**
     * Outline rect reaches 5 px past each side, starts 20 px down and ends 15 px below the view.
     * For a 200x60 view that gives (-5, 20) to (205, 75) with a 75 px corner radius at 65% alpha.
     */
    ViewOutlineProvider pressedOutline = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            Rect rect = new Rect();

            rect.top = 20;
            rect.left = -5;
            rect.right = view.getWidth() + 5;
            rect.bottom = view.getHeight() + 15;
            outline.setRoundRect(rect, 75);
            outline.setAlpha(0.65f);
        }
    };
    /**
     * Same geometry as pressedOutline except the bottom sits only 5 px below the view and alpha is
     * 0.95. For a 200x60 view the rect is (-5, 20) to (205, 65).
     */
    ViewOutlineProvider restingOutline = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            Rect rect = new Rect();

            rect.top = 20;
            rect.left = -5;
            rect.right = view.getWidth() + 5;
            rect.bottom = view.getHeight() + 5;
            outline.setRoundRect(rect, 75);
            outline.setAlpha(0.95f);
        }
    };

    /**
     * Leaves mContext unset and applies no custom font, so the button keeps the theme's typeface.
     */
    public AppButton(Context context) {
        super(context);
    }

    public AppButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // apply attributes
        applyCustomFont(context, attrs);
    }

    public AppButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        applyCustomFont(context, attrs);
    }

    /**
     * When the attribute set has no android:textStyle, the value 4 is used, so the Semibold asset
     * is chosen.
     */
    private void applyCustomFont(Context context, AttributeSet attrs) {
        //Use 'textStyle' attribute to determine which custom style to look in the assets folder.
        int textStyle = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "textStyle", DEFAULT_TEXT_STYLE);
        Typeface customFont = selectTypeface(context, textStyle);
        setTypeface(customFont);
    }

    /**
     * 0 maps to Regular, 1 to Bold, 2 to Italic and 4 to Semibold. Any other value, including 3
     * (bold|italic), falls back to Regular.
     */
    private Typeface selectTypeface(Context context, int textStyle) {
        switch (textStyle) {
            case Typeface.BOLD: // bold
                return getOpenSansTypeface("OpenSans-Bold.ttf");

            case Typeface.NORMAL: // regular
                return getOpenSansTypeface("OpenSans-Regular.ttf");

            case Typeface.ITALIC: // italic
                return getOpenSansTypeface("OpenSans-Italic.ttf");

            case 4: // semi-bold
                return getOpenSansTypeface("OpenSans-Semibold.ttf");

            default:
                return getOpenSansTypeface("OpenSans-Regular.ttf");
        }
    }


    /**
     * Any failure while loading the asset is logged and swallowed, so the caller gets null. Needs
     * mContext, which only the two- and three-argument constructors set.
     */
    public Typeface getOpenSansTypeface(String typefaceName) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
        } catch (Exception e) {
            Log.e(TAG, " RuntimeException: Font asset not found, file = " + typefaceName);
        }
        return typeface;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is not masked, so pointer-down and pointer-up actions from extra fingers
        // fall into the default branch and change nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                setAlpha(0.8f);
                setScaleX(0.97f);
                setScaleY(0.97f);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                setAlpha(1f);
                setScaleX(1.0f);
                setScaleY(1f);
                break;
            }
            default: {
                break;
            }
        }
        // Always delegates, so click, pressed-state and ripple handling still run after the visual
        // change.
        return super.onTouchEvent(event);
    }
}
