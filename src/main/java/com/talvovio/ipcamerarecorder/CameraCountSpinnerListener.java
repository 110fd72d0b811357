/*
 * Links the form's camera count spinner to its positive button. Each selection writes the position
 * into slot 0 of a one-element array, so the value stays visible to any other holder of the same
 * array. The button is enabled only when a real count is chosen.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

/**
 * "Cameras not found, help us" form: keeps the chosen camera count (entry 0 is the prompt)
 */
public class CameraCountSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final DiscoveredCameraListActivity activity;
    public final AlertDialog dialog;
    public final int[] selectedCameraCount;

    public CameraCountSpinnerListener(DiscoveredCameraListActivity activity, AlertDialog dialog, int[] selectedCameraCount) {
        this.activity = activity;
        this.dialog = dialog;
        this.selectedCameraCount = selectedCameraCount;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedCameraCount[0] = position;
        // Position 0 is the prompt, so only positions above it enable the button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(position > 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Having nothing selected is treated like the prompt: the count is 0 and the button is
        // disabled.
        selectedCameraCount[0] = 0;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
}
