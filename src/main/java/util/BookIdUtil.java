package util;

public class BookIdUtil {
}
