/*
 * Holds the page painting settings as plain fields with defaults: font size 48, opaque ARGB text
 * and background colours, and empty font family and image path. Only setBgImgPath derives state:
 * it maps null to an empty path and sets useBgImgPath when the path is non-empty. Callers
 * therefore read isUseBgImgPath2 instead of testing the path themselves.
 */
package com.torbedor.iReader.read.Core;

/**
 * How the reader paints a page: font, colours, background.
 */
public class RenderConfig {
    private String fontFamily = "";
    private String fontFamilyShowName = "";
    private int fontSize = 48;
    /**
     * Both colours are ARGB ints whose 0xFF top byte makes them fully opaque.
     */
    private int fontColor = 0xFF333333;
    private int bgColor = 0xFFF5F0E6;
    private String bgImgPath = "";
    private boolean useBgImgPath;
    /**
     * Has no setter, so every instance keeps 40.
     */
    private int topInfoBarHeight = 40;

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontFamilyShowName() {
        return fontFamilyShowName;
    }

    public void setFontFamilyShowName(String name) {
        this.fontFamilyShowName = name;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgImgPath() {
        return bgImgPath;
    }

    /** A background image path set also means the image is used instead of the colour. */
    public void setBgImgPath(String bgImgPath) {
        // Mapping null to "" keeps the length check below from throwing, and getBgImgPath never
        // returns null.
        this.bgImgPath = bgImgPath == null ? "" : bgImgPath;
        // For example, null or "" leaves the flag false, and any non-empty path turns it true.
        this.useBgImgPath = this.bgImgPath.length() > 0;
    }

    public boolean isUseBgImgPath2() {
        return useBgImgPath;
    }

    public int getTopInfoBarHeight() {
        return topInfoBarHeight;
    }
}
