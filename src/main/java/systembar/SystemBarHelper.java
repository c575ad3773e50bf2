/*
 * Switches the status bar icons between dark and light on a system that has the colour manager
 * class. getManager probes for that class through the window's class loader. setLightMode acts
 * only when that probe result is non-null and the API level is 23 or higher. It then sets standard
 * system UI flags on the decor view.
 */
package systembar;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 阿里云OS 状态栏：系统带有状态栏颜色管理类时，用标准的系统 UI 标志切换浅色/深色图标。
 */
public class SystemBarHelper {

    public static final String YUNOS_COLOR_MANAGER = "com.aliyun.ams.systembar.SystemBarColorManager";

    public static class UiFlags {
        /** 浅色、深色模式都保留的标志 */
        public static final int defaultFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    }

    public static class ColorManager {

        /** 系统的颜色管理类；不是阿里云OS（类不存在）时为 null */
        public static Object getManager(Window window) {
            if (window == null) {
                return null;
            }
            try {
                // This returns the loaded Class, not an instance; any failure, including a missing
                // class, gives null.
                return window.getContext().getClassLoader().loadClass(YUNOS_COLOR_MANAGER);
            } catch (Throwable e) {
                return null;
            }
        }

        /** 浅色模式显示深色状态栏图标 */
        public static void setLightMode(Object manager, Window window, boolean lightMode) {
            if (manager == null || window == null || Build.VERSION.SDK_INT < 23) {
                return;
            }
            View decor = window.getDecorView();
            // setSystemUiVisibility replaces all flags, so the stable and fullscreen layout flags
            // are set again on each call, and leaving out the light flag gives light icons.
            int flags = UiFlags.defaultFlags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (lightMode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
