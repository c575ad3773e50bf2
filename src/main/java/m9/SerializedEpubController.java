package m9;

public class SerializedEpubController {
}
