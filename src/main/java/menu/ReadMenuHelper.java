package menu;

/**
 * Keeps the outcome of the last book open for the reading screen: a code of 0 means the book
 * opened; any other code is shown to the reader together with its message.
 */
public class ReadMenuHelper {

    public int errorCode;
    public String errorMessage;
}
