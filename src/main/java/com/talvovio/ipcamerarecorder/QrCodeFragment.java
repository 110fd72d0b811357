/*
 * Shows a QR code, sized to the screen, that encodes the session's email and password joined by
 * "|". Below it sit a skip button that restarts the app and an info text that fades in. setupView
 * builds the whole view into a container and runs again on configuration changes, while onRefresh
 * drives the fade, which plays only on the first refresh.
 */
package com.talvovio.ipcamerarecorder;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovio.cameracloud.R;

public class QrCodeFragment extends RefreshableFragment {

    public TextView infoText;
    /**
     * The first onRefresh clears this, so the delayed fade plays once and later refreshes show the
     * text at once.
     */
    public boolean firstLaunch = true;

    @Override
    public void onRefresh() {
        if ( firstLaunch ) {
            firstLaunch = false;

            // Waits 3 s, then animates infoText's alpha from 0 to 1 over 1 s. Each frame reads the
            // infoText field, so after a rebuild the new view is the one that fades.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                    animator.setDuration(1000);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float alpha = (float)animation.getAnimatedValue();
                            infoText.setAlpha(alpha);
                        }
                    });

                    animator.start();
                }
            }, 3000);
        }
        else {
            infoText.setAlpha(1f); // skip animation
        }
    }

    public final void setupView(LayoutInflater inflater, ViewGroup container) {
        // Clearing first keeps a rebuild on configuration change from stacking a second layout on
        // top of the first.
        container.removeAllViewsInLayout();
        final View view = inflater.inflate(R.layout.fragment_final, container);
        ImageView iv = (ImageView) view.findViewById(R.id.qrCodeImageView);

        WebApiMobileSession session = IpCameraRecorderApp.getWebApiSession();
        String text = session.userEmail + "|" + session.userPassword;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int smallestDim = Math.min(dm.widthPixels, dm.heightPixels);
        // The QR side is 60% of the smaller screen dimension; e.g. a 1080x1920 display gives min
        // 1080, times 0.6 = 648 px.
        int qrCodeSize = (int)((double)smallestDim * 0.6);
        QrCodeGenerator qrCodeGenerator = new QrCodeGenerator(text, null, "TEXT_TYPE", qrCodeSize);
        Bitmap bitmap = qrCodeGenerator.createBitmap();

        iv.setImageBitmap(bitmap);

        Button skipButton = (Button) view.findViewById(R.id.skipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.restartApp(getContext());
            }
        });

        // Reassigned on every setup, so onRefresh and onConfigurationChanged always act on the
        // current layout's text.
        infoText = (TextView) view.findViewById(R.id.info2TextView);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This FrameLayout stays as the fragment's root; setupView inflates into it, so it can be
        // emptied and refilled later.
        final FrameLayout fragmentView = new FrameLayout(getActivity());
        setupView(inflater, fragmentView);

        return fragmentView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // getView returns that root FrameLayout, which setupView refills for the new
        // configuration; alpha is then set to 1 so the rebuilt text shows without waiting for the
        // fade.
        ViewGroup container = (ViewGroup)getView();
        setupView(LayoutInflater.from(getActivity()), container);

        infoText.setAlpha(1f); // skip animation
    }
}
