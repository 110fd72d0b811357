/*
 * Static helpers for day bounds and day comparison in the default time zone, for date and duration
 * formatting, for the current time and for picking the signed-in user's email. getLogFilePath
 * writes the app log to the cache folder and optionally passes it to zipFiles. zipFiles either
 * reads the model of an existing archive, including split ones, or creates a new one. It then
 * hands the model, the password and the file list to a writer.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.lingala.zip4j.exception.ZipException;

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
        if (duration < 3600000)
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
            IpCameraRecorderApp.log(6, "AppLog", "Zip failed");
            // On failure the plain log path is returned and log.txt is kept.
            return logPath;
        }
        // The plain log is deleted only after zipping succeeds, so only the archive remains.
        logFile.delete();

        return zipFile.getAbsolutePath();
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
        // Provider 0 reads the web session, 1 reads startupTasks and 2 reads
        // backgroundStartupTasks. Any other value yields "?".
        switch (IpCameraRecorderApp.getWebApiStatusOrNew().oAuthProvider)
        {
            case 0:
                email = IpCameraRecorderApp.getWebApiSession().userEmail;
                break;
            case 1:
                email = IpCameraRecorderApp.startupTasks.email;
                break;
            case 2:
                email = IpCameraRecorderApp.backgroundStartupTasks.email;
                break;
            default:
                email = "?";
        }
        return email;
    }

    // Zips the given files into outputZipFile with standard zip encryption using the given password.
    public static void zipFiles(String[] filesToAddArray, String outputZipFile, String password) throws IOException
    {
        wc.n_2 zipParameters = new wc.n_2();
        zipParameters.c = true;
        zipParameters.d = xc.e_2.ZIP_STANDARD;

        ArrayList<File> filesToAdd = new ArrayList<>();
        for (String aFilesToAddArray : filesToAddArray)
        {
            filesToAdd.add(new File(aFilesToAddArray));
        }

        char[] passwd = password.toCharArray();
        File zipFile = new File(outputZipFile);
        tc.b_2 headerWriter = new tc.b_2(1);
        Charset charset = ad.c_2.b;
        yc.a_2 progressMonitor = new yc.a_2();

        // An empty input array is rejected before any file is touched.
        if (filesToAdd.size() == 0)
        {
            throw new ZipException("input file List is null or empty");
        }
        if (progressMonitor.a == yc.a_2.b_2.BUSY)
        {
            throw new ZipException("invalid operation - Zip4j is in busy state");
        }

        wc.m_2 zipModel;
        if (zipFile.exists())
        {
            if (!zipFile.canRead())
            {
                throw new ZipException("no read access for the input zip file");
            }
            try
            {
                RandomAccessFile randomAccessFile;
                // For "log.zip.001" the base name becomes "log.zip". A null listing becomes an
                // empty array, and sorting by name puts the parts in suffix order.
                if (zipFile.getName().endsWith(".zip.001"))
                {
                    // Split archive: open all parts and position on the last one.
                    String name = zipFile.getName();
                    int lastIndexOf = name.lastIndexOf(".");
                    String baseName = lastIndexOf != -1 ? name.substring(0, lastIndexOf) : name;
                    File[] splitFiles = zipFile.getParentFile().listFiles(new ad.a_2(baseName));
                    if (splitFiles == null)
                    {
                        splitFiles = new File[0];
                    }
                    else
                    {
                        Arrays.sort(splitFiles);
                    }
                    uc.a_2 splitFile = new uc.a_2(zipFile, xc.f_2.READ.getValue(), splitFiles);
                    randomAccessFile = splitFile;
                    splitFile.a(splitFile.d.length - 1);
                }
                else
                {
                    randomAccessFile = new RandomAccessFile(zipFile, xc.f_2.READ.getValue());
                }
                // try-with-resources closes the archive once the header read ends, including when
                // the read throws.
                try (RandomAccessFile headerFile = randomAccessFile)
                {
                    zipModel = new tc.b_2(0).j(headerFile, charset);
                    zipModel.l = zipFile;
                }
            }
            catch (ZipException e)
            {
                // A ZipException passes through unchanged. Any other IOException is wrapped in
                // one.
                throw e;
            }
            catch (IOException e)
            {
                throw new ZipException(e);
            }
        }
        else
        {
            // When no file exists, an empty model pointing at the target path is used.
            zipModel = new wc.m_2();
            zipModel.l = zipFile;
        }

        if (zipFile.exists() && zipModel.j)
        {
            throw new ZipException("Zip file already exists. Zip file format does not allow updating split/spanned files");
        }

        new zc.c_2(zipModel, passwd, headerWriter, new zc.d_2.a_2(null, false, progressMonitor)).b(new zc.c_2.a_2(filesToAdd, zipParameters, charset));
    }

}
