/*
 * Static helpers that animate a view's alpha with an ObjectAnimator using an
 * AccelerateInterpolator, then run an optional MyAction when the animation ends. The fade-out
 * callback can start a fade-in, which chains the two into one sequence.
 */
package com.quavorio.ble.jbllink.pulse2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.quavorio.ble.jbllink.MyAction;

public class MyViewAnimation {
    public static void fadeIn(View v, int duration, final MyAction animationEndAction)
    {
        // Always starts from 0, whatever the view's current alpha, so a view that is half visible
        // jumps to transparent first.
        Animator fadeIn = ObjectAnimator.ofFloat(v, "alpha", 0.f, 1.f);

        fadeIn.setDuration(duration);
        fadeIn.setInterpolator(new AccelerateInterpolator());




        // The end action runs after the listener's own onAnimationEnd; a null action is skipped.
        fadeIn.addListener(new MyAnimatorListener()
        {
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                if (animationEndAction != null)
                    animationEndAction.OnAction();
            }
        });
        fadeIn.start();


    }

    public static void fadeIn(View v, MyAction animationEndAction)
    {
        // The default duration is 200 ms.
        fadeIn(v, 200, animationEndAction);
    }

    public static void fadeOut(View v, int duration, final MyAction animationEndAction)
    {
        // Always starts from fully opaque and ends at alpha 0.
        Animator fadeOut = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);

        fadeOut.setDuration(duration);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.addListener(new MyAnimatorListener()
        {
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                if (animationEndAction != null)
                    animationEndAction.OnAction();
            }
        });
        fadeOut.start();


    }

    public static void fadeOut(View v, MyAction animationEndAction)
    {
        fadeOut(v, 200, animationEndAction);
    }

    /**
     * The fade-in starts only from the fade-out's end callback, so the total time is twice
     * msDuration; for example 300 gives 600 ms before fadeInCompletedAction runs.
     */
    public static void fadeOutThenFadeIn(final View v, final int msDuration, final MyAction fadeInCompletedAction) {
        fadeOut(v, msDuration, new MyAction() {
            @Override
            public void OnAction() {
                fadeIn(v, msDuration, fadeInCompletedAction);
            }
        });
    }


}
