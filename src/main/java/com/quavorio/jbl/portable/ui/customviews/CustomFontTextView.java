/*
 * Sets an OpenSans or Bebas Neue typeface from a font name given in the custom CustomFontTextView
 * XML attribute, with android:textStyle choosing bold only for the plain OpenSans name. The name
 * is matched against string resources, and a missing or unknown name falls back to OpenSans
 * regular, as does the Context-only constructor.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.FontUtil;

public class CustomFontTextView extends AppCompatTextView {

    private static final int SEMI_BOLD = 4;
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }



    public CustomFontTextView(Context context) {
        super(context);
        setTypeface(FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Regular.ttf"));
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // getString(0) reads the first attribute of the CustomFontTextView styleable; the
        // TypedArray is recycled right after, so it must not be read later.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        setTypeface(selectTypeface(context, typedArray.getString(0), attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL)));
        typedArray.recycle();
    }

    private Typeface selectTypeface(Context context, String font, int textStyle) {
        // For the plain OpenSans name, textStyle picks bold or regular, and italic or other styles
        // fall back to regular; the other names ignore textStyle.
        if ((font != null) && font.contentEquals(context.getString(R.string.font_name_opensans))) {
            switch (textStyle) {
                case Typeface.BOLD:
                    return FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Bold.ttf");
                case Typeface.NORMAL:
                default:
                    return FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Regular.ttf");
            }
        } else if ((font != null) && font.contentEquals(context.getString(R.string.font_name_opensans_semi))) {
            return FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Semibold.ttf");
        } else if ((font != null) && font.contentEquals(context.getString(R.string.font_name_opensans_bold))) {
            return FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Bold.ttf");
        } else if ((font != null) && font.contentEquals(context.getString(R.string.font_name_opensans_extrabold))) {
            return FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Extrabold.ttf");
        }else if ((font != null) && font.contentEquals(context.getString(R.string.font_name_bebas_neue_bold))) {
            // Bebas Neue is loaded through the same FontUtil helper as the OpenSans files.
            return FontUtil.getOpenSansTypeface(getContext(), "BebasNeue_Bold_3.ttf");
        } else {
            return FontUtil.getOpenSansTypeface(getContext(), "OpenSans-Regular.ttf");
        }
    }
}
