/*
 * Text view that replaces its typeface with an OpenSans font loaded from the app's assets. The
 * font is chosen from the XML android:textStyle value, or regular when built in code. Loading
 * failures are swallowed and yield null.
 */
package com.quavorio.jblconnectplus.ui.reskinviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomFontTextView extends AppCompatTextView {
	public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
	
	private static final String TAG = CustomFontTextView.class.getSimpleName();
	private static final int SEMI_BOLD = 4;
	private Context mContext;
	
	public CustomFontTextView(Context context) {
		super(context);
		mContext = context;
		// Code-created instances have no attributes, so style 0 is passed and the Regular asset is
		// used.
		Typeface customFont = selectTypeface(context, 0);
		setTypeface(customFont);
	}
	
	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		applyCustomFont(context, attrs);
	}
	
	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
		applyCustomFont(context, attrs);
	}
	
	private void applyCustomFont(Context context, AttributeSet attrs) {
		// A missing textStyle attribute defaults to 4, which selects the Semibold asset.
		int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", SEMI_BOLD);
		Typeface customFont = selectTypeface(context, textStyle);
		setTypeface(customFont);
	}
	
    /**
     * 0 maps to Regular, 1 to Bold, 2 to Italic and 4 to Semibold. Every other value, such as 3
     * for bold|italic, falls back to Regular.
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
     * Returns null without logging if the asset cannot be loaded.
     */
    public Typeface getOpenSansTypeface(String typefaceName) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
        } catch (Exception e) {
        }
        return typeface;
    }

}
