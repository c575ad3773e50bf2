package com.torbedor.iReader.sign;

/** Keeps the user's sign-in state of today. */
public class SignHelper {

    private static final SignHelper INSTANCE = new SignHelper();

    public static SignHelper getInstance() {
        return INSTANCE;
    }

    private int signState;

    public void updateSign(int state) {
        signState = state;
    }

    public int getSignState() {
        return signState;
    }
}
