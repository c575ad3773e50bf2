package listen;

public class ListenManager {
}
