package epub;

public class EpubCatalogCache {

    public interface CancelListener {
    }
}
