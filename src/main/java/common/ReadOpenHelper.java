package common;

public class ReadOpenHelper {
}
