package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * Values reported with behaviour events; events send the ordinal, so the order is kept.
 */
public class BID {

    /** Why listening (TTS) stopped. notRecord stops without reporting an event. */
    public enum TTSStopBy {
        notRecord,
        menu,
        back,
        statusbar,
        dlg,
        timeout,
        audioFoucs,
        fee,
        reachEnd
    }

    /** Where a reader menu entry was tapped. */
    public enum MenuPosition {
        bookview_top_menu
    }
}
