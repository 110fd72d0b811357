/*
 * Holds a status code and an array of Message records.
 */
package com.talvovio.ipcamerarecorder;

class Conversation {
    public int status;
    public Message[] messages;

    public Conversation() {}
}
