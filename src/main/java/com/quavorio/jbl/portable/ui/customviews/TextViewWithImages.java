/*
 * Overrides setText so every assigned text is scanned for image tags. Each tag whose name resolves
 * to a drawable resource is covered by an ImageSpan before the text is passed on.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text view that shows the tags "[img src=drawable_name/]" in its text as those drawables.
 */
public class TextViewWithImages extends CustomFontTextView {

    /**
     * Only lowercase letters, digits and underscores match, so a tag containing any other
     * character stays plain text.
     */
    private static final Pattern IMAGE_TAG = Pattern.compile("\\[img src=([a-z0-9_]+)/]");

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or tag-free text goes straight through with its original buffer type.
        if (text == null || text.toString().indexOf("[img src=") < 0) {
            super.setText(text, type);
            return;
        }
        Spannable spannable = new SpannableString(text);
        Matcher matcher = IMAGE_TAG.matcher(text);
        while (matcher.find()) {
            int id = getContext().getResources().getIdentifier(matcher.group(1), "drawable", getContext().getPackageName());
            // An unknown drawable name gives id 0, leaving that tag visible as text.
            if (id != 0) {
                spannable.setSpan(new ImageSpan(getContext(), id), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(spannable, BufferType.SPANNABLE);
    }
}
