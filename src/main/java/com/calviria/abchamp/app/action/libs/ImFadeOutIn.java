/*
 * Image view with an endless alpha pulse that is started and cleared on demand.
 */
package com.calviria.abchamp.app.action.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Image that blinks (fades out and in again) from playAnim until stopAnim.
 */
public class ImFadeOutIn extends androidx.appcompat.widget.AppCompatImageView {

    public ImFadeOutIn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnim() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(500);
        // Alpha falls from 1 to 0.2 in 500ms and REVERSE plays it back, so one blink takes a
        // second; INFINITE keeps it going until clearAnimation.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        startAnimation(animation);
    }

    public void stopAnim() {
        clearAnimation();
    }
}
