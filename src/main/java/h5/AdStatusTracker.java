package h5;

/** The banner settled on another item (index in the banner's data). */
public interface AdStatusTracker {
    void onPageSelected(int position);
}
