package shelfbean;

public class BookInfo {
}
