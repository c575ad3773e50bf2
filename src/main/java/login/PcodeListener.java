package login;

/** Asks for an SMS code for account; type is SmsCodeRequest.TYPE_SMS or TYPE_PHONE (voice). */
public interface PcodeListener {

    void onGetCode(String account, int type);
}
