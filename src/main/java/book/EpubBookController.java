package book;

public class EpubBookController {
}
