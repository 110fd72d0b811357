/*
 * Plain holder of one message's fields, all public, with a no-argument constructor.
 */
package com.talvovio.ipcamerarecorder;

@SuppressWarnings("unused")
class Message
{
    public String content;
    public long time;
    public int sender;
    public int status;
    public boolean attachment;
    public int messageType;

    public Message() {}
}
