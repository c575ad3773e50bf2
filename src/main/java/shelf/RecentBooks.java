package shelf;

public class RecentBooks {
}
