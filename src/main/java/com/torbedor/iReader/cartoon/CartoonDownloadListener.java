package com.torbedor.iReader.cartoon;

/** How loading a cartoon's chapter list goes. */
public interface CartoonDownloadListener {
    int STATE_START = 1;
    int STATE_FINISH = 2;
    int STATE_FAIL = 4;

    /** paints: the list when finished, null otherwise. */
    void onStateChanged(int status, ParserPaints paints, String bookId);
}
