/*
 * Singleton that names the device as manufacturer and model joined by a space, and holds package
 * info and locale in Lazy values built from their supplier singletons.
 */
package app.device;

import models.LazyFactory;

import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;

import kotlin.Lazy;

/**
 * Device attributes provider.
 */
public final class DeviceInfo implements DeviceNameProvider {

    public static final DeviceInfo INSTANCE = new DeviceInfo();

    public static final Lazy<PackageInfo> packageInfo = LazyFactory.lazy(PackageInfoSupplier.INSTANCE);

    public static final Lazy<Locale> locale = LazyFactory.lazy(LocaleSupplier.INSTANCE);

    @Override
    public String getDeviceName() {
        // Example: manufacturer "Acme" and model "X1" give "Acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
