package c6;

public class ShelfDecorationHolder {
}
