package epub;

public class EpubResManager {
}
