/*
 * Zero-argument function that looks up the app's own PackageInfo through the application context's
 * PackageManager, passing flag 128, and returns it.
 */
package app.device;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import util.AppContextHolder;

public final class PackageInfoSupplier extends Lambda implements Function0 {

    public static final PackageInfoSupplier INSTANCE = new PackageInfoSupplier();

    public PackageInfoSupplier() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        PackageInfo packageInfo;
        try {
            AppContextHolder appContextHolder = AppContextHolder.INSTANCE;
            DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
            packageInfo = appContextHolder.appContext().getPackageManager().getPackageInfo(appContextHolder.appContext().getPackageName(), 128);
        } catch (PackageManager.NameNotFoundException unused) {
            packageInfo = null;
        }
        return packageInfo;
    }
}
