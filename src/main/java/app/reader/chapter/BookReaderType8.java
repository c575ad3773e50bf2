/*
 * Reader variant that reports reader type 8 and otherwise behaves like the base reader.
 */
package app.reader.chapter;

public class BookReaderType8 extends BaseBookReader {

    public BookReaderType8(String path) {
        super(path);
    }

    @Override
    public int getReaderType() {
        return 8;
    }
}
