package bookopen;

import android.app.Activity;

/** Says whether opening a book must wait (the page is gone or the book has no file). */
public class AnimationGuard {

    public static boolean shouldBlock(Activity activity, int bookId, String path, int bookType, boolean cartoon) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return !cartoon && bookId <= 0 && (path == null || path.length() == 0);
    }
}
