/*
 * Holds one camera's settings as a plain mutable record. Its helpers pick a display name, decide
 * the internal camera resolution id, and test cameraType against 4.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;

import com.talvovio.cameracloud.R;

class IpCamera {
	public boolean enabled;
	public boolean selected;
	public int cameraType;
	public String name;
	public int port;
	public String user;
	public String password;
	public String rtspUrl;
	public String host;
	public int cameraId;
	public ImageParams imageParams;
	public int internalCameraId;
	public String internalCameraDeviceId;
	public int internalCameraHeight;
	public int internalCameraRotation;
	public int internalCameraWidth;
    public int p2pDeviceId;

	public IpCamera() {}

	public String getCameraName(final Context context) {
		// An empty name falls back to the bracketed "no name" string resource. The name must not
		// be null.
		if (name.isEmpty()) {
			return context.getResources().getString(R.string.no_name_with_brackets);
		}
		return name;
	}

	public int getInternalCameraAutoResolutionId() {
		WebApiMobileStatus apiStatus = IpCameraRecorderApp.getWebApiStatusOrNew();
		return apiStatus.enablePremiumFeatures() ? 2 : 1;
	}

	public int getInternalCameraResolutionId() {
		// Stored values 1 and 2 are returned as they are. Any other value, for example 0, falls
		// back to the auto id, which is 2 with premium features enabled and 1 otherwise.
		return internalCameraWidth != 2 && internalCameraWidth != 1 ? getInternalCameraAutoResolutionId() : internalCameraWidth;
	}

	public boolean isInternalCamera()
	{
		return cameraType == 4;
	}

	public boolean isOwnInternalCamera()
	{
		// internalCameraDeviceId is read only when cameraType is 4, and it must then be non-null.
		return cameraType == 4 && internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId);
	}
}
