package com.torbedor.iReader.account;

/**
 * What an app that asked for iReader authorization gets back: the open user id and access token
 * (or an auth code), their lifetime, and an error code (0 when fine, negative for local causes
 * such as -10 cancelled, -11 not logged in, -12 login failed, -104 bad caller).
 */
public class AuthToken {

    private int errorCode;
    private String openUid;
    private String accessToken;
    private long expiresIn;
    private String authCode;
    private String userName;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getOpenUid() {
        return openUid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setOpenUid(String openUid) {
        this.openUid = openUid;
    }
}
