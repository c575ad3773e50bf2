package epub;

public class EpubManager {

    public interface CancelListener {
    }
}
