/*
 * A dialog click listener that does nothing: the constructor discards its activity argument and
 * onClick ignores the dialog and button.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;

public class NoOpDialogListener implements DialogInterface.OnClickListener
{
    public NoOpDialogListener(UseCaseActivity activity)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
