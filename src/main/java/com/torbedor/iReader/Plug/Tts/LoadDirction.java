package com.torbedor.iReader.Plug.Tts;

/**
 * Where the player wants more text from. The ordinal is the engine's direction: pre (before a
 * piece), next (after a piece) or next_here (starting at a position).
 */
public enum LoadDirction {
    pre,
    next,
    next_here
}
