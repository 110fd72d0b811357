/*
 * Static helpers around the Sentry Android SDK: one initialises it with a DSN, and the other
 * attaches a user id to later reports.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;
import io.sentry.protocol.User;

public class SentryHelper {

    public static void setSentryUser(String uuid) {
        User sentryUser = new User();
        sentryUser.setId(uuid);
        Sentry.setUser(sentryUser);
    }

    public static void initSentry(Context context, String dsn) {
        SentryAndroid.init(context, options -> options.setDsn(dsn));
    }
}
