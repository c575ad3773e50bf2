package util;

public class LayoutDimens {
}
