package shelf;

public class ReadSettings {
}
