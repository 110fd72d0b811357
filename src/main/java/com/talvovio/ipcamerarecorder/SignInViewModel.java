package com.talvovio.ipcamerarecorder;

public class SignInViewModel extends androidx.lifecycle.ViewModel {
    public String email;
    public String password;
    public String token;
    public int state = 0;
    public boolean pending = false;
    public boolean loggedIn;
    public OnFinishedListener account;
}
