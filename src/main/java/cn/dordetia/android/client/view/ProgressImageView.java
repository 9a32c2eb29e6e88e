/*
 * ImageView that runs a spin animation and stops it when the view is GONE or detached. The
 * animation is loaded on the first draw. setVisibility and onAttachedToWindow restart it, and it
 * is cleared on GONE or on detach.
 */
package cn.dordetia.android.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.dordetia.android.client.R;

/**
 * ImageView that spins a loading animation while it is shown.
 */
public class ProgressImageView extends ImageView {

    private Animation spinAnimation;

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The animation is loaded once, on the first draw; until then spinAnimation is null and
        // the visibility and attach handlers do nothing.
        if (spinAnimation == null) {
            spinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim);
            // A linear interpolator gives a constant spin speed.
            spinAnimation.setInterpolator(new LinearInterpolator());
            startAnimation(spinAnimation);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE is not GONE, so it also restarts the animation.
        if (visibility == GONE) {
            clearAnimation();
        } else {
            if (spinAnimation != null) {
                startAnimation(spinAnimation);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (spinAnimation != null) {
            startAnimation(spinAnimation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }
}
