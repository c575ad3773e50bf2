/*
 * Holds static flags that other code raises while a shelf guide, global dialog, folder guide or
 * shelf sync prompt is up, and combines them into one bookshelf-covered check.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.reject.VersionCode;

import shelf.ShelfDialogManager;

import popup.PopupDialog;

@VersionCode(750)
public class GlobalFieldRely
{
    @VersionCode(17118056)
    public static boolean isShowShelfGuide = false;

    @VersionCode(750)
    public static boolean isShowingGlobalDialog = false;

    @VersionCode(710000)
    public static boolean isShowingFolderGuide = false;

    @VersionCode(760)
    public static boolean isShowShelfSync = false;

    /**
     * 书架弹框是否正在显示
     */
    @VersionCode(760)
    public static boolean isShowingDialogOnBookshelf()
    {
        // True as soon as any one source reports a dialog, including ShelfDialogManager and
        // PopupDialog state kept outside these flags.
        return isShowShelfGuide || isShowingGlobalDialog || ShelfDialogManager.getInstance().isShowing() || PopupDialog.isShowing
                || isShowShelfSync || isShowingFolderGuide;
    }

}
