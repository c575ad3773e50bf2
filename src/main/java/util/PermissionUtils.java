/*
 * Checks runtime permissions and asks for the missing ones. requestPermissions first filters
 * through getDeniedPermissions. If anything is still missing, it adds a view-less RequestFragment
 * to the activity, which asks the system in onCreate; its onRequestPermissionsResult calls the
 * Callback once and removes the fragment. The fragment's fields are set in code, not saved, so a
 * copy the system re-creates finds them empty and removes itself without asking.
 */
package util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks, and a request whose answer comes back through a Callback (a
 * headless fragment receives the system's result).
 */
public class PermissionUtils {

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // Before Android 6.0, permissions are granted at install time, so each one counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null or empty array gives an empty result, which requestPermissions treats as all granted.
     */
    public static String[] getDeniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!isPermissionGranted(context, permission)) {
                    denied.add(permission);
                }
            }
        }
        return denied.toArray(new String[0]);
    }

    /** Asks for the permissions still denied; onGranted only when all end up granted. */
    public void requestPermissions(Context context, int requestCode, Callback callback, String... permissions) {
        String[] denied = getDeniedPermissions(context, permissions);
        if (denied.length == 0) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // Only an activity can host the fragment; any other context gets onDenied at once.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                callback.onDenied();
            }
            return;
        }
        FragmentManager fm = ((Activity) context).getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.requestCode = requestCode;
        fragment.permissions = denied;
        fragment.callback = callback;
        // The tag includes the request code. commitAllowingStateLoss lets the request start even
        // after the activity's state has been saved.
        fm.beginTransaction().add(fragment, "ap_permission_" + requestCode).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        int requestCode;
        String[] permissions;
        Callback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created by the system without its request: nothing to ask.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Fragment.requestPermissions sends the answer back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
            // Results for other request codes are ignored.
            if (code != requestCode) {
                return;
            }
            // An empty result array, which the system gives when the request is interrupted,
            // counts as denied; otherwise every permission must be granted.
            boolean granted = results.length > 0;
            for (int result : results) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (callback != null) {
                if (granted) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            }
            // The fragment removes itself after answering, so a later request with the same code
            // adds a fresh one.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
