package com.torbedor.iReader.read.Config;

/**
 * A layout style of the reader (line and paragraph spacing): its key and the name of the string
 * resource that labels it.
 */
public class ReadStyleItem {

    /** Key stored in the settings when this style is used. */
    public String themeKey;
    /** Name of the string resource of the label (read with APP.getString(name, def)). */
    public String stringKey;
    public float lineSpace;
    public float sectSpace;

    public ReadStyleItem(String themeKey, String stringKey, float lineSpace, float sectSpace) {
        this.themeKey = themeKey;
        this.stringKey = stringKey;
        this.lineSpace = lineSpace;
        this.sectSpace = sectSpace;
    }
}
