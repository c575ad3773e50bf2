package decorator;

public class ReadDecorator {
}
