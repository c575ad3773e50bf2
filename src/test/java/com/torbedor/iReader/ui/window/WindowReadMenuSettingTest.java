/*
 * Builds WindowReadMenuSetting by hand in a bare Activity. initFontInfo and initThemeInfo supply
 * the starting size, font name, font listener and ConfigMgr's themes, the style listener is set,
 * and build(0) creates the views before the menu is attached to a layout. Font-size reports
 * collect in sizes and theme picks in themes, so the assertions check what the menu passed out as
 * well as what it shows.
 */
package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import n8.ThemeItem;

/** The reading settings menu opens with the current font size and themes, and reports the picks. */
@RunWith(RobolectricTestRunner.class)
public class WindowReadMenuSettingTest {

    @Test
    @SuppressWarnings("unchecked")
    public void showsTheSettingsAndReportsFontSizeAndThemePicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> sizes = new ArrayList<>();
        final List<String> themes = new ArrayList<>();
        WindowReadMenuSetting menu = new WindowReadMenuSetting(activity, BookItem::new);
        // Only onChangeFontSize records anything; the other callbacks are stubs that decline or
        // ignore.
        menu.initFontInfo(30, "默认字体", new ListenerFont() {
            public boolean changeHVLayout(boolean isVertical) { return false; }
            public boolean changeLanguage(boolean isSimpleChinese) { return false; }
            public void onChangeFontSize(int fontSize) { sizes.add(fontSize); }
            public void onChangeFont(String path) { }
            public void gotoSettings() { }
        });
        // The themes map is cast unchecked to the value type the menu takes, which the method's
        // SuppressWarnings covers.
        menu.initThemeInfo("theme_bg_default", (Map<String, ThemeItem>) ConfigMgr.getInstance().getThemes());
        menu.setListenerStyleItem((item, what) -> themes.add(item.key));
        menu.build(0);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(menu);

        assertEquals("30", menu.fontSizeText.getText().toString());
        // One child view per configured theme.
        assertEquals(ConfigMgr.getInstance().getThemes().size(), menu.themeContainer.getChildCount());

        menu.findViewById(R.id.Id_read_menu_add_fontsize).performClick();
        menu.findViewById(R.id.Id_read_menu_add_fontsize).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Worked through: two taps from 30 make the shown size 32 at once, but after 200 ms of
        // looper time the listener has been called just once, with 32.
        assertEquals("rapid taps are reported once, with the last size", List.of(32), sizes);
        assertEquals("32", menu.fontSizeText.getText().toString());

        // Index 2 is the third theme view; the style listener receives that theme's key.
        menu.themeContainer.getChildAt(2).performClick();
        assertEquals(List.of("theme_bg_green"), themes);
    }
}
