package h7;

public interface BookmarkCallback {
}
