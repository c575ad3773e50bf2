package app.support;

/** Texts shown by code that has no resources of its own. */
public class Strings {

    public static final String QR_LOGIN_SUCCESS = "扫码登录成功";
}
