package h5;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

/** A banner item was tapped; position is its index in the banner's data. */
public interface DelayHandler {
    void onItemClick(IMultiData data, int position);
}
