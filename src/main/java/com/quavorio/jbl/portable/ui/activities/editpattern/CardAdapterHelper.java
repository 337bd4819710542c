package com.quavorio.jbl.portable.ui.activities.editpattern;

/**
 * Helper of the light-show package cards (the sibling of CardLinearSnapHelper); the package edit
 * adapter holds one but calls no member of it.
 */
public class CardAdapterHelper {
}
