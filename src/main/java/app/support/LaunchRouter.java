package app.support;

import android.app.Activity;

import com.torbedor.iReader.app.APP;

import bookshelf.adapter.DeepLinkHandler;

/**
 * Launch routing of a start that came with a deep link: the state recovery is told that this
 * start carries intent data and must not reopen the last book, and DeepLinkHandler opens the link
 * of the screen being created once that screen has set itself up.
 */
public class LaunchRouter {

    public static void route() {
        StateRecover.setCurrentState(StateRecover.STATE_1);
        final Activity activity = APP.getCurrActivity();
        if (activity != null) {
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    DeepLinkHandler.handle(activity, activity.getIntent());
                }
            });
        }
    }
}
