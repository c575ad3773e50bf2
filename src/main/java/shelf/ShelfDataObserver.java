package shelf;

/** A shelf grid adapter's hidden cell: the position of the book being dragged (drawn apart). */
public interface ShelfDataObserver {

    int getPosition();

    void setPosition(int position);
}
