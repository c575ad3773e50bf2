/*
 * Lets the user change the nickname. A dialog edits the current nickname, and submit posts the new
 * one as a form to the change-nickname URL with the shared parameters added. A reply with code 0
 * updates the local account and then runs success. Every other outcome runs fail, including a
 * cancelled dialog and input that is empty or unchanged. Both callbacks are posted to the main
 * thread, and null callbacks are skipped.
 */
package nickname;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 修改昵称：输入框填好新昵称后提交服务端，成功后更新本地账号。
 * 服务端返回 {"code":0} 表示成功。
 */
public class NickNameHelper {

    public static final int MAX_LENGTH = 20;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void changeNickName(Activity activity, final Runnable success, final Runnable fail) {
        // A missing or finishing activity cannot host the dialog, so the caller hears fail at
        // once.
        if (activity == null || activity.isFinishing()) {
            runOnMain(fail);
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        // The filter caps input at MAX_LENGTH (20) characters. The current nickname is prefilled
        // with the cursor placed at its end.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        input.setText(Account.getInstance().getNickname());
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String nick = input.getText().toString().trim();
                    // Input is trimmed first. An empty name, or one equal to the current nickname,
                    // is not sent and counts as fail.
                    if (TextUtils.isEmpty(nick) || nick.equals(Account.getInstance().getNickname())) {
                        runOnMain(fail);
                    } else {
                        submit(nick, success, fail);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> runOnMain(fail))
                .setOnCancelListener(dialog -> runOnMain(fail))
                .show();
    }

    /** 提交新昵称 */
    public static void submit(final String nick, final Runnable success, final Runnable fail) {
        HttpChannel channel = new HttpChannel();
        channel.setHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int state, Object obj) {
                if (state == HttpEvent.EVENT_ERROR) {
                    runOnMain(fail);
                } else if (state == HttpEvent.EVENT_STRING) {
                    boolean ok = false;
                    try {
                        // A reply without code counts as -1, and a reply that is not JSON throws,
                        // so both end in fail. Only code 0 succeeds.
                        ok = new JSONObject((String) obj).optInt("code", -1) == 0;
                    } catch (Exception e) {
                        ok = false;
                    }
                    if (ok) {
                        // The account is updated on the main thread before success runs, so
                        // success already sees the new nickname.
                        MAIN.post(() -> {
                            Account.getInstance().updateExtInfo(nick);
                            if (success != null) {
                                success.run();
                            }
                        });
                    } else {
                        runOnMain(fail);
                    }
                }
            }
        });
        String body;
        try {
            // The nickname is URL-encoded into the form, so body is plain ASCII before getBytes.
            body = "nick=" + URLEncoder.encode(nick, "UTF-8");
        } catch (Exception e) {
            runOnMain(fail);
            return;
        }
        channel.post(URL.appendURLParam(URL.URL_CHANGE_NICKNAME), body.getBytes());
    }

    private static void runOnMain(Runnable r) {
        if (r != null) {
            MAIN.post(r);
        }
    }
}
