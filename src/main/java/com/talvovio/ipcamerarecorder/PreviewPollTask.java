/*
 * Every 100 ms, fetches the image parameters for the owner's camera. It shows the image and stores
 * its error code in requestState, or stores -1 when there is none. It then reposts itself on the
 * owner's handler.
 */
package com.talvovio.ipcamerarecorder;

public class PreviewPollTask implements Runnable
{
    public final CameraModeFragment owner;

    public PreviewPollTask(CameraModeFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        ImageParams imageParams = IpCameraRecorderApp.getImageParams(owner.cameraId, 0);
        if (imageParams != null)
        {
            owner.requestState = imageParams.errorCode;
            owner.cameraView.updateFromParams(imageParams, false);
        }
        else
        {
            owner.requestState = -1;
        }
        owner.handler.postDelayed(this, 100);
    }
}
