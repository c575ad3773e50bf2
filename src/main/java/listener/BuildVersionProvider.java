package listener;

/** "Forgot password" was pressed on the password form. */
public interface BuildVersionProvider {

    void onForgetPassword();
}
