/*
 * Zero-argument function that returns the first locale of the application context's current
 * resource configuration, so it reflects the app's settings rather than a fixed default.
 */
package app.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import kotlin.jvm.internal.Lambda;

import java.util.Locale;

import kotlin.jvm.functions.Function0;

import util.AppContextHolder;

public final class LocaleSupplier extends Lambda implements Function0 {

    public static final LocaleSupplier INSTANCE = new LocaleSupplier();

    public LocaleSupplier() {
        super(0);
    }

    @Override
    public Object invoke() {
        Locale resolved;
        Context applicationContext = AppContextHolder.INSTANCE.appContext();

        // From API 24 the configuration holds a ranked LocaleList and index 0 is the top choice;
        // older releases have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources resources = applicationContext.getResources();
            Configuration configuration = resources.getConfiguration();
            resolved = configuration.getLocales().get(0);
        } else {
            Resources resources = applicationContext.getResources();
            resolved = resources.getConfiguration().locale;
        }

        return resolved;
    }
}
