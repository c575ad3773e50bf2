package com.torbedor.iReader.ui.window;

/** Told just before the pop-to-pendant dialog goes away; needPlayAnim: it flies to the pendant. */
public interface ITransformDialogDismiss {
    void beforeDismiss(boolean needPlayAnim);
}
