/*
 * Handles the form's positive button. It reads the chosen count from slot 0 of a one-element
 * array, where 0 means only the prompt was chosen, and takes the typed names. Both are written to
 * the app log at INFO level, and then a new camera search starts on the activity.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

/**
 * "Cameras not found, help us" form: logs the camera count and names the user gave, then searches again
 */
public class CameraNamesSearchListener implements DialogInterface.OnClickListener {
    public final DiscoveredCameraListActivity activity;
    public final int[] selectedCameraCount;
    public final EditText cameraNamesEditText;

    public CameraNamesSearchListener(DiscoveredCameraListActivity activity, int[] selectedCameraCount, EditText cameraNamesEditText) {
        this.activity = activity;
        this.selectedCameraCount = selectedCameraCount;
        this.cameraNamesEditText = cameraNamesEditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpCameraRecorderApp.log(Log.INFO, "DiscoveredCameraListAct", "User cameras: " + selectedCameraCount[0]
                + ", names: " + cameraNamesEditText.getText().toString());
        // The search starts only after the log line is written; the names text is not kept
        // anywhere else here.
        activity.searchForCameras();
    }
}
