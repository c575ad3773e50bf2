package intercept;

import android.app.Activity;

import com.torbedor.iReader.bookshelf.manager.RiskBookManager;

/** Stops opening a book that is blocked (risk list) or when the page is gone. */
public class OpenBookInterceptor {

    public static boolean intercept(Activity activity, int bookId, String path, int type, boolean cartoon) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return bookId > 0 && RiskBookManager.isBlocked(String.valueOf(bookId), true);
    }
}
