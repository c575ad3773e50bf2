/*
 * Reader variant that reports reader type 25 and marks its books as not serial.
 */
package app.reader.chapter;

public class BookReaderType25 extends BaseBookReader {

    public BookReaderType25(String path) {
        super(path);
    }

    @Override
    public int getReaderType() {
        return 25;
    }

    @Override
    public boolean isSerialBook() {
        return false;
    }
}
