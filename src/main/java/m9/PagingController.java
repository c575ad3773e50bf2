package m9;

public class PagingController {
}
