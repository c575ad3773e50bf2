package readext;

public class ReadExtension {
}
