package shelfbean;

/**
 * A book of the shelf as the shelf list holds it.
 */
public class BookInfo {

    public long id;
    public String name;

    public BookInfo(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
