package com.torbedor.iReader.read.Config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import style.ReadStyle;

/**
 * Reader settings: font size, line spacing, theme and background, brightness, page-turn effect
 * and read type, as the reader's menus apply them, are kept: a settings object read anew from the
 * stored preferences has them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigChangerTest {

    @Test
    public void changesAreAppliedAndKept() {
        ConfigChanger changer = new ConfigChanger();
        changer.sizeTo(42);
        changer.lineSpaceTo(1.8f);
        changer.themeTo("theme_bg_green", true);
        changer.bgColorTo(0xFF336633);
        changer.brightnessTo(0.7f);
        changer.turnBookEffectTo(3, false);
        changer.styleTo("style_custom");
        assertEquals(42, changer.getRenderConfig().getFontSize());
        assertEquals(0xFF336633, changer.getRenderConfig().getBgColor());

        Config_Read stored = new Config_Read(new Config_General());
        assertEquals(42, stored.buildRenderConfig().getFontSize());
        assertEquals(0xFF336633, stored.buildRenderConfig().getBgColor());
        assertEquals("theme_bg_green", stored.mUseTheme);
        assertEquals("theme_bg_green", stored.mRead_Theme.name);
        assertEquals(0.7f, stored.mBrightness, 0.001f);
        assertEquals(3, stored.mBookEffectMode);
        assertEquals("style_custom", stored.mUseStyle);
        assertEquals(1.8f, ReadStyle.fromId("style_custom").lineSpacingRatio, 0.001f);
    }
}
