package app.password;

/** Submit of the change-password form: the old (or code) and the new password as typed. */
public interface ChangePwdListener {

    void onChangePwd(String oldPassword, String newPassword);
}
