package com.torbedor.iReader.JNI.reflect;

/** Font names as the engine reports them, put into the form the app's font list uses. */
public class TypefaceManager {
    private static final TypefaceManager INSTANCE = new TypefaceManager();

    public static TypefaceManager getInstance() {
        return INSTANCE;
    }

    /** Trims the names in place (the engine pads some names); null entries and arrays stay. */
    public void fixZYFontName(String[] names) {
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                names[i] = names[i].trim();
            }
        }
    }
}
