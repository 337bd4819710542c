/*
 * Installs an input filter on an edit text that removes every surrogate char and every
 * OTHER_SYMBOL char from each insertion, which covers emoji; it replaces any filters already set
 * on the field.
 */
package com.quavorio.ble.jbllink.utils;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Drops surrogate pairs and other symbol characters (emoji) as they are typed.
 */
public class EmojiHelper {
    public static void removeEmoji(EditText editText) {
        editText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Character.isSurrogate(c) && Character.getType(c) != Character.OTHER_SYMBOL) {
                    kept.append(c);
                }
            }
            // Returning null keeps the input as typed; the shortened text is returned only when
            // something was dropped.
            return kept.length() == end - start ? null : kept;
        }});
    }
}
