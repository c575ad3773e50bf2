package com.torbedor.iReader.voice.entity;

/** The audio edition linked to the book being read, as the reading screen offers it. */
public class BookBrowserAudioBean {
    public String bookId;
    public String bookName;
    /** The audio may start playing by itself when opened. */
    public boolean autoPlay;
    /** The audio is playing now. */
    public boolean playing;

    public boolean canAutoPlay() {
        return autoPlay;
    }

    public boolean isPlaying() {
        return playing;
    }
}
