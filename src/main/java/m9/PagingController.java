package m9;

/** A book controller whose chapters may be sold one by one. */
public interface PagingController {

    /** True when chapter index is paid for (or free) and may be read. */
    boolean isChapterPaid(int index);
}
