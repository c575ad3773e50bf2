/*
 * Declares five string-write methods, each taking a key, a value and a boolean flag.
 */
package app.prefs;

public interface KeyValueWriter {

    void writeString(String key, String value, boolean sync);

    void writeStringAsync(String key, String value, boolean notify);

    void writeStringSafe(String key, String value, boolean notify);

    void v(String key, String value, boolean notify);

    void w(String key, String value, boolean notify);
}
