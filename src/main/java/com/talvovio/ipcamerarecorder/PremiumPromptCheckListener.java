/*
 * Turns checking the switch into a prompt: 150 ms after the button is checked, it opens the
 * purchase screen and unchecks the button again.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Handler;
import android.widget.CompoundButton;

public class PremiumPromptCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final CameraView cameraView;

    public PremiumPromptCheckListener(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            Handler handler = new Handler();
            Runnable showPurchase = new Runnable() {
                @Override
                public void run() {
                    PurchaseActivity.start(PremiumPromptCheckListener.this.cameraView.getContext(), 3);
                    // Unchecking calls this listener again with isChecked false, which does
                    // nothing, so no loop arises.
                    buttonView.setChecked(false);
                }
            };
            handler.postDelayed(showPurchase, 150L);
        }
    }
}
