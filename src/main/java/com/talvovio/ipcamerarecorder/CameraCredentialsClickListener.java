/*
 * Opens a dialog for editing a camera's login and password. The camera is found by the view's
 * camera id, and its stored credentials prefill both fields. OK writes the edited values onto the
 * camera object and passes them to the app's setCredentials call. Cancel closes the dialog and
 * changes nothing.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.talvovio.cameracloud.R;

// Lets the user edit the camera credentials
public class CameraCredentialsClickListener implements View.OnClickListener {
    public final CameraView cameraView;

    public CameraCredentialsClickListener(CameraView view) {
        cameraView = view;
    }

    @Override
    public void onClick(View view) {
        Context context = cameraView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; setView attaches it to the dialog.
        View root = inflater.inflate(R.layout.camera_credentials_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(root);
        EditText loginField = (EditText)root.findViewById(R.id.login_name);
        EditText passwordField = (EditText)root.findViewById(R.id.login_password);
        // The result is used without a null check, so the view's camera id must match a known
        // camera.
        final IpCamera ipCamera = IpCameraRecorderApp.findCameraById(cameraView.cameraId);
        loginField.setText(ipCamera.user);
        passwordField.setText(ipCamera.password);
        String title = ipCamera.name + " (" + ipCamera.imageParams.ipAddress + ")";
        dialogBuilder.setTitle(title);
        // Back and outside taps can't close the dialog; only the two buttons do.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The fields are read only when OK is pressed, so edits are discarded on Cancel.
                ipCamera.user = loginField.getText().toString();
                ipCamera.password = passwordField.getText().toString();
                IpCameraRecorderApp.setCredentials(ipCamera.cameraId, ipCamera.user, ipCamera.password);
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        dialogBuilder.show();
    }
}
