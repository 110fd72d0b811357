package com.talvovio.ipcamerarecorder;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.talvovio.cameracloud.R;

// The intro's first page: fades in, then plays the tutorial (TUTORIAL_TYPE 1 this phone as a camera,
// 2 IP cameras) in place of its placeholder; the hint to go on shows when it has played
public class SplashFragment extends RefreshableFragment {

    public View rootView;
    public VideoView animationView;
    public View placeholderView;
    public View overlayView;
    public boolean started = false;

    public SplashFragment() {
    }

    public SplashFragment(int tutorialType) {
        Bundle args = new Bundle();
        args.putInt("TUTORIAL_TYPE", tutorialType);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        rootView = view.findViewById(R.id.splashRootLayout);
        animationView = view.findViewById(R.id.animationView);
        placeholderView = view.findViewById(R.id.placeholderView);
        overlayView = view.findViewById(R.id.overlayView);

        int tutorialType = getArguments() != null ? getArguments().getInt("TUTORIAL_TYPE", 1) : 1;
        ((TextView) view.findViewById(R.id.tutorialTextView)).setText(
                tutorialType == 1 ? R.string.tutorial_internal_camera : R.string.tutorial_ip_cameras);

        if (started) {
            // the page was shown before its view was there
            started = false;
            onRefresh();
        }
        return view;
    }

    @Override
    public void onRefresh() {
        if (started) {
            return;
        }
        started = true;

        if (rootView == null) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.addUpdateListener(new AlphaAnimatorListener(this));
        animator.addListener(new AnimationEndListener(this));
        animator.start();
    }
}
