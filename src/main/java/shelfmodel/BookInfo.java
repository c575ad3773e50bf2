package shelfmodel;

/** A shelf book as the shelf cursors read it from booklist. */
public class BookInfo {
    /** booklist row id. */
    public int id;
    /** Online book id, 0 for local files. */
    public int bookId;
    public String name;
    public String author;
    public int bookType;
    public boolean coverNotDefault;
    public String coverPath;
    public String filePath;
    public boolean hasNewChapter;
    public String readSummary;
    public String readPosition;
    public String readPercent;
    public DownloadProgress downloadProgress;
}
