/*
 * Animates an ArchiveBrowserView between its full height and a collapsed height, switching
 * direction on each click. Before collapsing, it stores the current measured height in the
 * browser's expandedHeight, and the next expand animates back to that value. So a collapse has to
 * run before an expand has a real target. Each animation frame writes the animated value into the
 * browser's layout params and sets the expand button's drawable. The expanded flag flips as soon
 * as the animation starts, not when it ends.
 */
package com.talvovio.ipcamerarecorder;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talvovio.cameracloud.R;

public class ArchiveBrowserToggleListener implements View.OnClickListener {
    public final ArchiveBrowserView view;

    public ArchiveBrowserToggleListener(ArchiveBrowserView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        final ArchiveBrowserView browser = view;

        if (browser.expanded) {
            browser.expandedHeight = browser.getMeasuredHeight();
            // The collapsed height is the bottom edge of the buttons row, as getBottom reports it
            // relative to that row's parent, so the browser shrinks down to end at that row.
            final int newHeight = ((LinearLayout) view.findViewById(R.id.buttonsLinearLayout)).getBottom();
            ValueAnimator anim = ValueAnimator.ofInt(browser.getMeasuredHeight(), newHeight);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = browser.getLayoutParams();
                    layoutParams.height = val;
                    browser.setLayoutParams(layoutParams);
                    view.expandButton.setImageDrawable(view.getResources().getDrawable(2131230900));
                }
            });
            anim.setDuration(300L);
            anim.start();
        } else {
            ValueAnimator anim = ValueAnimator.ofInt(browser.getMeasuredHeight(), view.expandedHeight);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = browser.getLayoutParams();
                    layoutParams.height = val;
                    browser.setLayoutParams(layoutParams);
                    view.expandButton.setImageDrawable(view.getResources().getDrawable(2131230902));
                }
            });
            anim.setDuration(300L);
            anim.start();
        }
        // This runs right after start(), so the flag already shows the new state for the whole 300
        // ms animation.
        view.expanded = !view.expanded;
    }

}
