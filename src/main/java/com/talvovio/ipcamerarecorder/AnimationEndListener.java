/*
 * Swaps a placeholder for a live animation view once an intro animation ends, then reveals the
 * fragment's overlay view 11 seconds later.
 */
package com.talvovio.ipcamerarecorder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;

public class AnimationEndListener extends AnimatorListenerAdapter {

    public final SplashFragment fragment;

    public AnimationEndListener(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.animationView.start();
        fragment.animationView.setVisibility(View.VISIBLE);
        fragment.placeholderView.setVisibility(View.GONE);

        // new Handler() binds to the calling thread's Looper, so the overlay change runs on the
        // thread that ended the animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.overlayView.setVisibility(View.VISIBLE);
            }
        }, 11000); // show after 11s
    }
}
