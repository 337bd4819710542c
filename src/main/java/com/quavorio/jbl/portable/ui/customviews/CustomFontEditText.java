/*
 * Replaces the edit text's typeface with an OpenSans file chosen from the android:textStyle XML
 * attribute. Only the two constructors that receive attributes apply it; the Context-only
 * constructor keeps the default typeface.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.quavorio.jbl.portable.utils.FontUtil;

public class CustomFontEditText extends AppCompatEditText {

    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    public CustomFontEditText(Context context) {
        super(context);
    }

    private void applyCustomFont(AttributeSet attributeSet) {
        // textStyle is read as an int from the android namespace; when it is absent, NORMAL is
        // used and the regular font loads.
        setTypeface(selectTypeface(attributeSet.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL)));
    }

    private Typeface selectTypeface(int textStyle) {
        // BOLD_ITALIC and any other value fall through to the default case and get the regular
        // font.
        switch (textStyle) {
            case Typeface.BOLD:
                return FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Bold.ttf");
            case Typeface.ITALIC:
                return FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Italic.ttf");
            case Typeface.NORMAL:
            default:
                return FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Regular.ttf");
        }
    }
}
