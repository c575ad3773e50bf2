/*
 * Index-based contract for selecting shelf items and counting the selection.
 */
package app.shelf;

public interface ShelfSelectable {
    public void setItemSelected(int index, boolean selected);
    public boolean isItemSelected(int index);
    public boolean isItemSelectable(int index);
    public int getSelectedCount();
}
