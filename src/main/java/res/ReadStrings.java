package res;

public class ReadStrings {
}
