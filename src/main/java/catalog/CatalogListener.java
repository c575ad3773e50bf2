package catalog;

/** Hears a row of the catalog window picked: item is the row's object, tab the tab it is in. */
public interface CatalogListener {

    void onItemClick(Object item, Object tab, int index);

    void onItemLongPress(Object item, Object tab, int index);
}
