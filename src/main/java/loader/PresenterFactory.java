package loader;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One loader per dynamic module name, kept for the process so a module is loaded once.
 */
public class PresenterFactory {

    private static final Map<String, ReadPresenter> presenters = new HashMap<>();

    public static synchronized ReadPresenter getPresenter(String module) {
        if (TextUtils.isEmpty(module)) {
            return null;
        }
        ReadPresenter presenter = presenters.get(module);
        if (presenter == null) {
            presenter = new ReadPresenter(module);
            presenters.put(module, presenter);
        }
        return presenter;
    }
}
