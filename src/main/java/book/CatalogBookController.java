package book;

public class CatalogBookController {
}
