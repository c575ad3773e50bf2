package com.torbedor.iReader.thirdAuthor;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Picks out the WeChat answers that are not share results: a sign-in answer (SendAuth) goes to
 * the sign-in that asked for it, and the share handling is skipped.
 */
public class ShareResultChecker {

    /** Receives the answer of a WeChat sign-in request. */
    public interface AuthRespListener {
        void onAuthResp(SendAuth.Resp resp);
    }

    private static AuthRespListener sAuthListener;

    /** Set before sending the SendAuth request; cleared once its answer arrives. */
    public static synchronized void setAuthRespListener(AuthRespListener listener) {
        sAuthListener = listener;
    }

    /** True when resp was a sign-in answer and has been handed on. */
    public static boolean consumeResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            return false;
        }
        AuthRespListener listener;
        synchronized (ShareResultChecker.class) {
            listener = sAuthListener;
            sAuthListener = null;
        }
        if (listener != null) {
            listener.onAuthResp((SendAuth.Resp) resp);
        }
        return true;
    }
}
