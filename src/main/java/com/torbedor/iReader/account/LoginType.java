package com.torbedor.iReader.account;

/** How the user signs in (or which account step is running). Stored by ordinal. */
public enum LoginType {
    Phone,
    TorbedorId,
    AuthCode,
    Forget,
    ChangePwd,
    BundPhone,
    ChangePhoneNew,
    NeedBindPhone,
    NeedVerify,
    UMVerifyLogin,
    PlatformPhone,
    ThirdPlatformWeixin,
    ThirdPlatformQQ,
    TikTok;

    /** The stored number of this type (its ordinal). */
    public int getValue() {
        return ordinal();
    }

    /** The type with this ordinal; Phone when out of range. */
    public static LoginType valueOf(int ordinal) {
        LoginType[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : Phone;
    }
}
