package textcheck;

/** Checks on text from links and the server. */
public class TextChecker {

    /** Null, empty or only white space. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
