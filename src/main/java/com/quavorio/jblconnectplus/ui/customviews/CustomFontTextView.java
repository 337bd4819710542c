/*
 * Applies an OpenSans typeface to a TextView based on layout attributes. The two constructors that
 * receive an AttributeSet read the custom font name and the android:textStyle value, map them to a
 * font file, and set the resulting Typeface once. The context-only constructor leaves the default
 * typeface in place.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import com.quavorio.jblconnectplus.reskin.FontHelper;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;

/**
 * A custom implementation for TextView
 */
public class CustomFontTextView extends TextView {
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
    private static final int SEMI_BOLD = 4;

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        String fontName = array.getString(R.styleable.CustomFontTextView_customFont);
        // textStyle is read only from the attributes written on the XML tag, so a value supplied
        // only through a style or theme is not seen and NORMAL is used instead.
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
        Typeface customFont = selectTypeface(context, fontName, textStyle);
        // The single-argument setTypeface adds no synthetic style, so the weight comes only from
        // the chosen font file.
        setTypeface(customFont);
        array.recycle();
    }

    private Typeface selectTypeface(Context context, String fontName, int style) {
        // The regular OpenSans name picks Bold for BOLD and Regular for any other style, such as
        // ITALIC. The semi and bold names ignore the style. A null or unknown name falls through
        // to Regular.
        if (fontName != null && fontName.contentEquals(context.getString(R.string.font_name_opensans))) {
            switch (style) {
                case Typeface.NORMAL:
                    return FontHelper.loadTypeface(context, "OpenSans-Regular.ttf");
                case Typeface.BOLD:
                    return FontHelper.loadTypeface(context, "OpenSans-Bold.ttf");
                default:
                    return FontHelper.loadTypeface(context, "OpenSans-Regular.ttf");
            }
        }if (fontName != null && fontName.contentEquals(context.getString(R.string.font_name_opensans_semi))) {
            return FontHelper.loadTypeface(context, "OpenSans-Semibold.ttf");
        }if (fontName != null && fontName.contentEquals(context.getString(R.string.font_name_opensans_bold))) {
            return FontHelper.loadTypeface(context, "OpenSans-Bold.ttf");
        }
        return FontHelper.loadTypeface(context, "OpenSans-Regular.ttf");
    }
}
