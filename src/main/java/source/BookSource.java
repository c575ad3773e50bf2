package source;

/**
 * The source tag events give a book, from its type.
 */
public class BookSource {

    /** Online store books (serialized epub 24, ebk3 9/10, epub 5) are "online", others "local". */
    public static String getSourceTag(int bookType) {
        switch (bookType) {
            case 5:
            case 9:
            case 10:
            case 24:
                return "online";
            default:
                return "local";
        }
    }
}
