package c6;

/** The closed book, as the reading page hands it to the shelf (message 1111115) to show it again. */
public class ShelfDecorationHolder {
    public int resourceType;
    public String filePath;
    public String coverPath;
    public int type;
    public String name;
    public int bookId;
    public boolean isFolder;
}
