package com.torbedor.iReader.ui.view.widget;

/**
 * A channel page whose scroll and pull state the book library's toolbar follows: the toolbar
 * background fades in with the scroll, fades out with a pull, and the tabs take the page's colours.
 */
public interface ILibraryTabLinkageItem {

    void setOnPullDownListener(OnPullDownListener listener);

    void setOnScrollChangedListener(OnScrollChangedListener listener);

    void setOnTabColorChangeListener(OnTabColorChangeListener listener);

    int getSelectedTabColor();

    int getUnSelectedTabColor();

    /** True when the page wants the compact toolbar (search box folded into an icon). */
    boolean isRetrenchToolBar();

    /** How far the page is pulled down, 0..1. */
    float getPullDownPercent();

    /** The page's own vertical scroll in pixels. */
    int getCustomScrollY();
}
