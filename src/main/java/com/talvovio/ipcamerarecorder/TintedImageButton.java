/*
 * Pairs an ImageButton with its icon resource, so enabling or disabling the button also swaps its
 * icon, grey-tinted when disabled.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

public class TintedImageButton {
    public Context context;
    public ImageButton button;
    public int drawableId;

    public TintedImageButton(Context context, ImageButton button, int drawableId) {
        this.context = context;
        this.button = button;
        this.drawableId = drawableId;
    }

    public void setButtonEnabled(boolean enabled) {
        button.setEnabled(enabled);

        // The icon is loaded fresh on each call, so enabling again shows it without the grey
        // filter.
        Drawable drawable = context.getResources().getDrawable(drawableId);

        if (!enabled) {
            if (drawable != null) {
                // Drawables loaded from one resource share state, so mutating first keeps the grey
                // tint from spreading to other users of the icon.
                drawable = drawable.mutate();
                drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            }
        }

        button.setImageDrawable(drawable);
    }
}
