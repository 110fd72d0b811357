package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.os.Environment;

import com.talvovio.cameracloud.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Finds the places where the archive can be kept: the app's own storage and the app's folder on each
// shared or removable storage volume (Settings -> archive location)
public class AppDataPathScanner {

    public static class AppDataPathInfo {
        public String path;
        // Where the free space is read while path does not exist yet
        public String overridePath;
        // Mounted read-only: no recording there
        public boolean excluded;
        // Not mounted
        public boolean unavailable;
        public boolean removable;
        public boolean internal;

        public String getLabel(Context context) {
            if (internal) {
                return context.getString(R.string.storage_internal);
            }
            return context.getString(removable ? R.string.storage_removable : R.string.storage_shared);
        }
    }

    public static List<AppDataPathInfo> scan(Context context) {
        List<AppDataPathInfo> paths = new ArrayList<>();

        AppDataPathInfo internalInfo = createInfo(context.getFilesDir());
        internalInfo.internal = true;
        paths.add(internalInfo);

        for (File dir : context.getExternalFilesDirs(null)) {
            // null: a volume that is not there now
            if (dir == null) {
                continue;
            }
            AppDataPathInfo info = createInfo(dir);
            String state = Environment.getExternalStorageState(dir);
            info.excluded = Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            info.unavailable = !Environment.MEDIA_MOUNTED.equals(state) && !info.excluded;
            info.removable = Environment.isExternalStorageRemovable(dir);
            paths.add(info);
        }

        return paths;
    }

    public static AppDataPathInfo createInfo(File dir) {
        AppDataPathInfo info = new AppDataPathInfo();
        File archiveDir = new File(dir, "archive");
        info.path = archiveDir.getPath();
        info.overridePath = archiveDir.exists() ? null : dir.getPath();
        return info;
    }
}
