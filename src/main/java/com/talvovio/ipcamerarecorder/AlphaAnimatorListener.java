/*
 * Applies each animation frame's value as the alpha of the owning SplashFragment's root view,
 * producing a fade.
 */
package com.talvovio.ipcamerarecorder;

import android.animation.ValueAnimator;
import android.view.View;

public class AlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final SplashFragment owner;

    public AlphaAnimatorListener(SplashFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, as one from ValueAnimator.ofFloat does, or this
        // cast fails.
        float alpha = (float) animation.getAnimatedValue();

        // rootView is read again on every frame and skipped when null, so frames that arrive after
        // the view is gone change nothing.
        View rootView = owner.rootView;
        if (rootView != null) {
            rootView.setAlpha(alpha);
        }
    }
}
