/*
 * Saves the username and password typed into two text fields for one camera id when the dialog
 * button is clicked.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * {@code DialogInterface.OnClickListener} for username and password dialogs
 */
public class CredentialsDialogListener implements DialogInterface.OnClickListener {

    public final EditText usernameField;
    public final EditText passwordField;
    public final int cameraId;

    public CredentialsDialogListener(DiscoveredCameraListActivity parent, EditText usernameField, EditText passwordField, int cameraId) {
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.cameraId = cameraId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fields are read at click time, so the saved values are whatever was typed when the
        // button was pressed; empty fields give empty strings.
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        IpCameraRecorderApp.setCredentials(cameraId, username, password);
    }
}
