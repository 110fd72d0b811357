/*
 * Plain data holder for a camera group's name, column count and id.
 */
package com.talvovio.ipcamerarecorder;

class Group
{
    public String name;
    public int    columnCount;
    public int    groupId;

    public Group() {}
}
