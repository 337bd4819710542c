/*
 * Integer constants naming text style codes and font sizes for custom views. The heading,
 * component, body and style codes run from 0 to 30 without repeats, so each code picks one style.
 * The font size constants hold the point size itself, so they share values with style codes:
 * FONT_SIZE_20 and Bold_14 are both 20, and a bare int cannot show which group it came from.
 */
package com.quavorio.jbl.portable.ui.customviews.config;

public class ViewConfig {
    // Heading
    public static final int HEADING_HUGE = 0;
    public static final int HEADING_1 = 1;

    // Components
    public static final  int BUTTON_1 = 2;
    public static final int CAPTION_1 = 3;
    public static final int LINK_1 = 4;

    // Body
    public static final int BODY_1 = 5;
    public static final int BODY_2 = 6;
    public static final int SMALL_TEXT = 7;
    public static final int BOLD_14 = 8;

    // Styles
    public static final  int NORMAL = 9;
    public static final  int SEMI_BOLD = 10;
    public static final int BOLD = 11;
    public static final int ITALIC = 12;
    public static final int ExtraBold_27 = 13;
    public static final int ExtraBold_22 = 14;
    public static final int ExtraBold_20 = 15;
    public static final int ExtraBold_14 = 16;
    public static final int Bold_27 = 17;
    public static final int Bold_22 = 18;
    public static final int Bold_20 = 19;
    public static final int Bold_14 = 20;
    public static final  int SemiBold_18 = 21;
    public static final  int SemiBold_16 = 22;
    public static final  int SemiBold_14 = 23;
    public static final  int SemiBold_12 = 24;
    public static final int Regular_18 = 25;
    public static final int Regular_16 = 26;
    public static final int Regular_14 = 27;
    public static final int Regular_12 = 28;
    public static final int BOLD_3 = 29;
    public static final int Regular_1 = 30;

    // Font Sizes
    public static final  int FONT_SIZE_27 = 27;
    public static final  int FONT_SIZE_20 = 20;
    public static final  int FONT_SIZE_16 = 16;
    public static final  int FONT_SIZE_14 = 14;
    public static final  int FONT_SIZE_12 = 12;
}
