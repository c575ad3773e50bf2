package listui;

/** One loaded result of a paged list (ListFragment): empty or not, and whether more pages follow. */
public interface ListData {

    boolean isEmpty();

    boolean hasMore();
}
