package bannerclick;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

/** An item of the shelf's top banner was tapped. */
public interface ShelfBannerClickListener {
    void onBannerClick(IMultiData data, int position);
}
