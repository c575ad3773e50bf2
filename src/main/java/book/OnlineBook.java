package book;

public class OnlineBook {
}
