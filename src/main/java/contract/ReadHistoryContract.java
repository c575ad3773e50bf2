package contract;

import java.util.Set;

import model.ReadHistoryItem;

/**
 * What the read-history page and its presenter ask of each other.
 */
public interface ReadHistoryContract {

    /** Asked of the presenter by the page. */
    interface ReadHistoryView {
        /** Shows the entries whose name contains keyword ("" for all). */
        void filter(String keyword);

        void deleteItems(Set<ReadHistoryItem> items);

        void launchSearch(String keyword);
    }

    /** Told by the rows of the list. */
    interface ReadHistoryItemListener {
        void onItemClick(ReadHistoryItem item);

        boolean onItemLongClick(ReadHistoryItem item, int itemPos);

        void onItemSelectChanged(ReadHistoryItem item, boolean isSelected);

        void openBook(ReadHistoryItem item);

        /** Returns true when the add was not finished (the file is still missing). */
        boolean addToBookshelf(ReadHistoryItem item);
    }
}
