/*
 * Plain holder for app-wide settings fields, with no behaviour of its own.
 */
package com.talvovio.ipcamerarecorder;

class GlobalConfig
{
    // data
    public String  language;
    public int     apiServer, archiveDayCnt, archiveFreeMB;
    public String  archivePath;
    public boolean termsAccepted, runInBackground;
    public int     deviceRole;

    public GlobalConfig() {}
}
