// Stand-in for the login/pay SDK's sign-in result; the stand-in signs in guests only.
package com.telbeno.sdk.entity.response;

public class ResponseLoginData {
    private final String uid;
    private final String loginToken;
    private final long time;
    private final boolean isNew;

    public ResponseLoginData(String uid, String loginToken, long time, boolean isNew) {
        this.uid = uid;
        this.loginToken = loginToken;
        this.time = time;
        this.isNew = isNew;
    }

    public String getUid() { return uid; }
    public String getLoginToken() { return loginToken; }
    /** Sign-in time, seconds since the epoch. */
    public long getTime() { return time; }
    /** A guest sign-in has no server signature. */
    public String getVsign() { return null; }
    public String getUsername() { return "guest_" + uid.substring(0, 8); }
    public String getUserType() { return "guest"; }
    public boolean isNew() { return isNew; }
    /** A guest has no phone number. */
    public String getPhone() { return null; }
}
