package i8;

/** Selection of the cells of a shelf grid in edit mode. */
public interface ShelfItemSelectable {
    boolean isChecked(int index);

    void setChecked(int index, boolean checked);

    /** Whether the cell at index can be selected (books and folders). */
    boolean isFolderSelectable(int index);

    int getItemCount();
}
