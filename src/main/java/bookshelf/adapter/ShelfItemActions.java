package bookshelf.adapter;

/** Selection of the shelf grid's cells in edit mode. */
public interface ShelfItemActions {
    boolean canSelectAt(int position);

    boolean isItemChecked(int position);

    void setItemChecked(int position, boolean checked);

    int getItemCount();
}
