/*
 * A plain holder for a created mobile session: id, expiration, user identity and credentials, and
 * service URLs, with no behavior of its own.
 */
package com.talvovio.ipcamerarecorder;

// Information about created mobile session
class WebApiMobileSession {
    public String sessionId;
    public long expiration;
    public int userId;
    public boolean serviceUser;
    public String userToken;
    public String userPassword;
    public String userEmail;
    public String webServiceUrl;
    public String installUrl;

    public WebApiMobileSession() {}
}
