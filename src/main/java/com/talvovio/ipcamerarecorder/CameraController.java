/*
 * The phone's own cameras (android.hardware.Camera). Internal camera id 1 is the back camera, 2 the
 * front one. openCamera runs a camera in the background and hands its NV21 preview frames to the
 * core, which turns them by the camera's rotation; cameraManager keeps the running cameras by camera id.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.talvovio.cameracloud.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CameraController {
    private static final String LOG_TAG = "InternalCamera";

    /**
     * Shared by openCamera, which adds running cameras to its maps under this object's monitor,
     * and by callers releasing them, whose methods lock the same monitor.
     */
    public static final CameraSessionManager cameraManager = new CameraSessionManager();

    // Camera details by internal camera id, read when a camera is opened
    private static final Map<Integer, CameraDetails> cameraDetails = new HashMap<>();

    public static class Resolution {
        public int width;
        public int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            // Shown as, for example, "640 x 480".
            return width + " x " + height;
        }
    }

    public static class CameraDetails {
        public Resolution largeResolution;
        public Resolution defaultResolution;

        // resolutionId 1 default, 2 large (the default one when there is no large one)
        public Resolution getResolution(int resolutionId) {
            if (resolutionId == 2) {
                return largeResolution != null ? largeResolution : defaultResolution;
            }
            if (resolutionId == 1) {
                return defaultResolution;
            }
            // Any other id gives null, and openCamera then leaves the camera's own preview size
            // unchanged.
            return null;
        }
    }

    public static class CameraSessionManager {
        // Cameras opened on it deliver their preview frames on its looper
        public static class CameraThread extends HandlerThread {
            public Camera camera;

            public CameraThread() {
                super("CameraHandlerThread");
            }
        }

        /**
         * One thread is created on the first background open and reused by every later one; the
         * class lock guards creating and using it.
         */
        private static CameraThread cameraThread;

        /**
         * Keyed by the caller's camera id, not the internal id, so two entries can be the same
         * physical camera opened under different ids.
         */
        private final Map<Integer, Camera> cameras = new HashMap<>();
        // The preview targets of the running cameras, held while they run
        private final Map<Integer, SurfaceTexture> previewTextures = new HashMap<>();

        // Opens the camera of the given internal id, on the camera thread when background is set
        public static Camera openCameraDevice(int internalCameraId, boolean background) {
            int index = findCameraIndex(internalCameraId);
            if (index < 0) {
                IpCameraRecorderApp.log(Log.ERROR, LOG_TAG, "openCameraDevice: no camera " + internalCameraId);
                return null;
            }
            if (!background) {
                try {
                    return Camera.open(index);
                } catch (Exception e) {
                    IpCameraRecorderApp.log(Log.ERROR, LOG_TAG, "openCameraDevice - Camera.open exception: " + e.getMessage());
                    return null;
                }
            }
            // The class lock serialises background opens, so only one request at a time uses the
            // thread's single camera slot.
            synchronized (CameraSessionManager.class) {
                if (cameraThread == null) {
                    cameraThread = new CameraThread();
                    cameraThread.start();
                }
                CameraThread holder = cameraThread;
                synchronized (holder) {
                    // Clearing the slot first means a timed-out wait returns null rather than a
                    // camera left over from an earlier open.
                    holder.camera = null;
                    new Handler(holder.getLooper()).post(new CameraOpenTask(holder, index));
                    try {
                        // The wait releases holder's lock while blocked and returns after a notify
                        // on holder or after 5 seconds, whichever comes first; the result is
                        // whatever the slot holds then.
                        holder.wait(5000);
                    } catch (InterruptedException e) {
                        IpCameraRecorderApp.log(Log.ERROR, LOG_TAG, "openCameraDevice: interrupted");
                    }
                    Camera camera = holder.camera;
                    // The slot is reset after reading, so the camera now belongs only to the
                    // caller.
                    holder.camera = null;
                    return camera;
                }
            }
        }

        /**
         * With an unknown id both removes return null and nothing happens. The frame callback is
         * cleared before stopPreview and release, so no frame is delivered for a camera being
         * released.
         */
        public synchronized void releaseCamera(int cameraId) {
            Camera camera = cameras.remove(cameraId);
            SurfaceTexture texture = previewTextures.remove(cameraId);
            if (camera != null) {
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
                camera.release();
                IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG, "releaseCamera: " + cameraId);
            }
            if (texture != null) {
                texture.release();
            }
        }

        public synchronized void releaseAllCameras() {
            // Iterating over a copy is needed because releaseCamera removes from cameras;
            // iterating the live keySet would throw ConcurrentModificationException.
            for (Integer cameraId : new ArrayList<>(cameras.keySet())) {
                releaseCamera(cameraId);
            }
        }
    }

    // Runs the camera in the background and hands its frames to the core
    public static void openCamera(final int cameraId, int internalCameraId, int resolutionId, int rotation) {
        // Any camera already running under this id is released first, so calling again with
        // another camera or resolution replaces it.
        cameraManager.releaseCamera(cameraId);
        Camera camera = CameraSessionManager.openCameraDevice(internalCameraId, true);
        SurfaceTexture texture = null;
        if (camera == null) {
            IpCameraRecorderApp.log(Log.ERROR, LOG_TAG, "openCamera: failed to open camera " + internalCameraId);
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // This also refreshes the cached details for the internal id.
            Resolution resolution = readCameraDetails(internalCameraId, parameters).getResolution(resolutionId);
            if (resolution != null) {
                parameters.setPreviewSize(resolution.width, resolution.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            // The size is read back after setParameters because it is the size in effect, and the
            // buffers and the callback's width and height must match it.
            Camera.Size size = camera.getParameters().getPreviewSize();
            final int width = size.width;
            final int height = size.height;
            // The old camera API needs a preview target before startPreview; a texture not
            // attached to any view lets frames flow with nothing on screen.
            texture = new SurfaceTexture(0);
            camera.setPreviewTexture(texture);
            // NV21 takes 12 bits per pixel, so a 640 x 480 frame needs 640 * 480 * 3 / 2 = 460800
            // bytes. With two buffers, the camera can fill one while the other is being handed on.
            camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
            camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    try {
                        // The buffer goes back to the camera only after putInternalFrame returns,
                        // so the camera cannot overwrite it during that call. A buffer that is not
                        // returned leaves the camera with fewer buffers, and it drops frames once
                        // none are left.
                        TalvoVioCore.putInternalFrame(cameraId, data, width, height);
                        camera.addCallbackBuffer(data);
                    } catch (RuntimeException e) {
                        // the camera was released meanwhile
                    }
                }
            });
            camera.startPreview();
        } catch (Exception e) {
            IpCameraRecorderApp.log(Log.ERROR, LOG_TAG, "openCamera: " + e.getMessage());
            camera.release();
            if (texture != null) {
                texture.release();
            }
            return;
        }
        // Entries are stored only after the preview has started, under the same monitor that
        // releaseCamera and releaseAllCameras hold.
        synchronized (cameraManager) {
            cameraManager.cameras.put(cameraId, camera);
            cameraManager.previewTextures.put(cameraId, texture);
        }
        IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG, "openCamera: " + cameraId + " internal " + internalCameraId
                + " rotation " + rotation);
    }

    // Hardware index of the camera facing the internal id's way, or -1
    private static int findCameraIndex(int internalCameraId) {
        // Every id other than 2 means back-facing, and the first hardware index facing that way is
        // used.
        int facing = internalCameraId == 2 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public static String getCameraFacingName(int internalCameraId) {
        return IpCameraRecorderApp.getAppContext().getString(internalCameraId == 2 ?
                R.string.camera_facing_front : R.string.camera_facing_back);
    }

    // Quarter turns that make the camera's image upright in the screen's present orientation
    public static int getCameraRotation(int internalCameraId) {
        int index = findCameraIndex(internalCameraId);
        if (index < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        WindowManager windowManager = (WindowManager) IpCameraRecorderApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // The display rotation constant runs 0 to 3, so degrees is 0, 90, 180 or 270.
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored, so the display angle is added instead of
            // subtracted. For example, a back camera with orientation 90 on a display turned 90
            // gives (90 - 90 + 360) % 360 / 90 = 0. A front camera with orientation 270 on the
            // same display gives (270 + 90) % 360 / 90 = 0.
            return ((info.orientation + degrees) % 360) / 90;
        }
        return ((info.orientation - degrees + 360) % 360) / 90;
    }

    /**
     * This returns null until openCamera or loadResolutions has read the details for this id.
     */
    public static CameraDetails getCameraDetails(int internalCameraId) {
        synchronized (cameraDetails) {
            return cameraDetails.get(internalCameraId);
        }
    }

    // Reads the resolutions of a camera that is not open
    public static void loadResolutions(int internalCameraId) {
        // The camera is opened on the calling thread and closed again right after. If opening
        // fails, the cached details stay as they were.
        Camera camera = CameraSessionManager.openCameraDevice(internalCameraId, false);
        if (camera == null) {
            return;
        }
        try {
            readCameraDetails(internalCameraId, camera.getParameters());
        } catch (Exception e) {
            IpCameraRecorderApp.log(Log.ERROR, LOG_TAG, "loadResolutions: " + e.getMessage());
        }
        // The camera is released whether or not reading the parameters succeeded.
        camera.release();
    }

    // Default resolution: the preview size nearest 640 x 480; large: the one nearest 1280 x 720, if larger
    private static CameraDetails readCameraDetails(int internalCameraId, Camera.Parameters parameters) {
        CameraDetails details = new CameraDetails();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // Nearness is judged by pixel area alone. With sizes 640 x 480, 800 x 600 and 1280 x 720,
        // the default is 640 x 480 and the large one is 1280 x 720.
        Camera.Size defaultSize = nearestSize(sizes, 640 * 480);
        Camera.Size largeSize = nearestSize(sizes, 1280 * 720);
        if (defaultSize != null) {
            details.defaultResolution = new Resolution(defaultSize.width, defaultSize.height);
        }
        // The large size must have a strictly larger area. A camera offering only 640 x 480 gets
        // both picks equal, so it has no large resolution and getResolution(2) falls back to the
        // default.
        if (largeSize != null && defaultSize != null && largeSize.width * largeSize.height > defaultSize.width * defaultSize.height) {
            details.largeResolution = new Resolution(largeSize.width, largeSize.height);
        }
        // The cache is written under the same lock that getCameraDetails reads it with.
        synchronized (cameraDetails) {
            cameraDetails.put(internalCameraId, details);
        }
        return details;
    }

    private static Camera.Size nearestSize(List<Camera.Size> sizes, int area) {
        Camera.Size nearest = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // On equal distance the earlier size in the list is kept, because the comparison
                // is strict. A null or empty list gives null.
                if (nearest == null || Math.abs(size.width * size.height - area) < Math.abs(nearest.width * nearest.height - area)) {
                    nearest = size;
                }
            }
        }
        return nearest;
    }

    public static boolean checkOverlayPermission(Context context) {
        // Below API 23 the check is skipped and the permission counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
