package popup;

import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;

/** Closes the web windows over the reader (on back key or close). */
public class CommonWindowManager {
    private static final CommonWindowManager INSTANCE = new CommonWindowManager();

    public static CommonWindowManager getInstance() {
        return INSTANCE;
    }

    /** keyCode is the key that asked to close (KEYCODE_BACK), 0 for other reasons. */
    public void dismiss(int keyCode, CommonWindow window) {
        if (window != null && window.isShown()) {
            window.dismiss();
        }
    }
}
