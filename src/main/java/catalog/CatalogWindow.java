package catalog;

public class CatalogWindow {
}
