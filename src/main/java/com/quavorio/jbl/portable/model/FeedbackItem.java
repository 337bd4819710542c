/*
 * Mutable feedback-list entry holding message text, a selection flag and positive or negative
 * polarity.
 */
package com.quavorio.jbl.portable.model;

public class FeedbackItem {
    public boolean isSelected;
    public String feedbackMsg;
    public boolean isPositiveFeedback ;
}
