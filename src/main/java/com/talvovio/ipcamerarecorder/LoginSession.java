package com.talvovio.ipcamerarecorder;

public class LoginSession {
    public LoginView activity;
    public bb.b_2 session;
    public boolean busy = false;
}
