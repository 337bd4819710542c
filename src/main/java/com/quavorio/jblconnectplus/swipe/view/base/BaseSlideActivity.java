package com.quavorio.jblconnectplus.swipe.view.base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that slides in over the previous one and slides out when it finishes. Subclasses hear
 * the slide's progress (pixels) in the direction getSlideDirection() gives, 0 = out to the right.
 */
public abstract class BaseSlideActivity extends AppCompatActivity {
    private boolean slideEnabled = true;

    public abstract int getSlideDirection();

    public void setSlideEnabled(boolean enabled) {
        if (slideEnabled != enabled) {
            slideEnabled = enabled;
            onSlideEnabledChanged(enabled);
        }
    }

    /** Slides the screen's content in from the right (at once when not animated). */
    public void animateIn(boolean animate) {
        View content = findViewById(android.R.id.content);
        content.setTranslationX(animate ? content.getWidth() : 0);
        content.animate().translationX(0).setDuration(animate ? 300 : 0);
    }

    /** Slides the screen out and finishes it. */
    public void finishWithTransition() {
        onSlideProgress(getSlideDirection(), getWindow().getDecorView().getWidth());
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void onSlideProgress(int direction, float progress) {
    }

    public void onSlideReset() {
    }

    public void onSlideEnabledChanged(boolean enable) {
    }
}
