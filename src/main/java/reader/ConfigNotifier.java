package reader;

import java.util.ArrayList;

/**
 * Tells open reading screens that the layout config of some books changed.
 */
public class ConfigNotifier {

    public interface OnConfigChangeListener {

        /**
         * @param needRefresh whether the pages must be laid out again
         * @param bookIndexes the indexes of the books whose config changed
         */
        void onConfigChanged(boolean needRefresh, ArrayList<Integer> bookIndexes);
    }
}
