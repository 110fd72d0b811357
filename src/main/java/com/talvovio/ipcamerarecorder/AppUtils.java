/*
 * Static helpers for day bounds and day comparison in the default time zone, for date and duration
 * formatting, for the current time and for picking the signed-in user's email. getLogFilePath
 * writes the app log to the cache folder and optionally passes it to zipFiles. zipFiles hands the
 * file list and the password to zip4j, which reads an existing archive, including split ones, or
 * creates a new one, and writes the files into it.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.content.Context;

import android.text.format.DateUtils;
import android.util.Log;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class AppUtils
{
    /**
     * Uses the default time zone and zeroes every time field, so 14:35:10.250 becomes 00:00:00.000
     * on the same date. isSameDay and isToday rely on this.
     */
    public static Date startOfDay(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Returns the last millisecond of the day, 23:59:59.999, not the start of the next day.
     */
    public static Date endOfDay(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Compares the two local midnights, so 00:10 and 23:50 on one calendar date give true.
     */
    public static boolean isSameDay(Date date1, Date date2)
    {
        return startOfDay(date1).getTime() == startOfDay(date2).getTime();
    }

    public static boolean isToday(Date date)
    {
        return isSameDay(date, new Date());
    }

    public static String formatDay(Date date)
    {
        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd");
        return dtf.format(date);
    }

    public static String formatTime(Date date)
    {
        SimpleDateFormat dtf = new SimpleDateFormat("HH:mm:ss");
        return dtf.format(date);
    }

    /**
     * The duration is treated as epoch milliseconds and formatted in UTC, so the clock fields read
     * as elapsed time. S prints milliseconds unpadded: 75,250 ms gives "1:15.250" and 3,725,004 ms
     * gives "1:02:05.4". H is hour of day, so 25 hours wraps to "1:00:00.0".
     */
    public static String formatDuration(long duration)
    {
        SimpleDateFormat dtf;
        if (duration < DateUtils.HOUR_IN_MILLIS)
        {
            dtf = new SimpleDateFormat("m:ss.S");
        }
        else
        {
            dtf = new SimpleDateFormat("H:mm:ss.S");
        }
        dtf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dtf.format(new Date(duration));
    }

    // Writes the log to the cache folder and returns its path, or the path of a
    // password-protected zip of it when zip is set (the plain log on zip failure).
    public static String getLogFilePath(Context context, boolean zip)
    {
        File logFile = new File(context.getCacheDir(), "log.txt");
        String logPath = logFile.getAbsolutePath();
        IpCameraRecorderApp.getLogFile(logPath);
        if (!zip)
        {
            return logPath;
        }

        String[] files;

        files = new String[1];
        files[0] = logPath;

        File zipFile = new File(context.getCacheDir(), "log.zip");
        try
        {
            // An existing log.zip is opened and its model read before writing, rather than being
            // replaced first.
            zipFiles(files, zipFile.getAbsolutePath(), "LOG_ZIP_PASSWORD");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            IpCameraRecorderApp.log(Log.ERROR, "AppLog", "Zip failed");
            // On failure the plain log path is returned and log.txt is kept.
            return logPath;
        }
        // The plain log is deleted only after zipping succeeds, so only the archive remains.
        logFile.delete();

        return zipFile.getAbsolutePath();
    }

    public static String prepareLogFile(Activity activity, boolean zip)
    {
        return getLogFilePath(activity, zip);
    }

    public static String formatDateTime(long dateTimeMillis)
    {
        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        return dtf.format(new Date(dateTimeMillis));
    }

    public static String formatTimestamp(long dateTimeMillis)
    {
        String result;
        // Times from the start of today onward, future ones included, print the time only. Earlier
        // times also include the date.
        if (dateTimeMillis >= startOfDay(new Date()).getTime())
        {
            result = new SimpleDateFormat("HH:mm:ss.S").format(new Date(dateTimeMillis));
        }
        else
        {
            result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date(dateTimeMillis));
        }
        return result;
    }

    public static long now()
    {
        return (new Date()).getTime();
    }

    public static String getCurrentUserEmail()
    {
        String email;
        // Provider 0 reads the web session, 1 reads googleSignInHelper and 2 reads
        // facebookSignInHelper. Any other value yields "?".
        switch (IpCameraRecorderApp.getWebApiStatusOrNew().oAuthProvider)
        {
            case 0:
                email = IpCameraRecorderApp.getWebApiSession().userEmail;
                break;
            case 1:
                email = IpCameraRecorderApp.googleSignInHelper.email;
                break;
            case 2:
                email = IpCameraRecorderApp.facebookSignInHelper.email;
                break;
            default:
                email = "?";
        }
        return email;
    }

    // Zips the given files into outputZipFile with standard zip encryption using the given password.
    public static void zipFiles(String[] filesToAddArray, String outputZipFile, String password) throws IOException
    {
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setEncryptFiles(true);
        zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);

        ArrayList<File> filesToAdd = new ArrayList<>();
        for (String filePath : filesToAddArray)
        {
            filesToAdd.add(new File(filePath));
        }

        char[] passwd = password.toCharArray();
        File zipFile = new File(outputZipFile);

        // An existing archive, split ones included, is read first and the files are added to it.
        try (ZipFile zip = new ZipFile(zipFile, passwd))
        {
            zip.addFiles(filesToAdd, zipParameters);
        }
    }

}
