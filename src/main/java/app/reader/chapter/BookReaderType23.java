/*
 * Reader variant that reports reader type 23 and marks its books as not serial.
 */
package app.reader.chapter;

public class BookReaderType23 extends BaseBookReader {

    public BookReaderType23(String path) {
        super(path);
    }

    @Override
    public int getReaderType() {
        return 23;
    }

    @Override
    public boolean isSerialBook() {
        return false;
    }
}
