package com.torbedor.iReader.read.TtsNew.bean;

/** What the listening page shows: the header (book, chapter, free time) and the control row. */
public class TTSPlayPage {

    /** The header: book and chapter names, shelf state and the free listening time left. */
    public static class VoicePlay {
        public String bookName;
        public String chapterName;
        public boolean isInBookShelf;
        public boolean isShowTimer;
        /** Free listening time left, in milliseconds. */
        public long remainFreeTime;
    }

    /** The control row: play state, chapter buttons, progress, speed and menu texts. */
    public static class ControlBean {
        /** View visibility of the download button. */
        public int downloadVisible;
        public int playStatus;
        public boolean isHasPreChap;
        public boolean isHasNextChap;
        /** Position and length of the chapter, in seconds. */
        public int progress;
        public int totalDuration;
        public String speed;
        public String menuCount;
        public String downloadText;
        public boolean isHasDownload;
        public boolean isSeekEnable = true;
        public String voiceName;
    }

    public VoicePlay voicePlay = new VoicePlay();
    public ControlBean controlBean = new ControlBean();
}
